/*
 * Maps the resource-id interfaces declared by the service and system-info libraries onto this
 * app's R constants, so library code can show this app's localized strings. Each implementation is
 * a stateless static instance whose methods return fixed R.string ids. The one exception is the
 * network type mapping, which sorts a mobile connection's subtype into a 2G, 3G or 4G class and
 * picks a label from that class. The ids cover service notifications and the keys and values of
 * system info items (OS, hardware, CPU, storage, device status, network type).
 */
package jp.co.telvezo.orullpp01;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.DeviceStatus;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.NetworkType;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.sysinfo.item.Storage;
import jp.co.telvezo.oru.service.OruServiceBase;

public class ResId {

	/**
	 * Holds the string ids for the service's messages: app name, command results, connection state
	 * changes, remote control, reboot and state notifications. Because every method returns a
	 * constant, a single shared instance is enough. Changing an id here changes what the service
	 * shows for that event.
	 */
	public static final OruServiceBase.IStringResId service = new OruServiceBase.IStringResId() {

		@Override
		public int appName() {
			return R.string.app_name;
		}

		@Override
		public int commandNotPermitted() {
			return R.string.command_not_permitted;
		}

		@Override
		public int commandResultTimeout() {
			return R.string.command_result_timeout;
		}

		@Override
		public int notifyCommandFinished() {
			return R.string.notify_comannd_finished;
		}

		@Override
		public int notifyCommandStarted() {
			return R.string.notify_command_started;
		}

		@Override
		public int notifyConnected() {
			return R.string.notify_connected;
		}

		@Override
		public int notifyConnecting() {
			return R.string.notify_connecting;
		}

		@Override
		public int notifyDesktopPaintStarted() {
			return R.string.notify_desktop_paint_started;
		}

		@Override
		public int notifyDesktopPaintStopped() {
			return R.string.notify_desktop_paint_stopped;
		}

		@Override
		public int notifyDisconnected() {
			return R.string.notify_disconnected;
		}

		@Override
		public int notifyInterrupt() {
			return R.string.notify_interrupt;
		}

		@Override
		public int notifyPointIndicatorStarted() {
			return R.string.notify_point_indicator_started;
		}

		@Override
		public int notifyPointIndicatorStopped() {
			return R.string.notify_point_indicator_stopped;
		}

		@Override
		public int notifyRebootAccepted() {
			return R.string.notify_reboot_control_accepted;
		}

		@Override
		public int notifyRebootDeclined() {
			return R.string.notify_reboot_control_declined;
		}

		@Override
		public int notifyRebootRequested() {
			return R.string.notify_reboot_requested;
		}

		@Override
		public int notifyReconnected() {
			return R.string.notify_reconnected;
		}

		@Override
		public int notifyReconnecting() {
			return R.string.notify_reconnecting;
		}

		@Override
		public int notifyRemoteControlAccepted() {
			return R.string.notify_remote_control_accepted;
		}

		@Override
		public int notifyRemoteControlCanceled() {
			return R.string.notify_remote_control_canceled;
		}

		@Override
		public int notifyRemoteControlDeclined() {
			return R.string.notify_remote_control_declined;
		}

		@Override
		public int notifyRemoteControlFinished() {
			return R.string.notify_remote_control_finished;
		}

		@Override
		public int notifyRemoteControlRequested() {
			return R.string.notify_remote_control_requested;
		}

		@Override
		public int notifyShortcutExecuted() {
			return R.string.notify_shortcut_executed;
		}

		@Override
		public int notifyStateCommand() {
			return R.string.notify_state_command;
		}

		@Override
		public int notifyStateDesktopPaint() {
			return R.string.notify_state_desktop_paint;
		}

		@Override
		public int notifyStateNone() {
			return R.string.notify_state_none;
		}

		@Override
		public int notifyStatePointIndicator() {
			return R.string.notify_state_point_indicator;
		}

		@Override
		public int notifyStateRemoteControl() {
			return R.string.notify_state_remote_control;
		}

		@Override
		public int notifyUrlReceived() {
			return R.string.notify_url_received;
		}
	};

