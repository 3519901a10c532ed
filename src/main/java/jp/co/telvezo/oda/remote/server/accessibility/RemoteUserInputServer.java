/*
 * User input endpoint for the accessibility interfaces that delivers pointer events as local
 * broadcasts inside the app instead of injecting them directly. Only receivers registered with the
 * same LocalBroadcastManager for that action get them. Key events, Ctrl+Alt+Del and clipboard text
 * are not delivered and always return false, and close always returns true.
 */
package jp.co.telvezo.oda.remote.server.accessibility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telvezo.oda.remote.accessibility.IRemoteUserInput;

public class RemoteUserInputServer extends IRemoteUserInput.Stub {
    private final String TAG = RemoteUserInputServer.class.getSimpleName();
    private LocalBroadcastManager mBroadcastManager;

    public RemoteUserInputServer(Context context) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (mBroadcastManager == null) {
            Log.e(TAG, "LocalBroadcastManager.getInstance() failed.");
        }
    }

    public boolean injectPointerEvent(MotionEvent event) throws RemoteException {
        // The MotionEvent is nested two levels deep: it is stored in a Bundle under one key, and
        // that Bundle becomes the intent extra under another key. A receiver must unwrap both
        // levels using the same two keys.
        Intent motionIntent = new Intent();
        motionIntent.setAction("OPTIMAL_ACCESSIBILITY_USERINPUT");

        Bundle pointerBundle = new Bundle();
        pointerBundle.putParcelable("OPTIMAL_INJECTION_POINTER_PARCELABLE", event);

        motionIntent.putExtra("OPTIMAL_INJECTION_POINTER", pointerBundle);
        return mBroadcastManager.sendBroadcast(motionIntent);
    }

    public boolean injectKey(KeyEvent event) throws RemoteException {
        return false;
    }

    public boolean injectCtrlAltDel() throws RemoteException {
        return false;
    }

    public boolean injectClipboardText(String text) throws RemoteException {
        return false;
    }

    public boolean close() throws RemoteException {
        return true;
    }
}
