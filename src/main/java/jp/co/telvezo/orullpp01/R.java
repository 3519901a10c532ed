package jp.co.telvezo.orullpp01;

/**
 * R クラスの定義
 */
public final class R {
	private R() {
	}

	/**
	 * bool 定義。
	 */
	public static final class bool {
		private bool() {
		}

		public static final int remote_task_remote_control_auto_accept = 0x7f010000;
	}

	/**
	 * color 定義。
	 */
	public static final class color {
		private color() {
		}

		public static final int adaptive_icon_background = 0x7f020000;

		public static final int button_text_color = 0x7f020001;

		public static final int eula_text_color = 0x7f020002;

		public static final int log_text_color = 0x7f020003;

		public static final int manifest_list_background_color = 0x7f020004;

		public static final int manifest_text_color = 0x7f020005;

		public static final int normal_text_color = 0x7f020006;

		public static final int orcp1_paint_pen_color = 0x7f020007;

		public static final int receipt_number_text_color = 0x7f020008;

		public static final int receipt_number_view_background_color = 0x7f020009;

		public static final int transparent = 0x7f02000a;
	}

	/**
	 * dimen 定義。
	 */
	public static final class dimen {
		private dimen() {
		}

		public static final int all_text_size = 0x7f030000;

		public static final int background_bottom_size = 0x7f030001;

		public static final int background_top_size = 0x7f030002;

		public static final int button_area_margin = 0x7f030003;

		public static final int button_height = 0x7f030004;

		public static final int button_text_size = 0x7f030005;

		public static final int button_width = 0x7f030006;

		public static final int common_button_margin = 0x7f030007;

		public static final int common_text_size = 0x7f030008;

		public static final int common_under_header_margin = 0x7f030009;

		public static final int logo_area_margin_horizontal = 0x7f03000a;

		public static final int logo_area_margin_vertical = 0x7f03000b;

		public static final int resolve_receipt_number_text_size = 0x7f03000c;
	}

	/**
	 * drawable 定義。
	 */
	public static final class drawable {
		private drawable() {
		}

		public static final int background_bottom = 0x7f040000;

		public static final int background_floating = 0x7f040001;

		public static final int background_logo = 0x7f040002;

		public static final int background_middle = 0x7f040003;

		public static final int background_top = 0x7f040004;

		public static final int ballon = 0x7f040005;

		public static final int border = 0x7f040006;

		public static final int border_style = 0x7f040007;

		public static final int button_bg_disabled = 0x7f040008;

		public static final int button_bg_down = 0x7f040009;

		public static final int button_bg_normal = 0x7f04000a;

		public static final int button_bg_selector = 0x7f04000b;

		public static final int button_normal = 0x7f04000c;

		public static final int button_normal_press = 0x7f04000d;

		public static final int common_text = 0x7f04000e;

		public static final int cursor = 0x7f04000f;

		public static final int file_receive_cancel = 0x7f040010;

		public static final int file_receive_complete = 0x7f040011;

		public static final int file_received = 0x7f040012;

		public static final int ic_menu_info_details = 0x7f040013;

		public static final int icon = 0x7f040014;

		public static final int icon_interrupt = 0x7f040015;

		public static final int icon_interrupt_move = 0x7f040016;

		public static final int icon_quit = 0x7f040017;

		public static final int icon_quit_move = 0x7f040018;

		public static final int logo = 0x7f040019;

		public static final int middle_small_bt_green_disable = 0x7f04001a;

		public static final int middle_small_bt_green_down = 0x7f04001b;

		public static final int middle_small_bt_green_stateful = 0x7f04001c;

		public static final int middle_small_bt_green_up = 0x7f04001d;

		public static final int point_indicator_good = 0x7f04001e;

		public static final int point_indicator_normal = 0x7f04001f;

		public static final int progress_01 = 0x7f040020;

		public static final int progress_02 = 0x7f040021;

		public static final int progress_03 = 0x7f040022;

		public static final int progress_04 = 0x7f040023;

		public static final int progress_05 = 0x7f040024;

		public static final int progress_06 = 0x7f040025;

		public static final int progress_07 = 0x7f040026;

		public static final int progress_08 = 0x7f040027;

		public static final int progress_animation = 0x7f040028;

		public static final int statusicon = 0x7f040029;

