package jp.co.telvezo.oru.peer;

import android.util.Log;

/**
 * 操作開始と中断の要求。
 */
public class Vaccine {

    public interface ICallback {

        void onVaccineRequested();

        void onVaccineInterrupted();

    }

    private static final String TAG = Vaccine.class.getSimpleName();

    private final ICallback mCallback;

    public Vaccine(ICallback callback) {
        mCallback = callback;
    }

    void onInitialized() {
        Log.v(TAG, "onInitialized");
    }

    void onRequested() {
        Log.v(TAG, "onRequested");

        mCallback.onVaccineRequested();
    }

    void onInterrupted() {
        Log.v(TAG, "onInterrupted");

        mCallback.onVaccineInterrupted();
    }

    void onClosed() {
        Log.v(TAG, "onClosed");
    }

}
