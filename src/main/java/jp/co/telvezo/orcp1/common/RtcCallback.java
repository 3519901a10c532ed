/*
 * Implements all three Rtc.ICallback methods with empty bodies, so subclasses override only the
 * events they need.
 */
package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.Rtcのコールバックインタフェースの実装。
 * 
 * <p>
 * メソッドの部分的な実装のみを提供します。
 * </p>
 */
public class RtcCallback implements Rtc.ICallback {

    @Override
    public void onCreate(Rtc handle) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
    }

}