		public static final int title = 0x7f04002a;

		public static final int title_bg = 0x7f04002b;

		public static final int wallpaper_black = 0x7f04002c;
	}

	/**
	 * id 定義。
	 */
	public static final class id {
		private id() {
		}

		public static final int ImageView_Lable = 0x7f050000;

		public static final int LinearLayout = 0x7f050001;

		public static final int Log = 0x7f050002;

		public static final int ScrollView01 = 0x7f050003;

		public static final int accessibility_service_agent_not_install_dialog_text_view = 0x7f050004;

		public static final int appIcon = 0x7f050005;

		public static final int bt_call = 0x7f050006;

		public static final int bt_no = 0x7f050007;

		public static final int bt_quit = 0x7f050008;

		public static final int bt_resume = 0x7f050009;

		public static final int bt_suspend = 0x7f05000a;

		public static final int bt_yes = 0x7f05000b;

		public static final int business_hours_text_view = 0x7f05000c;

		public static final int confirmNextTimeCheckBox = 0x7f05000d;

		public static final int cursor = 0x7f05000e;

		public static final int display_phone_number_text_view = 0x7f05000f;

		public static final int eulaview_web = 0x7f050010;

		public static final int icon = 0x7f050011;

		public static final int image_view_icon = 0x7f050012;

		public static final int image_view_moving_icon = 0x7f050013;

		public static final int image_view_moving_paused_icon = 0x7f050014;

		public static final int image_view_paused_icon = 0x7f050015;

		public static final int informationListView = 0x7f050016;

		public static final int layout_root = 0x7f050017;

		public static final int licenses_web = 0x7f050018;

		public static final int menuitem_info_details = 0x7f050019;

		public static final int menuitem_mute = 0x7f05001a;

		public static final int menuitem_voip = 0x7f05001b;

		public static final int phone_number_text_view = 0x7f05001c;

		public static final int preferences_proxy_detection_method_spiner = 0x7f05001d;

		public static final int preferences_proxy_host_edit = 0x7f05001e;

		public static final int preferences_proxy_port_edit = 0x7f05001f;

		public static final int processImageView = 0x7f050020;

		public static final int progress_bar = 0x7f050021;

		public static final int progress_text = 0x7f050022;

		public static final int proxy_server_password_edit = 0x7f050023;

		public static final int proxy_server_password_label = 0x7f050024;

		public static final int proxy_server_user_name_edit = 0x7f050025;

		public static final int proxy_server_user_name_label = 0x7f050026;

		public static final int receiptNum = 0x7f050027;

		public static final int receipt_number_label = 0x7f050028;

		public static final int receiveConfirmListView = 0x7f050029;

		public static final int receiveConfirmTextView = 0x7f05002a;

		public static final int remote_control_permission_dialog_text_view = 0x7f05002b;

		public static final int screenIdTextView = 0x7f05002c;

		public static final int sendConfirmListView = 0x7f05002d;

		public static final int sendConfirmTextView = 0x7f05002e;

		public static final int textView1 = 0x7f05002f;

		public static final int textView2 = 0x7f050030;

		public static final int textView3 = 0x7f050031;

		public static final int text_view_baloon = 0x7f050032;

		public static final int title = 0x7f050033;

		public static final int toast_layout_root = 0x7f050034;

		public static final int uses_speakerphone = 0x7f050035;

		public static final int webview = 0x7f050036;
	}

	/**
	 * integer 定義。
	 */
	public static final class integer {
		private integer() {
		}

		public static final int escalation_cancel_task_retry_count_max = 0x7f060000;

		public static final int escalation_cancel_task_retry_interval_millis = 0x7f060001;

		public static final int escalation_cancel_task_wait_for_abort_millis = 0x7f060002;

		public static final int escalation_reserve_task_retry_count_max = 0x7f060003;

		public static final int escalation_reserve_task_retry_interval_millis = 0x7f060004;

		public static final int escalation_reserve_task_wait_for_abort_millis = 0x7f060005;

		public static final int escalation_resolve_task_retry_count_max = 0x7f060006;

		public static final int escalation_resolve_task_retry_interval_millis = 0x7f060007;

		public static final int escalation_resolve_task_wait_for_abort_millis = 0x7f060008;

		public static final int max_length_preferences_proxy_port_edit = 0x7f060009;

