/*
 * Foreground service that supplies its base class with layout and view ids for a normal and a
 * paused floating icon, and with the intent that the base class gets from createPendingIntent.
 * Each start request posts a foreground notification. A request that carries the
 * stop-interrupted-view flag built by IntentFactory then stops the service, and onDestroy takes
 * the notification down.
 */
package jp.co.telvezo.orullpp01;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import jp.co.telvezo.android.OsVersion;
import jp.co.telvezo.orullpp01.service.FloatingIconViewServiceBase;
import jp.co.telvezo.orullpp01.widget.FloatingIconView;

public class FloatingIconViewService extends FloatingIconViewServiceBase {
    private final static String TAG = "FloatingIconViewService";

    @Override
    public void onCreate() {
        // The base onCreate runs before the device check, so it has already run even if the
        // service stops itself here; with isTargetDevice returning true the stop branch is not
        // taken.
        super.onCreate();

        Log.i(TAG, "onCreate() start");

        // 対象外デバイスの場合、サービス停止する。
        if (!CheckTargetDevice.isTargetDevice()) {
            stopSelf();
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted in onStartCommand.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final int result = super.onStartCommand(intent, flags, startId);

        // Looks the string up by name in the system framework resources; getIdentifier returns 0
        // when the platform has no such string.
        int resIdentifier = Resources.getSystem().getIdentifier("app_running_notification_title", "string", "android");

        // The notification id is the app_name resource id, the same on every start, so later calls
        // replace one notification. From Oreo on a channel id is passed to the builder. Before
        // Oreo an id of 0 falls back to the plain app label.
        startForeground(R.string.app_name,
                OsVersion.isOreoOrNewer()
                ? new Notification.Builder(this, getString(R.string.notify_channel_id))
                        .setContentText(getString(resIdentifier, getString(R.string.app_label)))
                        .setSmallIcon(R.drawable.statusicon)
                        .build()
                : new Notification.Builder(this)
                        .setContentText((resIdentifier != 0) ? getString(resIdentifier, getString(R.string.app_label)) : getString(R.string.app_label))
                        .setSmallIcon(R.drawable.statusicon)
                        .build());

        // The notification is posted before this check, so even a stop request briefly goes to the
        // foreground; stopSelf then leads to onDestroy, which removes it.
        if (IntentFactory.isStopInterupptedViewIntent(intent)) {
            stopSelf();
        }

        return result;
    }

    @Override
    protected FloatingIconView.Params createNormalFloatingIconViewParams() {
        // The normal and paused sets differ only in the two layouts and the two icon ids; both
        // pass text_view_baloon for the second and the last id.
        return new FloatingIconView.Params(
            R.layout.floating_icon,
            R.layout.floating_balloon,
            R.id.image_view_icon,
            R.id.text_view_baloon,
            R.id.image_view_moving_icon,
            R.id.text_view_baloon);
    }

    @Override
    protected FloatingIconView.Params createPausedFloatingIconViewParams() {
        return new FloatingIconView.Params(
            R.layout.floating_paused_icon,
            R.layout.floating_paused_balloon,
            R.id.image_view_paused_icon,
            R.id.text_view_baloon,
            R.id.image_view_moving_paused_icon,
            R.id.text_view_baloon);
    }

    @Override
    protected Intent createPendingIntent() {
        // Has no mode marker, so an activity started from it sees MODE_UNKNOWN from getMode.
        return IntentFactory.createResumeIntent(this);
    }
}
