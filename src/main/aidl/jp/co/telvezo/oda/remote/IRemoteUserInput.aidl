package jp.co.telvezo.oda.remote;

import android.view.KeyEvent;
import android.view.MotionEvent;

/** バインダー越しの入力注入。 */
interface IRemoteUserInput {
    boolean injectPointerEvent(in MotionEvent event);

    boolean injectKey(in KeyEvent event);

    boolean injectCtrlAltDel();

    boolean injectClipboardText(String text);

    boolean close();
}