		public static final int orcp1_desktop_initial_buffering_enabled = 0x7f06000a;

		public static final int orcp1_desktop_initial_codec_version = 0x7f06000b;

		public static final int orcp1_desktop_initial_jpeg_quality = 0x7f06000c;

		public static final int orcp1_desktop_initial_progressive_level = 0x7f06000d;

		public static final int orcp1_desktop_initial_scale = 0x7f06000e;

		public static final int orcp1_input_cursor_fade_out_duration_millis = 0x7f06000f;

		public static final int orcp1_input_cursor_update_interval_millis = 0x7f060010;

		public static final int orcp1_input_fade_out_duration_millis = 0x7f060011;

		public static final int orcp1_input_fade_out_offset_millis = 0x7f060012;

		public static final int orcp1_paint_anti_alias_enabled = 0x7f060013;

		public static final int orcp1_paint_pen_stroke_width = 0x7f060014;

		public static final int orcp1_paint_update_interval_millis = 0x7f060015;

		public static final int orcp1_point_alpha = 0x7f060016;

		public static final int orcp1_point_update_interval_millis = 0x7f060017;

		public static final int orientation = 0x7f060018;

		public static final int orsdp1_reserve_task_retry_count_max = 0x7f060019;

		public static final int orsdp1_reserve_task_retry_interval_millis = 0x7f06001a;

		public static final int orsdp1_reserve_task_wait_for_abort_millis = 0x7f06001b;

		public static final int orsdp1_resolve_task_retry_count_max = 0x7f06001c;

		public static final int orsdp1_resolve_task_retry_interval_millis = 0x7f06001d;

		public static final int orsdp1_resolve_task_wait_for_abort_millis = 0x7f06001e;

		public static final int orsdp1_revoke_task_retry_count_max = 0x7f06001f;

		public static final int orsdp1_revoke_task_retry_interval_millis = 0x7f060020;

		public static final int orsdp1_revoke_task_wait_for_abort_millis = 0x7f060021;

		public static final int orsdp1_revoke_task_wait_millis = 0x7f060022;

		public static final int phone_call_idle_check_enabled = 0x7f060023;

		public static final int remote_task_retry_count_max = 0x7f060024;

		public static final int remote_task_retry_interval_millis = 0x7f060025;

		public static final int remote_task_wait_for_abort_millis = 0x7f060026;

		public static final int support_center_default_callable = 0x7f060027;

		public static final int support_center_default_uses_speakerphone = 0x7f060028;
	}

	/**
	 * layout 定義。
	 */
	public static final class layout {
		private layout() {
		}

		public static final int accessibility_service_agent_not_installed_dialog = 0x7f070000;

		public static final int actionbar_top = 0x7f070001;

		public static final int background_top = 0x7f070002;

		public static final int confirm_to_call_dialog = 0x7f070003;

		public static final int connect = 0x7f070004;

		public static final int eula = 0x7f070005;

		public static final int eulaview = 0x7f070006;

		public static final int file_transfer_list_item = 0x7f070007;

		public static final int file_transfer_receive_confirm_dialog = 0x7f070008;

		public static final int file_transfer_send_confirm_dialog = 0x7f070009;

		public static final int filelist_transfer_permission_dialog = 0x7f07000a;

		public static final int floating_balloon = 0x7f07000b;

		public static final int floating_icon = 0x7f07000c;

		public static final int floating_paused_balloon = 0x7f07000d;

		public static final int floating_paused_icon = 0x7f07000e;

		public static final int information = 0x7f07000f;

		public static final int information_list = 0x7f070010;

		public static final int interrupt = 0x7f070011;

		public static final int licenses = 0x7f070012;

		public static final int logo_area = 0x7f070013;

		public static final int main = 0x7f070014;

		public static final int point_indicator_good = 0x7f070015;

		public static final int point_indicator_normal = 0x7f070016;

		public static final int preferences = 0x7f070017;

		public static final int progress_animation = 0x7f070018;

		public static final int proxy_server_authentication = 0x7f070019;

		public static final int receipt_number = 0x7f07001a;

		public static final int receipt_number_labels = 0x7f07001b;

		public static final int reconnect = 0x7f07001c;

		public static final int remote_control_cursor = 0x7f07001d;

		public static final int remote_control_permission_dialog = 0x7f07001e;

