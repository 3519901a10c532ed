package jp.co.telvezo.oru.peer;

import android.util.Log;

public class Escalation {
    public interface ICallback {
        void onEscalationStartRequested(EscalationRequest escalationRequest, Object param);

        void onEscalationAbortRequested(Object param);
    }

    private static final String TAG = Escalation.class.getSimpleName();

    private final ICallback mCallback;

    private final Object mParam;

    public Escalation(ICallback callback, Object paramObj) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }

        mCallback = callback;
        mParam = paramObj;
    }

    void onInitialized() {
        // NOP
    }

    void onStartRequested(final String body) {
        try {
            final EscalationRequest request = EscalationRequest.Parse(body);
            mCallback.onEscalationStartRequested(request, mParam);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.toString());
        }
    }

    void onAbortRequested() {
        mCallback.onEscalationAbortRequested(mParam);
    }

    void onClosed() {
        // NOP
    }
}
