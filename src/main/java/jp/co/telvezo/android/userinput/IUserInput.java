package jp.co.telvezo.android.userinput;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 端末への入力を注入します。各メソッドは注入できれば true を返します。
 */
public interface IUserInput {
    boolean injectPointerEvent(MotionEvent event);

    boolean injectKey(KeyEvent event);

    boolean injectCtrlAltDel();

    boolean injectClipboardText(String text);
}