		public static final int remote_support = 0x7f07001f;

		public static final int reserve = 0x7f070020;

		public static final int resolve = 0x7f070021;

		public static final int resolve_no_call = 0x7f070022;

		public static final int status_bar_ongoing_event_progress_bar = 0x7f070023;

		public static final int thankyou = 0x7f070024;

		public static final int voip_confirm_dialog = 0x7f070025;
	}

	/**
	 * menu 定義。
	 */
	public static final class menu {
		private menu() {
		}

		public static final int menu_list = 0x7f080000;
	}

	/**
	 * mipmap 定義。
	 */
	public static final class mipmap {
		private mipmap() {
		}

		public static final int adaptive_icon_foreground = 0x7f090000;
		public static final int icon = 0x7f090001;
		public static final int icon_round = 0x7f090002;
	}

	/**
	 * raw 定義。
	 */
	public static final class raw {
		private raw() {
		}

		public static final int portable = 0x7f0a0000;

		public static final int root = 0x7f0a0001;
	}

	/**
	 * string 定義。
	 */
	public static final class string {
		private string() {
		}

		public static final int accept = 0x7f0b0000;

		public static final int accessibility_service_agent_action = 0x7f0b0001;

		public static final int accessibility_service_agent_app_name = 0x7f0b0002;

		public static final int accessibility_service_agent_not_enabled_dialog_text = 0x7f0b0003;

		public static final int accessibility_service_agent_not_enabled_dialog_title = 0x7f0b0004;

		public static final int accessibility_service_agent_not_installed_dialog_confirm_next = 0x7f0b0005;

		public static final int accessibility_service_agent_not_installed_dialog_confirm_next_preference_id = 0x7f0b0006;

		public static final int accessibility_service_agent_not_installed_dialog_text = 0x7f0b0007;

		public static final int accessibility_service_agent_not_installed_dialog_title = 0x7f0b0008;

		public static final int accessibility_service_agent_setting_value = 0x7f0b0009;

		public static final int accessibility_service_agent_store_url = 0x7f0b000a;

		public static final int app_label = 0x7f0b000b;

		public static final int app_name = 0x7f0b000c;

		public static final int call = 0x7f0b000d;

		public static final int cancel = 0x7f0b000e;

		public static final int cannot_call = 0x7f0b000f;

		public static final int command_not_permitted = 0x7f0b0010;

		public static final int command_result_timeout = 0x7f0b0011;

		public static final int confirm = 0x7f0b0012;

		public static final int confirm_to_abort = 0x7f0b0013;

		public static final int confirm_to_call = 0x7f0b0014;

		public static final int confirm_to_file_transfer_busy = 0x7f0b0015;

		public static final int confirm_to_file_transfer_complete = 0x7f0b0016;

		public static final int confirm_to_file_transfer_desc = 0x7f0b0017;

		public static final int confirm_to_file_transfer_error = 0x7f0b0018;

		public static final int confirm_to_file_transfer_media_removed_error = 0x7f0b0019;

		public static final int confirm_to_file_transfer_media_shared_error = 0x7f0b001a;

		public static final int confirm_to_file_transfer_media_unmounted_error = 0x7f0b001b;

		public static final int confirm_to_file_transfer_no_space_exeternal_error = 0x7f0b001c;

		public static final int confirm_to_file_transfer_no_space_internal_error = 0x7f0b001d;

		public static final int confirm_to_file_transfer_send_complete = 0x7f0b001e;

		public static final int confirm_to_file_transfer_send_desc = 0x7f0b001f;

		public static final int confirm_to_file_transfer_send_error = 0x7f0b0020;

		public static final int confirm_to_file_transfer_send_title = 0x7f0b0021;

		public static final int confirm_to_file_transfer_title = 0x7f0b0022;

		public static final int confirm_to_proxy_server_authentication_content1 = 0x7f0b0023;

		public static final int confirm_to_proxy_server_authentication_content2 = 0x7f0b0024;

		public static final int confirm_to_proxy_server_authentication_password_label = 0x7f0b0025;

		public static final int confirm_to_proxy_server_authentication_title = 0x7f0b0026;

		public static final int confirm_to_proxy_server_authentication_user_name_label = 0x7f0b0027;

		public static final int connect_title = 0x7f0b0028;

