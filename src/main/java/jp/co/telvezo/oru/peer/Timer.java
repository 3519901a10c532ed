package jp.co.telvezo.oru.peer;

import android.util.Log;

/**
 * タイマー (経過時間の表示)。
 */
public class Timer {

    public interface ICallback {

        void onTimerVisibilityChanged(boolean visible, Object displayer);

        void onTimerElapsed(long elapsedMillis, Object displayer);

    }

    private static final String TAG = Timer.class.getSimpleName();

    private final ICallback mCallback;

    private final Object mDisplayer;

    /**
     * @param callback コールバック
     * @param displayer コールバックにそのまま渡す表示元
     */
    public Timer(ICallback callback, Object displayer) {
        mCallback = callback;
        mDisplayer = displayer;
    }

    void onInitialized() {
        Log.v(TAG, "onInitialized");
    }

    void onVisibleChanged(boolean visible) {
        Log.v(TAG, String.format("onVisibleChanged(%b)", visible));

        mCallback.onTimerVisibilityChanged(visible, mDisplayer);
    }

    void onUpdated(long elapsedMillis) {
        mCallback.onTimerElapsed(elapsedMillis, mDisplayer);
    }

    void onClosed() {
        Log.v(TAG, "onClosed");
    }

}
