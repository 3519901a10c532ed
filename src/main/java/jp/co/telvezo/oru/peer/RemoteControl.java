package jp.co.telvezo.oru.peer;

import android.content.Context;
import android.util.Log;

import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.widget.IInputView;

/**
 * リモート操作。
 * オペレータの入力そのものは NativeRemoteTask.setOda に渡した IUserInput に届きます。
 */
public class RemoteControl {

    public interface ICallback {

        void onRemoteControlRequested(boolean needConfirm, boolean permitPermanently);

        void onRemoteControlCanceled();

        void onRemoteControlFinished();

    }

    private static final String TAG = RemoteControl.class.getSimpleName();

    private final ICallback mCallback;

    private final IInputView mInputView;

    private boolean mCursorSyncEnabled = false;

    private boolean mAcceptsPermanently = false;

    public RemoteControl(Context context, ICallback callback, IInputView inputView, IUserInput userInput, SysInfo.CallbackProtocolEncoding protocolEncoding) {
        mCallback = callback;
        mInputView = inputView;
    }

    /** オペレータのポインタ表示を開始します。 */
    public void startCursor() {
        mInputView.start();
    }

    /** オペレータのポインタ表示を停止します。 */
    public void stopCursor() {
        mInputView.stop();
    }

    /** @param enabled オペレータのポインタ位置を表示に反映するならtrue */
    public void setCursorSyncEnabled(boolean enabled) {
        mCursorSyncEnabled = enabled;
    }

    public void setAcceptsPermanently(boolean acceptsPermanently) {
        mAcceptsPermanently = acceptsPermanently;
    }

    public boolean getAcceptsPermanently() {
        return mAcceptsPermanently;
    }

    void onInitialized() {
        Log.v(TAG, "onInitialized");

        startCursor();
    }

    void onRequested(boolean needConfirm, boolean permitPermanently) {
        Log.v(TAG, String.format("onRequested(%b, %b)", needConfirm, permitPermanently));

        mCallback.onRemoteControlRequested(needConfirm, permitPermanently);
    }

    void onCanceled() {
        Log.v(TAG, "onCanceled");

        mCallback.onRemoteControlCanceled();
    }

    void onFinished() {
        Log.v(TAG, "onFinished");

        mCursorSyncEnabled = false;
        mCallback.onRemoteControlFinished();
    }

    void onCursorMoved(int x, int y) {
        if (mCursorSyncEnabled) {
            mInputView.show(0, x, y);
        }
    }

    void onClosed() {
        Log.v(TAG, "onClosed");

        stopCursor();
    }

}