		public static final int data_connection_not_available_message = 0x7f0b0029;

		public static final int data_connection_not_available_title = 0x7f0b002a;

		public static final int decline = 0x7f0b002b;

		public static final int error_code_01_030_02 = 0x7f0b002c;

		public static final int error_code_01_030_03 = 0x7f0b002d;

		public static final int error_code_01_030_07 = 0x7f0b002e;

		public static final int error_desc_01_030_02 = 0x7f0b002f;

		public static final int error_desc_01_030_03 = 0x7f0b0030;

		public static final int error_desc_01_030_07 = 0x7f0b0031;

		public static final int exiting = 0x7f0b0032;

		public static final int failure_message = 0x7f0b0033;

		public static final int failure_title = 0x7f0b0034;

		public static final int fatal_error = 0x7f0b0035;

		public static final int filelist_transfer_permission_dialog_confirm_next = 0x7f0b0036;

		public static final int filelist_transfer_permission_dialog_desc = 0x7f0b0037;

		public static final int filelist_transfer_permission_dialog_title = 0x7f0b0038;

		public static final int finish = 0x7f0b0039;

		public static final int internet_connection_not_available_message = 0x7f0b003a;

		public static final int internet_connection_not_available_title = 0x7f0b003b;

		public static final int internet_window_overlay_permission_not_available_message = 0x7f0b003c;

		public static final int internet_window_overlay_permission_not_available_title = 0x7f0b003d;

		public static final int interrupt_request_pause_popup_text = 0x7f0b003e;

		public static final int interrupt_request_quit_popup_text = 0x7f0b003f;

		public static final int interrupt_title = 0x7f0b0040;

		public static final int interrupting = 0x7f0b0041;

		public static final int mediaprojection_stopped_message = 0x7f0b0042;

		public static final int mediaprojection_stopped_title = 0x7f0b0043;

		public static final int menu_information = 0x7f0b0044;

		public static final int menu_mute_off = 0x7f0b0045;

		public static final int menu_mute_on = 0x7f0b0046;

		public static final int menu_voip_end = 0x7f0b0047;

		public static final int menu_voip_start = 0x7f0b0048;

		public static final int no = 0x7f0b0049;

		public static final int notify_channel_id = 0x7f0b004a;

		public static final int notify_channel_name = 0x7f0b004b;

		public static final int notify_comannd_finished = 0x7f0b004c;

		public static final int notify_command_started = 0x7f0b004d;

		public static final int notify_connect_failed = 0x7f0b004e;

		public static final int notify_connected = 0x7f0b004f;

		public static final int notify_connecting = 0x7f0b0050;

		public static final int notify_desktop_paint_started = 0x7f0b0051;

		public static final int notify_desktop_paint_stopped = 0x7f0b0052;

		public static final int notify_disconnected = 0x7f0b0053;

		public static final int notify_file_transfer_canceled = 0x7f0b0054;

		public static final int notify_file_transfer_started = 0x7f0b0055;

		public static final int notify_file_transfer_stopped = 0x7f0b0056;

		public static final int notify_finished = 0x7f0b0057;

		public static final int notify_id_file_transfer = 0x7f0b0058;

		public static final int notify_interrupt = 0x7f0b0059;

		public static final int notify_point_indicator_started = 0x7f0b005a;

		public static final int notify_point_indicator_stopped = 0x7f0b005b;

		public static final int notify_reboot_control_accepted = 0x7f0b005c;

		public static final int notify_reboot_control_declined = 0x7f0b005d;

		public static final int notify_reboot_requested = 0x7f0b005e;

		public static final int notify_reconnect_failed = 0x7f0b005f;

		public static final int notify_reconnected = 0x7f0b0060;

		public static final int notify_reconnecting = 0x7f0b0061;

		public static final int notify_remote_control_accepted = 0x7f0b0062;

		public static final int notify_remote_control_canceled = 0x7f0b0063;

		public static final int notify_remote_control_declined = 0x7f0b0064;

		public static final int notify_remote_control_finished = 0x7f0b0065;

		public static final int notify_remote_control_requested = 0x7f0b0066;

		public static final int notify_shortcut_executed = 0x7f0b0067;

		public static final int notify_state_command = 0x7f0b0068;

		public static final int notify_state_desktop_paint = 0x7f0b0069;

		public static final int notify_state_none = 0x7f0b006a;