	/**
	 * Groups the mappings for the system info items. Each field implements the IResId interface
	 * nested in the matching item class.
	 */
	public static class SysInfo {

		/**
		 * key() names the OS section. The other methods label its fields: baseband, build,
		 * firmware, kernel and name.
		 */
		public static final Os.IResId os = new Os.IResId() {
			@Override
			public int baseband() {
				return R.string.sysinfo_key_os_baseband;
			}
			@Override
			public int build() {
				return R.string.sysinfo_key_os_build;
			}
			@Override
			public int firmware() {
				return R.string.sysinfo_key_os_firmware;
			}
			@Override
			public int kernel() {
				return R.string.sysinfo_key_os_kernel;
			}
			@Override
			public int key() {
				return R.string.sysinfo_key_os_key;
			}
			@Override
			public int name() {
				return R.string.sysinfo_key_os_name;
			}
		};

		/**
		 * key() names the hardware section. The other methods label the board, model name and
		 * model number.
		 */
		public static final Hardware.IResId hardware = new Hardware.IResId() {
			@Override
			public int board() {
				return R.string.sysinfo_key_hardware_board;
			}
			@Override
			public int key() {
				return R.string.sysinfo_key_hardware_key;
			}
			@Override
			public int modelName() {
				return R.string.sysinfo_key_hardware_model_name;
			}
			@Override
			public int modelNumber() {
				return R.string.sysinfo_key_hardware_model_number;
			}
		};

		/**
		 * Labels the CPU section, its processor and its clock frequency.
		 */
		public static final Cpu.IResId cpu = new Cpu.IResId() {
			@Override
			public int clockFrequency() {
				return R.string.sysinfo_key_cpu_clock_frequency;
			}
			@Override
			public int key() {
				return R.string.sysinfo_key_cpu_key;
			}
			@Override
			public int processor() {
				return R.string.sysinfo_key_cpu_processor;
			}
		};

		/**
		 * Labels the storage section and its internal and external entries.
		 */
		public static final Storage.IResId storage = new Storage.IResId() {
			@Override
			public int external() {
				return R.string.sysinfo_key_storage_external;
			}
			@Override
			public int internal() {
				return R.string.sysinfo_key_storage_internal;
			}
			@Override
			public int key() {
				return R.string.sysinfo_key_storage_key;
			}
		};

		/**
		 * Mixes two kinds of id. The sysinfo_key ids label fields: battery status, battery
		 * voltage, resolution, su existence and Wi-Fi MAC address. The sysinfo_value ids are the
		 * texts shown as field values: five battery states and two su states.
		 */
		public static final DeviceStatus.IResId deviceStatus = new DeviceStatus.IResId() {
			@Override
			public int batteryStatus() {
				return R.string.sysinfo_key_devstat_battery_status;
			}
			@Override
			public int batteryStatusCharging() {
				return R.string.sysinfo_value_battery_status_charging;
			}
			@Override
			public int batteryStatusDischarging() {
				return R.string.sysinfo_value_battery_status_discharging;
			}
			@Override
			public int batteryStatusFull() {
				return R.string.sysinfo_value_battery_status_full;
			}
			@Override
			public int batteryStatusNotCharging() {
				return R.string.sysinfo_value_battery_status_not_charging;
			}
			@Override
			public int batteryStatusUnknown() {
				return R.string.sysinfo_value_battery_status_unknown;
			}
			@Override
			public int batteryVoltage() {
				return R.string.sysinfo_key_devstat_battery_voltage;
			}
			@Override
			public int key() {
				return R.string.sysinfo_key_devstat_key;
			}
			@Override
			public int resolution() {
				return R.string.sysinfo_key_devstat_resolution;
			}
			@Override
			public int suExistence() {
				return R.string.sysinfo_key_devstat_su_existence;
			}
			@Override
			public int suExists() {
				return R.string.sysinfo_value_su_exists;
			}
			@Override
			public int suNotExists() {
				return R.string.sysinfo_value_su_not_exists;
			}
			@Override
			public int wifiMacAddress() {
				return R.string.sysinfo_key_devstat_wifi_mac_address;
			}
		};

