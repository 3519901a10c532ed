/*
 * Binder-side user input endpoint that forwards pointer events, key events, the Ctrl+Alt+Del
 * sequence and clipboard text to one UserInput instance and returns its boolean result unchanged.
 * close holds no resources and always returns true. The injection methods keep working after
 * close, since none of them checks a closed state.
 */
package jp.co.telvezo.oda.remote.server;

import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.oda.remote.IRemoteUserInput;
import jp.co.telvezo.oda.system.UserInput;

public class RemoteUserInputServer extends IRemoteUserInput.Stub {

    /**
     * Created once in the constructor and shared by every injection call on this instance.
     */
    private final IUserInput mUserInput;

    public RemoteUserInputServer() {
        mUserInput = new UserInput();
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.telvezo.oda.remote.IRemoteUserInput#injectPointerEvent(android.view.
     * MotionEvent)
     */
    @Override
    public boolean injectPointerEvent(final MotionEvent event) throws RemoteException {
        return mUserInput.injectPointerEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteUserInput#injectKey(android.view.
     * KeyEvent)
     */
    @Override
    public boolean injectKey(final KeyEvent event) throws RemoteException {
        return mUserInput.injectKey(event);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteUserInput#injectCtrlAltDel()
     */
    @Override
    public boolean injectCtrlAltDel() throws RemoteException {
        return mUserInput.injectCtrlAltDel();
    }

    @Override
    public boolean injectClipboardText(String text) throws RemoteException {
        // The clipboard text is handed over exactly as received from the remote caller.
        return mUserInput.injectClipboardText(text);
    }

    /*
     * (non-Javadoc)
     * @see jp.co.telvezo.oda.remote.IRemoteUserInput#close()
     */
    @Override
    public boolean close() throws RemoteException {
        return true;
    }

}