		public static final int notify_state_point_indicator = 0x7f0b006b;

		public static final int notify_state_remote_control = 0x7f0b006c;

		public static final int notify_url_received = 0x7f0b006d;

		public static final int ok = 0x7f0b006e;

		public static final int preferences = 0x7f0b006f;

		public static final int preferences_proxy_automation = 0x7f0b0070;

		public static final int preferences_proxy_host_hint = 0x7f0b0071;

		public static final int preferences_proxy_host_label = 0x7f0b0072;

		public static final int preferences_proxy_label = 0x7f0b0073;

		public static final int preferences_proxy_manual = 0x7f0b0074;

		public static final int preferences_proxy_port_hint = 0x7f0b0075;

		public static final int preferences_proxy_port_label = 0x7f0b0076;

		public static final int protocolEncoding = 0x7f0b0077;

		public static final int reboot_permission_dialog_desc = 0x7f0b0078;

		public static final int reboot_permission_dialog_title = 0x7f0b0079;

		public static final int reconnect_title = 0x7f0b007a;

		public static final int remote_control_permission_dialog_confirm_next = 0x7f0b007b;

		public static final int remote_control_permission_dialog_desc = 0x7f0b007c;

		public static final int remote_control_permission_dialog_title = 0x7f0b007d;

		public static final int remote_title = 0x7f0b007e;

		public static final int reserve_title = 0x7f0b007f;

		public static final int resolve_no_call_title = 0x7f0b0080;

		public static final int resolve_no_call_warning = 0x7f0b0081;

		public static final int resolve_receipt_number_label = 0x7f0b0082;

		public static final int resolve_receipt_number_label_timeout = 0x7f0b0083;

		public static final int resolve_receipt_number_left_brace = 0x7f0b0084;

		public static final int resolve_receipt_number_mock = 0x7f0b0085;

		public static final int resolve_receipt_number_right_brace = 0x7f0b0086;

		public static final int resolve_support_center_business_hours_default = 0x7f0b0087;

		public static final int resolve_support_center_business_hours_format = 0x7f0b0088;

		public static final int resolve_support_center_business_hours_mock = 0x7f0b0089;

		public static final int resolve_support_center_phone_number_format = 0x7f0b008a;

		public static final int resolve_support_center_phone_number_mock = 0x7f0b008b;

		public static final int resolve_title = 0x7f0b008c;

		public static final int resume = 0x7f0b008d;

		public static final int retry = 0x7f0b008e;

		public static final int rtc_voip_dialog_end_voip = 0x7f0b008f;

		public static final int rtc_voip_dialog_mute_off = 0x7f0b0090;

		public static final int rtc_voip_dialog_mute_on = 0x7f0b0091;

		public static final int rtc_voip_dialog_start_voip = 0x7f0b0092;

		public static final int rtc_voip_dialog_title = 0x7f0b0093;

		public static final int screen_id_connect = 0x7f0b0094;

		public static final int screen_id_default = 0x7f0b0095;

		public static final int screen_id_eula = 0x7f0b0096;

		public static final int screen_id_eulaview = 0x7f0b0097;

		public static final int screen_id_information = 0x7f0b0098;

		public static final int screen_id_interrupt = 0x7f0b0099;

		public static final int screen_id_licenses = 0x7f0b009a;

		public static final int screen_id_main = 0x7f0b009b;

		public static final int screen_id_reconnect = 0x7f0b009c;

		public static final int screen_id_remote_support = 0x7f0b009d;

		public static final int screen_id_reserve = 0x7f0b009e;

		public static final int screen_id_resolve = 0x7f0b009f;

		public static final int screen_id_thankyou = 0x7f0b00a0;

		public static final int send = 0x7f0b00a1;

		public static final int support_center_default_phone_number = 0x7f0b00a2;

		public static final int support_log_caption = 0x7f0b00a3;

		public static final int sysinfo_key_cpu_clock_frequency = 0x7f0b00a4;

		public static final int sysinfo_key_cpu_key = 0x7f0b00a5;

		public static final int sysinfo_key_cpu_processor = 0x7f0b00a6;

		public static final int sysinfo_key_devstat_battery_status = 0x7f0b00a7;

		public static final int sysinfo_key_devstat_battery_voltage = 0x7f0b00a8;