		/**
		 * Most methods return a fixed label for a connection type. Only mobile(NetworkInfo) picks
		 * its label by looking at the connection.
		 */
		public static final NetworkType.IResId networkType = new NetworkType.IResId() {

			// Private class codes shared only by getNetworkClass and mobile. They are not
			// TelephonyManager constants, so they just need to be distinct from one another.
			private static final int NETWORK_CLASS_UNKNOWN	= 0;
			private static final int NETWORK_CLASS_2_G	= 1;
			private static final int NETWORK_CLASS_3_G	= 2;
			private static final int NETWORK_CLASS_4_G	= 3;

			@Override
			public int bluetooth() {
				return R.string.sysinfo_value_network_type_bluetooth;
			}
			@Override
			public int dummy() {
				return R.string.sysinfo_value_network_type_dummy;
			}
			@Override
			public int ethernet() {
				return R.string.sysinfo_value_network_type_ethernet;
			}
			@Override
			public int mobileDun() {
				return R.string.sysinfo_value_network_type_mobile_dun;
			}
			@Override
			public int mobileHipri() {
				return R.string.sysinfo_value_network_type_mobile_hipri;
			}
			@Override
			public int mobileMms() {
				return R.string.sysinfo_value_network_type_mobile_mms;
			}
			@Override
			public int mobileSupl() {
				return R.string.sysinfo_value_network_type_mobile_supl;
			}
			@Override
			public int noInfo() {
				return R.string.sysinfo_value_network_type_no_info;
			}
			@Override
			public int notPermitted() {
				return R.string.sysinfo_value_network_type_not_permitted;
			}
			@Override
			public int unknown() {
				return R.string.sysinfo_value_network_type_unknown;
			}
			@Override
			public int wifi() {
				return R.string.sysinfo_value_network_type_wifi;
			}
			@Override
			public int wimax() {
				return R.string.sysinfo_value_network_type_wimax;
			}

			@Override
			public int mobile(NetworkInfo networkInfo) {
				// For a mobile connection, getSubtype gives a TelephonyManager NETWORK_TYPE_
				// value. networkInfo must not be null, or this line throws NullPointerException.
				final int type = networkInfo.getSubtype();
				// Example: subtype HSPA maps to class 3G and returns the general mobile label,
				// while LTE maps to 4G and returns the as_4g label.
				switch (getNetworkClass(type)) {
				case NETWORK_CLASS_2_G:
					return R.string.sysinfo_value_network_type_as_2g;
				case NETWORK_CLASS_3_G:
					return R.string.sysinfo_value_network_type_mobile;
				case NETWORK_CLASS_4_G:
					return R.string.sysinfo_value_network_type_as_4g;
				// The unknown class and any unmatched class value both give the unknown label.
				case NETWORK_CLASS_UNKNOWN:
				default:
					return R.string.sysinfo_value_network_type_unknown;
				}
			}

			// Sorts a subtype into a class, with each constant listed under exactly one class. Any
			// subtype not listed, such as GSM, TD_SCDMA, IWLAN or NR, falls to the default and is
			// reported as unknown.
			private int getNetworkClass(int networkType) {
				switch (networkType) {
				// 2G
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NETWORK_CLASS_2_G;
				// 3G
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return NETWORK_CLASS_3_G;
				// 4G & Unknown
				case TelephonyManager.NETWORK_TYPE_LTE:
					return NETWORK_CLASS_4_G;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					return NETWORK_CLASS_UNKNOWN;
				}
			}

		};

	}

}
