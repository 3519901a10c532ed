/*
 * Gives every URL push callback an empty body, for use as a default or base class.
 */
package jp.co.telvezo.orcp1.host;

/**
 * 何もしない UrlPush.ICallback の実装
 */
public class UrlPushCallback implements UrlPush.ICallback {

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPush(String url) {
    }

}
