/*
 * Forwards each Rtc.ICallback event to a replaceable delegate, which may be null, while holding
 * the proxy's monitor. It records the Rtc handle from onCreate until onDestroy. setCallback and
 * getHandle lock the same monitor, so a delegate swap or a handle read waits for any forwarding
 * call in progress.
 */
package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.Rtcのコールバックインタフェースのプロクシ実装。
 * 
 * <p>
 * インタフェースのメソッド呼び出しをその内部で保持する別実装に委譲するクラスです。
 * </p>
 * <p>
 * このクラスで実装されたメソッドはsynchronizedで排他制御されていますが、委譲先のインスタンス は排他制御外であるため、別スレッドからのアクセスの可能性があるときは排他制御下にあるものかどうかを十分に検討して設計すべきです。
 * </p>
 * <p>
 * このクラスはコンストラクタにコールバックを設定しなくても生成できます。また、この状態から別のコールバックを設定しなおすことができます。
 * </p>
 */
public class RtcCallbackProxy implements Rtc.ICallback {

    private Rtc mHandle;
    private Rtc.ICallback mCallback;

    /**
     * 委譲対象のコールバックを指定せずにRtcCallbackProxyインスタンスを生成します。
     */
    public RtcCallbackProxy() {
        this(null);
    }

    /**
     * コンストラクタ
     * 
     * @param cb 委譲先のコールバックインスタンス
     */
    public RtcCallbackProxy(Rtc.ICallback cb) {
        this.setCallback(cb);
    }

    /**
     * 委譲先インスタンスを設定します。
     * 
     * @param cb 委譲先のコールバックインスタンス
     */
    public void setCallback(Rtc.ICallback cb) {
        synchronized (this) {

            this.mCallback = cb;
        }
    }

    /**
     * Rtcインスタンスを取得する
     * 
     * @return Rtcインスタンス
     */
    public Rtc getHandle() {
        // Reading under the lock makes a caller on another thread wait for a running onCreate or
        // onDestroy, and then see its result.
        synchronized (this) {
            return this.mHandle;
        }
    }

    @Override
    public void onCreate(Rtc handle) {
        synchronized (this) {
            // The handle is stored before delegating, so getHandle inside the delegate's onCreate
            // already returns the new handle.
            this.mHandle = handle;
            if (this.mCallback != null) {

                this.mCallback.onCreate(handle);
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            // The handle is cleared before the delegate's onDestroy, so getHandle returns null
            // from inside that call.
            this.mHandle = null;
            if (this.mCallback != null) {

                this.mCallback.onDestroy();
            }
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        synchronized (this) {
            if (this.mCallback != null) {

                this.mCallback.onStateChanged(oldState, newState);
            }
        }
    }
}
