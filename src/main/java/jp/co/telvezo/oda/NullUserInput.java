package jp.co.telvezo.oda;

import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telvezo.android.userinput.IUserInput;

/**
 * 入力を注入できない場合の IUserInput。
 */
public class NullUserInput implements IUserInput {
    @Override
    public boolean injectPointerEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean injectKey(KeyEvent event) {
        return false;
    }

    @Override
    public boolean injectCtrlAltDel() {
        return false;
    }

    @Override
    public boolean injectClipboardText(String text) {
        return false;
    }
}
