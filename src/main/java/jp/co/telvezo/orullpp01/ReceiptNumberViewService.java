/*
 * Runs a foreground service that shows a touchable floating view, built from the receipt_number
 * layout and anchored at the top left, over other apps. It fills in the settings its base class
 * asks for from this app's resources: the view placement, the web API server, retry settings for
 * the resolve and revoke tasks, and the view implementation. Each start posts a foreground
 * notification, and the service stops itself whenever CheckTargetDevice rejects the device. On
 * destroy it removes the notification and calls revoke with a wait time taken from resources. One
 * resume Runnable is shared by the view implementation and createOnResumeTask.
 */
package jp.co.telvezo.orullpp01;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;

import jp.co.telvezo.android.OsVersion;
import jp.co.telvezo.android.view.floating.FloatingViewParams;
import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oru.service.ResolverViewImpl;
import jp.co.telvezo.oru.service.ResolverViewServiceBase;
import jp.co.telvezo.oru.service.ResolverViewStub;
import jp.co.telvezo.oru.task.Config;
import jp.co.telvezo.oru.webapi.ServerConfig;

public class ReceiptNumberViewService extends ResolverViewServiceBase {

	/**
	 * Opens the resume activity from the service. Android requires FLAG_ACTIVITY_NEW_TASK when an
	 * activity is started from a non-activity context such as a Service. RESET_TASK_IF_NEEDED
	 * resets an existing task when it is brought to the front.
	 */
	private final Runnable mOnResumeTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = IntentFactory.createResumeIntent(ReceiptNumberViewService.this);
			intent.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// stopSelf only asks for the service to stop, so onStartCommand repeats the same check.
		if (!CheckTargetDevice.isTargetDevice()) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Passing true also removes the notification that onStartCommand posted.
		stopForeground(true);

		int waitMillis = getResources().getInteger(R.integer.orsdp1_revoke_task_wait_millis);
		revoke(waitMillis);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);

		// Looks up the framework's app_running_notification_title string by name. getIdentifier
		// returns 0 when no such resource exists on this build.
		Resources sys = Resources.getSystem();
		int resId = sys.getIdentifier("app_running_notification_title", "string", "android");

		// When the string is found it is used as a format string with the app label as its
		// argument. Otherwise the bare app label becomes the content text.
		String contentText = (resId != 0) ? getString(resId, getString(R.string.app_label)) : getString(R.string.app_label);
		Notification notification = null;
		// The Builder constructor that takes a channel id exists only on Oreo and later, where a
		// notification without a channel is not shown. Older releases use the channel-less
		// constructor.
		if (OsVersion.isOreoOrNewer()) {
			notification = new Notification.Builder(this, getString(R.string.notify_channel_id))
				.setContentText(contentText)
				.setSmallIcon(R.drawable.statusicon)
				.build();
		} else {
			notification = new Notification.Builder(this)
				.setContentText(contentText)
				.setSmallIcon(R.drawable.statusicon)
				.build();
		}

		// The resource id of app_name serves as the notification id, and resource ids are never 0,
		// which startForeground rejects. This call comes before the target check, so the
		// notification is posted even on a run that then stops.
		startForeground(R.string.app_name, notification);

		if (!CheckTargetDevice.isTargetDevice()) {
			stopSelf();
		}

		return result;
	}

	@Override
	protected FloatingViewParams createFloatingViewParams() {
		FloatingViewParams params = new FloatingViewParams();
		// Touchable lets the floating view receive touches. Gravity places it at the top-left
		// corner.
		params.setTouchable(true)
			.setGravity(Gravity.LEFT| Gravity.TOP);
		return params;
	}

	@Override
	protected ServerConfig createServerConfig() {
		return new ServerConfig(
				getString(R.string.webapi_hostname),
				getString(R.string.webapi_service_id),
				getString(R.string.webapi_service_company_code)
		);
	}

	/**
	 * Reads the resolve task's maximum retry count, retry interval in milliseconds and abort wait
	 * in milliseconds, in that argument order.
	 */
	@Override
	protected Config createResolveTaskConfig() {
		Resources resources = getResources();
		return new Config(
			resources.getInteger(R.integer.orsdp1_resolve_task_retry_count_max),
			resources.getInteger(R.integer.orsdp1_resolve_task_retry_interval_millis),
			resources.getInteger(R.integer.orsdp1_resolve_task_wait_for_abort_millis)
		);
	}

	/**
	 * Same three settings as the resolve config, read from the revoke_task resources.
	 */
	@Override
	protected Config createRevokeTaskConfig() {
		Resources resources = getResources();
		return new Config(
			resources.getInteger(R.integer.orsdp1_revoke_task_retry_count_max),
			resources.getInteger(R.integer.orsdp1_revoke_task_retry_interval_millis),
			resources.getInteger(R.integer.orsdp1_revoke_task_wait_for_abort_millis)
		);
	}

	@Override
	protected ResolverViewStub.IViewImpl createViewImpl() {
		// The cast requires the application class to be OruApplication, or it throws
		// ClassCastException.
		ProxyProperties proxy = ((OruApplication) getApplication()).getProxyProperties();
		return new ResolverViewImpl(this,
									R.layout.receipt_number,
									R.id.icon,
									R.id.receiptNum,
									R.id.processImageView,
									R.string.resolve_receipt_number_left_brace,
									R.string.resolve_receipt_number_right_brace,
									R.string.resolve_receipt_number_label_timeout,
									proxy,
									mOnResumeTask);
	}

	@Override
	protected Runnable createOnResumeTask() {
		// Returns the same instance given to ResolverViewImpl, so both paths launch the same
		// resume intent.
		return mOnResumeTask;
	}

}
