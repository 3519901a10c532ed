/*
 * Captures the result code delivered through ResultReceiver.send and lets a thread block until it
 * arrives. onReceiveResult stores the code under mLock and notifies, while the getResultCode
 * methods wait on the same lock. getForSending produces a parcel-copied receiver to hand to the
 * sending side.
 */
package jp.co.telvezo.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;

/** <p>Simple ResultReceiver.</p>
 */
public class SimpleResultReceiver extends ResultReceiver {

    private final Object mLock = new Object();
    /**
     * Null until a result arrives; after that it holds the last code received.
     */
    private Integer mResultCode = null;

    public SimpleResultReceiver(Handler handler) {
        super(handler);
    }

    public SimpleResultReceiver() {
        this(null);
    }

    /** <p>ResultReceiver.send()で値が設定されるまで待って、値を返します。
     *
     * @param timeout         Timeout time[ms] or using Object.wait() if < 0.
     * @return null if the timeout ran out
     */
    public Integer getResultCode(long timeout) throws InterruptedException {
        synchronized (mLock) {
            while (mResultCode == null) {
                // A negative timeout loops on wait() until a code is set; any other value waits
                // once, up to timeout milliseconds (0 means no limit, per Object.wait), then
                // returns whatever is there, possibly null.
                if (timeout < 0) {
                    mLock.wait();
                } else {
                    mLock.wait(timeout);
                    break;
                }
            }
            return mResultCode;
        }
    }

    /** <p>ResultReceiver.send()で値が設定されるまで待って、値を返します。
     *
     * @param timeout         Timeout time[ms] or using Object.wait() if < 0.
     * @return
     */
    public Integer getResultCodeOrNull(long timeout) {
        try {
            return getResultCode(timeout);
        } catch (InterruptedException e) {
            // Interruption is reported as null, the same as a timeout that found no result.
            return null;
        }
    }

    /** <p>ResultReceiver.send()で値が設定されるまで無制限に待って、値を返します。
     *
     * @return
     */
    public Integer getResultCodeOrNull() {
        return getResultCodeOrNull(-1L);
    }

    public ResultReceiver getForSending() {
        // Parcel を経由して複製することで、送信側からはバインダー経由で
        // このインスタンスに結果が届くようにする
        final Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        final ResultReceiver result = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    protected void onReceiveResult(int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        synchronized (mLock) {
            // Stored before notifyAll, so woken waiters find the code set.
            mResultCode = resultCode;
            mLock.notifyAll();
        }
    }
}
