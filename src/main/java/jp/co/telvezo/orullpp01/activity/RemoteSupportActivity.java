/*
 * Remote-operation screen that shows either the normal remote-support layout or an
 * interrupted-wait layout with a resume button, depending on the launch intent. It records its
 * paused state under mPausedLock and calls sendMenuCloseMessage each time it resumes.
 */
package jp.co.telvezo.orullpp01.activity;

import android.os.Bundle;

import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.R;

/**
 *
 * 遠隔操作画面。
 *
 */
public class RemoteSupportActivity extends RemoteSupportControlActivity {

    private static final String TAG = RemoteSupportActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 本アプリを起動可能な対象機種でなければ本アクティビティを破棄する。
        if (CheckTargetDevice.isTargetDevice() != true) {
            // finish does not end onCreate, so the layout and setup below still run on a device
            // that fails the check.
            finish();
        }

        // The interrupted-wait layout is chosen when IntentFactory reports it from the launch
        // intent, and it gets a resume button.
        if (IntentFactory.isRemoteControlInterruptedWait(getIntent())) {
            setContentView(R.layout.interrupt, R.string.screen_id_interrupt);
            setResumeButton();
        } else {
            setContentView(R.layout.remote_support, R.string.screen_id_remote_support);
        }

        setBackKeyAsAbort(false);
        setBackKeyAsTaskMove(true);

        setAbortButton();
        
        // hide runs only on first creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 一時停止状態を記録する
    @Override
    public void onPause() {
        // mPaused is set under the lock before super.onPause and cleared before super.onResume, so
        // base code sees the new state.
        synchronized (mPausedLock) {
            mPaused = true;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        synchronized (mPausedLock) {
            mPaused = false;
        }
        
        super.onResume();

        // Called after super.onResume, on every resume and not only on the first.
        sendMenuCloseMessage();
    }
}
