/*
 * Gives every timer callback an empty body, so it can serve as a default or as a base that
 * overrides only the events it needs.
 */
package jp.co.telvezo.orcp1.host;

/**
 * 何もしない Timer.ICallback の実装
 */
public class TimerCallback implements Timer.ICallback {

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNotifyEvent(int arg) {
    }

    @Override
    public void onUpdated(int ticks) {
    }

    @Override
    public void onVisibleChanged(boolean visible) {
    }

}
