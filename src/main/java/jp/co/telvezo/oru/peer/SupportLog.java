package jp.co.telvezo.oru.peer;

import android.content.Context;
import android.util.Log;

/**
 * サポートログ。
 */
public class SupportLog {

    private static final String TAG = SupportLog.class.getSimpleName();

    private final boolean mEscalating;

    /**
     * @param context コンテキスト
     * @param escalating エスカレーション中ならtrue
     */
    public SupportLog(Context context, boolean escalating) {
        mEscalating = escalating;
    }

    void onInitialized() {
        Log.v(TAG, String.format("onInitialized(escalating=%b)", mEscalating));
    }

    void onClosed() {
        Log.v(TAG, "onClosed");
    }

}