		public static final int sysinfo_key_devstat_key = 0x7f0b00a9;

		public static final int sysinfo_key_devstat_resolution = 0x7f0b00aa;

		public static final int sysinfo_key_devstat_su_existence = 0x7f0b00ab;

		public static final int sysinfo_key_devstat_wifi_mac_address = 0x7f0b00ac;

		public static final int sysinfo_key_hardware_board = 0x7f0b00ad;

		public static final int sysinfo_key_hardware_key = 0x7f0b00ae;

		public static final int sysinfo_key_hardware_model_name = 0x7f0b00af;

		public static final int sysinfo_key_hardware_model_number = 0x7f0b00b0;

		public static final int sysinfo_key_os_baseband = 0x7f0b00b1;

		public static final int sysinfo_key_os_build = 0x7f0b00b2;

		public static final int sysinfo_key_os_firmware = 0x7f0b00b3;

		public static final int sysinfo_key_os_kernel = 0x7f0b00b4;

		public static final int sysinfo_key_os_key = 0x7f0b00b5;

		public static final int sysinfo_key_os_name = 0x7f0b00b6;

		public static final int sysinfo_key_storage_external = 0x7f0b00b7;

		public static final int sysinfo_key_storage_internal = 0x7f0b00b8;

		public static final int sysinfo_key_storage_key = 0x7f0b00b9;

		public static final int sysinfo_value_battery_status_charging = 0x7f0b00ba;

		public static final int sysinfo_value_battery_status_discharging = 0x7f0b00bb;

		public static final int sysinfo_value_battery_status_full = 0x7f0b00bc;

		public static final int sysinfo_value_battery_status_not_charging = 0x7f0b00bd;

		public static final int sysinfo_value_battery_status_unknown = 0x7f0b00be;

		public static final int sysinfo_value_network_type_as_2g = 0x7f0b00bf;

		public static final int sysinfo_value_network_type_as_4g = 0x7f0b00c0;

		public static final int sysinfo_value_network_type_bluetooth = 0x7f0b00c1;

		public static final int sysinfo_value_network_type_dummy = 0x7f0b00c2;

		public static final int sysinfo_value_network_type_ethernet = 0x7f0b00c3;

		public static final int sysinfo_value_network_type_mobile = 0x7f0b00c4;

		public static final int sysinfo_value_network_type_mobile_dun = 0x7f0b00c5;

		public static final int sysinfo_value_network_type_mobile_hipri = 0x7f0b00c6;

		public static final int sysinfo_value_network_type_mobile_mms = 0x7f0b00c7;

		public static final int sysinfo_value_network_type_mobile_supl = 0x7f0b00c8;

		public static final int sysinfo_value_network_type_no_info = 0x7f0b00c9;

		public static final int sysinfo_value_network_type_not_permitted = 0x7f0b00ca;

		public static final int sysinfo_value_network_type_unknown = 0x7f0b00cb;

		public static final int sysinfo_value_network_type_wifi = 0x7f0b00cc;

		public static final int sysinfo_value_network_type_wimax = 0x7f0b00cd;

		public static final int sysinfo_value_su_exists = 0x7f0b00ce;

		public static final int sysinfo_value_su_not_exists = 0x7f0b00cf;

		public static final int thankyou_title = 0x7f0b00d0;

		public static final int timer_description_format = 0x7f0b00d1;

		public static final int title_licenses = 0x7f0b00d2;

		public static final int title_preferences = 0x7f0b00d3;

		public static final int title_terms_of_service = 0x7f0b00d4;

		public static final int title_version = 0x7f0b00d5;

		public static final int uses_speakerphone = 0x7f0b00d6;

		public static final int webapi_eula_locale = 0x7f0b00d7;

		public static final int webapi_eula_url = 0x7f0b00d8;

		public static final int webapi_hostname = 0x7f0b00d9;

		public static final int webapi_service_company_code = 0x7f0b00da;

		public static final int webapi_service_id = 0x7f0b00db;

		public static final int yes = 0x7f0b00dc;
	}

	/**
	 * style 定義。
	 */
	public static final class style {
		private style() {
		}

		public static final int CustomActionBar = 0x7f0c0000;

		public static final int DeviceDefaultTheme = 0x7f0c0001;

		public static final int common_text = 0x7f0c0002;
	}
}
