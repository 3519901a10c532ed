package jp.co.telvezo.orullpp01;

import android.content.Intent;
import android.content.res.Resources;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.DeviceStatus;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.NetworkType;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.sysinfo.item.Storage;
import jp.co.telvezo.ore1.host.widget.FloatingCursorView;
import jp.co.telvezo.ore1.host.widget.FloatingPaintViewBitmapCanvas;
import jp.co.telvezo.ore1.host.widget.FloatingPointView;
import jp.co.telvezo.ore1.host.widget.IInputView;
import jp.co.telvezo.ore1.host.widget.IPaintView;
import jp.co.telvezo.ore1.host.widget.IPointView;
import jp.co.telvezo.oru.app.RemoteSupportNotification;
import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.peer.DesktopSharing;
import jp.co.telvezo.oru.service.OruServiceBase;
import jp.co.telvezo.oru.task.Config;
import jp.co.telvezo.oru.task.RemoteSupportTask;
import jp.co.telvezo.oru.webapi.ServerConfig;

/**
 * 遠隔サポートサービス
 */
public class OruService extends OruServiceBase {
	private static final String TAG = "OruService";

	/** ConnectActivityが画面キャプチャの同意を渡すEXTRA */
	private static final String EXTRA_KEY_EXTRA_INTENT = "extraIntent";

	private final Handler mHandler = new Handler();

	/** 画面キャプチャの同意 */
	private Intent mMediaProjectionIntent = null;

