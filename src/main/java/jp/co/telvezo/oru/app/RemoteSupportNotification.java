/*
 * Keeps one ongoing notification, posted under a fixed id, whose title is a state text and whose
 * body can show an elapsed-time line. Every visible change rebuilds the whole Notification from
 * the current fields and posts it under the same id, replacing the earlier one. The constructor
 * only builds a bare notification and posts nothing. setStatus and setTimerElapsed (while the
 * timer is hidden) just store values, which appear at the next rebuild from showTimer, hideTimer,
 * a visible setTimerElapsed or notifyEvent.
 */
package jp.co.telvezo.oru.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.co.telvezo.oru.util.Duration;

public class RemoteSupportNotification {
    private final Context mContext;
    private final NotificationManager mManager;
    private Notification mNotification;

    private final Intent mIntent;
    private final PendingIntent mContentIntent;

    private final String mNotificationChannelId;
    private final int mNotificationId;
    private final int mIconResId;
    private final int mTimerDescriptionFormatStringResId;
    private boolean mTimerVisible = false;
    private final Duration mDuration = new Duration();
    private String mStateDesc = null;

    public RemoteSupportNotification(Context context, Intent intent, String notificationChannelId, int notificationId, int iconResId, int timerDescriptionFormatStringResId) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mIntent = intent;
        // The flags are added to the caller's own Intent object, and the combined flag value is
        // then reused as the PendingIntent flags on the next line.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Built once, with request code 0, and attached to every rebuilt notification, so tapping
        // any version opens the same intent.
        mContentIntent = PendingIntent.getActivity(mContext, 0, mIntent, mIntent.getFlags());

        mNotificationChannelId = notificationChannelId;
        mNotificationId = notificationId;
        mIconResId = iconResId;
        mTimerDescriptionFormatStringResId = timerDescriptionFormatStringResId;
        // Makes sure mNotification is non-null before the first updateAndNotify, which reads
        // mNotification.tickerText.
        createNotification();
    }

    public void showTimer() {
        mTimerVisible = true;
        updateAndNotify();
    }

    public void hideTimer() {
        mTimerVisible = false;
        updateAndNotify();
    }

    /**
     * The elapsed value is always recorded, but the notification is reposted only while the timer
     * is shown. Values set while hidden show up at the next showTimer.
     */
    public void setTimerElapsed(long elapsed) {
        mDuration.update(elapsed);
        if (mTimerVisible) {
            updateAndNotify();
        }
    }

    /**
     * A fresh bare notification receives the ticker, and updateAndNotify copies it into the
     * rebuilt one through setTicker(mNotification.tickerText).
     */
    public void notifyEvent(String tickerText) {
        createNotification();
        mNotification.when = System.currentTimeMillis();
        mNotification.tickerText = tickerText;

        updateAndNotify();
        // Clears the ticker on the notification just posted. Without this, every later
        // updateAndNotify would copy the same ticker again.
        mNotification.tickerText = null;
    }

    /**
     * Only stores the text. It becomes the title at the next rebuild.
     */
    public void setStatus(String stateDesc) {
        mStateDesc = stateDesc;
    }

    public void cancel() {
        mManager.cancel(mNotificationId);
    }

    /**
     * Reposts the held notification unchanged except for the ticker.
     */
    public void notifyClear() {
        if (mNotification != null) {
            mNotification.tickerText = null;
            mManager.notify(mNotificationId, mNotification);
        }
    }

    public Notification getNotification() {
        return mNotification;
    }

    private void createNotification() {
        // On Android O and later the notification must name a channel. Older versions use the
        // compat builder, which takes no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotification = new Notification.Builder(mContext.getApplicationContext())
                    .setChannelId(mNotificationChannelId)
                    .setSmallIcon(mIconResId)
                    .setNumber(0)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();
        }
        else {
            mNotification = new NotificationCompat.Builder(mContext.getApplicationContext())
                    .setSmallIcon(mIconResId)
                    .setNumber(0)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();
        }
    }

    /**
     * Rebuilds from scratch rather than editing the old object. Only the ticker is carried over
     * from the previous notification.
     */
    private void updateAndNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotification = new Notification.Builder(mContext.getApplicationContext())
                    .setChannelId(mNotificationChannelId)
                    .setSmallIcon(mIconResId)
                    .setNumber(0)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentTitle(getStateDescription())
                    .setContentText(getTimerDescription())
                    .setContentIntent(mContentIntent)
                    .setTicker(mNotification.tickerText)
                    .build();
        }
        else {
            mNotification = new NotificationCompat.Builder(mContext.getApplicationContext())
                    .setSmallIcon(mIconResId)
                    .setNumber(0)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentTitle(getStateDescription())
                    .setContentText(getTimerDescription())
                    .setContentIntent(mContentIntent)
                    .setTicker(mNotification.tickerText)
                    .build();
        }
        mManager.notify(mNotificationId, mNotification);
    }

    private String getStateDescription() {
        final String desc = mStateDesc;
        // A null state gives an empty title rather than passing null to setContentTitle.
        if (desc == null) {
            return "";
        }
        return desc;
    }

    /**
     * The format resource receives total hours, minutes and seconds in that order. If the resource
     * were "%d:%02d:%02d" and the duration held 1, 5 and 9, the text would be "1:05:09". With the
     * timer hidden the body is empty.
     */
    private String getTimerDescription() {
        if (mTimerVisible) {
            return String.format(mContext.getString(mTimerDescriptionFormatStringResId),
                    mDuration.getTotalHours(),
                    mDuration.getMinutes(),
                    mDuration.getSeconds());
        }
        else {
            return "";
        }
    }
}
