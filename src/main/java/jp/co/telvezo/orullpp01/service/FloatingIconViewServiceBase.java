package jp.co.telvezo.orullpp01.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.widget.FloatingIconView;

/**
 * 遠隔支援がバックグラウンドの間、再開用の浮動アイコンを表示するサービス。
 * 中断中（IntentFactory.isRemoteControlInterruptedWait）は一時停止のアイコンを表示し、
 * 終了インテント（IntentFactory.createStopInterruptedViewIntent）でアイコンを消します。
 * アイコンをタップすると createPendingIntent() のインテントを開始します。
 */
public abstract class FloatingIconViewServiceBase extends Service {
    private static final String TAG = "FloatingIconViewServiceBase";

    private FloatingViewManager mManager = null;
    private FloatingIconView mIconView = null;

    private final Runnable mOnResumeHandler = new Runnable() {
        @Override
        public void run() {
            Intent intent = createPendingIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mManager = new FloatingViewManager((WindowManager) getSystemService(Context.WINDOW_SERVICE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        hideIcon();
        if (!IntentFactory.isStopInterupptedViewIntent(intent)) {
            final boolean paused = IntentFactory.isRemoteControlInterruptedWait(intent);
            Log.v(TAG, "show icon, paused=" + paused);
            mIconView = new FloatingIconView(mManager, this, mOnResumeHandler,
                    paused ? createPausedFloatingIconViewParams() : createNormalFloatingIconViewParams());
            mIconView.show();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        hideIcon();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void hideIcon() {
        if (mIconView != null) {
            mIconView.hide();
            mIconView = null;
        }
    }

    protected abstract FloatingIconView.Params createNormalFloatingIconViewParams();

    protected abstract FloatingIconView.Params createPausedFloatingIconViewParams();

    /** アイコンのタップで開始するインテント */
    protected abstract Intent createPendingIntent();
}
