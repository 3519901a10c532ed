package jp.co.telvezo.orcp1.host;

/**
 * タイマー機能の Java インタフェース
 */
public class Timer {

    public static interface ICallback {
        void onCreate();
        void onDestroy();

        void onNotifyEvent(int arg);
        void onUpdated(int ticks);
        void onVisibleChanged(boolean visible);
    }

    public static interface IBuilder {
        ICallback getCallback();
        /** 定期処理イベントの間隔(ミリ秒) */
        int getUpdateSpanMillis();
    }

}