	private final MediaProjection.Callback mMediaProjectionCallback = new MediaProjection.Callback() {
		@Override
		public void onStop() {
			Log.v(TAG, "MediaProjection stopped.");
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_KEY_EXTRA_INTENT)) {
			mMediaProjectionIntent = intent.getParcelableExtra(EXTRA_KEY_EXTRA_INTENT);
		}
		super.onStart(intent, startId);
	}

	private OruApplication getOruApplication() {
		return (OruApplication) getApplication();
	}

	private Config createConfig(int retryCountResId, int retryIntervalResId, int waitForAbortResId) {
		Resources resources = getResources();
		return new Config(
			resources.getInteger(retryCountResId),
			resources.getInteger(retryIntervalResId),
			resources.getInteger(waitForAbortResId));
	}

	@Override
	protected void setupDesktopSharingInitialParams(SparseIntArray params) {
		Resources resources = getResources();
		params.append(1, resources.getInteger(R.integer.orcp1_desktop_initial_codec_version));
		params.append(2, resources.getInteger(R.integer.orcp1_desktop_initial_jpeg_quality));
		params.append(3, resources.getInteger(R.integer.orcp1_desktop_initial_progressive_level));
		params.append(4, resources.getInteger(R.integer.orcp1_desktop_initial_scale));
		params.append(5, resources.getInteger(R.integer.orcp1_desktop_initial_buffering_enabled));
	}

	@Override
	protected Intent createReconnectIntent(SessionState interruptedSessionState, String[] operationLog) {
		return IntentFactory.createReconnectIntent(this, interruptedSessionState, operationLog);
	}

	@Override
	protected Intent createRemoteControlInterruptIntent(boolean finished) {
		return IntentFactory.createRemoteControlInterruptIntent(this, finished);
	}

	@Override
	protected Intent createThankyouIntent(String[] operationLog) {
		return IntentFactory.createThankyouIntent(this, operationLog);
	}

	@Override
	protected Intent createResumeIntent() {
		return IntentFactory.createResumeIntent(this);
	}

	@Override
	protected Os.IResId createOsResId() {
		return ResId.SysInfo.os;
	}

	@Override
	protected Hardware.IResId createHardwareResId() {
		return ResId.SysInfo.hardware;
	}

	@Override
	protected Cpu.IResId createCpuResId() {
		return ResId.SysInfo.cpu;
	}

	@Override
	protected Storage.IResId createStorageResId() {
		return ResId.SysInfo.storage;
	}

	@Override
	protected DeviceStatus.IResId createDeviceStatusResId() {
		return ResId.SysInfo.deviceStatus;
	}

	@Override
	protected NetworkType.IResId createNetworkTypeResId() {
		return ResId.SysInfo.networkType;
	}

	@Override
	protected SysInfo.ICallback createSysInfoCallback() {
		return new SysInfo.ICallback() {
		};
	}

	/**
	 * ミュート状態をメニューのためにアプリケーションへ伝えます。
	 */
	@Override
	protected void onRtcMute(boolean mute) {
		getOruApplication().setIsMuteOn(mute);
	}

	@Override
	protected boolean isClearIntent(Intent intent) {
		return IntentFactory.isClearIntent(intent);
	}

	/**
	 * Rtcを保持し、音声通話の状態をメニューのためにアプリケーションへ伝えるコールバックを作ります。
	 */
	@Override
	protected Rtc.ICallback createRtcCallback(RemoteSupportTask task) {
		return new Rtc.ICallback() {
			private Rtc mHandle = null;

			@Override
			public void onCreate(Rtc handle) {
				mHandle = handle;
				mRtc = handle;
				getOruApplication().setVoipConnectState(OruApplication.RTC_VOIP_STATE_INITIALIZED);
			}

			@Override
			public void onDestroy() {
				// エスカレーション後、前のタスクのRtcが破棄されても新しいRtcはそのまま
				if (mRtc != mHandle) return;
				mRtc = null;
				getOruApplication().setVoipConnectState(OruApplication.RTC_VOIP_STATE_INVALID);
			}

			@Override
			public void onStateChanged(int oldState, int newState) {
				getOruApplication().setVoipConnectState(toVoipState(newState));
			}
		};
	}

	/**
	 * Rtcの状態を音声通話の状態 (OruApplication.RTC_VOIP_STATE_*) にします。
	 */
	private static int toVoipState(int rtcState) {
		switch (rtcState) {
			case Rtc.Status.INIT:
				return OruApplication.RTC_VOIP_STATE_INITIALIZED;
			case Rtc.Status.ANSWER_READY:
				return OruApplication.RTC_VOIP_STATE_ANSWER_READY;
			case Rtc.Status.CONNECTED:
				return OruApplication.RTC_VOIP_STATE_CONNECTED;
			case Rtc.Status.RETIRED:
			case Rtc.Status.DISCONNECTED:
			case Rtc.Status.HANG_UP_BY_SELF:
			case Rtc.Status.HANG_UP_BY_PEER:
			case Rtc.Status.ERROR:
				return OruApplication.RTC_VOIP_STATE_DISCONNECTED;
			default:
				// Answer以降は接続中、それより前は待機中
				return rtcState > Rtc.Status.ANSWER_READY
					? OruApplication.RTC_VOIP_STATE_CONNECTING : OruApplication.RTC_VOIP_STATE_IDLE;
		}
	}

	@Override
	protected String getRemoteControlProtocolEncoding() {
		return getString(R.string.protocolEncoding);
	}

	@Override
	protected RemoteSupportNotification createRemoteSupportNotification() {
		return new RemoteSupportNotification(this,
				IntentFactory.createResumeIntent(this),
				getString(R.string.notify_channel_id),
				R.string.app_name,
				R.drawable.statusicon,
				R.string.timer_description_format);
	}

	@Override
	protected IInputView createInputView(FloatingViewManager fvm, Handler handler) {
		Resources resources = getResources();
		View view = LayoutInflater.from(this).inflate(R.layout.remote_control_cursor, null);
		return new FloatingCursorView(fvm, view, view.findViewById(R.id.cursor), handler,
				resources.getInteger(R.integer.orcp1_input_cursor_update_interval_millis),
				resources.getInteger(R.integer.orcp1_input_cursor_fade_out_duration_millis));
	}

	@Override
	protected IPointView createPointView(FloatingViewManager fvm, Handler handler) {
		Resources resources = getResources();
		LayoutInflater inflater = LayoutInflater.from(this);
		return new FloatingPointView(fvm, handler,
				resources.getInteger(R.integer.orcp1_point_alpha) / 100f,
				resources.getInteger(R.integer.orcp1_point_update_interval_millis),
				new View[] {
					inflater.inflate(R.layout.point_indicator_normal, null),
					inflater.inflate(R.layout.point_indicator_good, null) });
	}

	@Override
	protected IPaintView createPaintView(FloatingViewManager fvm, Handler handler) {
		Resources resources = getResources();
		return new FloatingPaintViewBitmapCanvas(fvm, this, handler,
				resources.getColor(R.color.orcp1_paint_pen_color),
				resources.getInteger(R.integer.orcp1_paint_pen_stroke_width),
				resources.getInteger(R.integer.orcp1_paint_anti_alias_enabled) != 0,
				resources.getInteger(R.integer.orcp1_paint_update_interval_millis));
	}

	@Override
	protected Config createEscalationCancelTaskConfig() {
		return createConfig(R.integer.escalation_cancel_task_retry_count_max,
				R.integer.escalation_cancel_task_retry_interval_millis,
				R.integer.escalation_cancel_task_wait_for_abort_millis);
	}

	@Override
	protected Config createEscalationResolveTaskConfig() {
		return createConfig(R.integer.escalation_resolve_task_retry_count_max,
				R.integer.escalation_resolve_task_retry_interval_millis,
				R.integer.escalation_resolve_task_wait_for_abort_millis);
	}

	@Override
	protected Config createEscalationReserveTaskConfig() {
		return createConfig(R.integer.escalation_reserve_task_retry_count_max,
				R.integer.escalation_reserve_task_retry_interval_millis,
				R.integer.escalation_reserve_task_wait_for_abort_millis);
	}

	@Override
	protected Config createRemoteTaskConfig() {
		return createConfig(R.integer.remote_task_retry_count_max,
				R.integer.remote_task_retry_interval_millis,
				R.integer.remote_task_wait_for_abort_millis);
	}

	@Override
	protected ServerConfig createServerConfig() {
		return new ServerConfig(
				getString(R.string.webapi_hostname),
				getString(R.string.webapi_service_id),
				getString(R.string.webapi_service_company_code));
	}

	@Override
	protected DesktopSharing.DesktopSharingParam createDesktopSharingParam() {
		return new DesktopSharing.DesktopSharingParam(R.drawable.wallpaper_black, true);
	}

	@Override
	protected IStringResId createStringResId() {
		return ResId.service;
	}

	@Override
	protected IOdaContext[] createOdaContexts() {
		return getOruApplication().createOdaContexts(mMediaProjectionIntent, mHandler, mMediaProjectionCallback);
	}

	@Override
	protected String getRootPem() throws IOException {
		InputStream in = getResources().openRawResource(R.raw.root);
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Override
	protected ProxyProperties createProxyProperties() {
		return getOruApplication().getProxyProperties();
	}
}
