/*
 * Wraps a Dialog with a flag that records whether it ought to be visible, so it can be taken down
 * on pause and brought back on resume. show() and hide() set and clear the flag. pause() and
 * resume() act on the flag without changing it, and dismiss() closes the dialog but leaves the
 * flag as it was.
 */
package jp.co.telvezo.oru.util;

import android.app.Dialog;

/**
 * 中断可能なダイアログ。
 *
 */
public class SuspendableDialog {
    private final Dialog mDialog;
    private boolean mHasShowRequested = false;

    /**
     * 指定されたdialogでインスタンスを生成する。
     *
     * @param dialog 中断可能にするダイアログ
     */
    public SuspendableDialog(Dialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException("dialog must be not null.");
        }

        mDialog = dialog;
    }

    /**
     * ダイアログの表示を要求する。
     * 
     * ダイアログ表示フラグをオンにし、dontShowがfalseならすぐにダイアログを表示する。
     * 
     * @param dontShow trueならフラグのみ立て、表示はresume()まで行わない。
     */
    public void show(boolean dontShow) {
        mHasShowRequested = true;
        if (dontShow == false) {
            mDialog.show();
        }
    }

    public void hide() {
        mHasShowRequested = false;
        mDialog.dismiss();
    }

    public void pause() {
        if (mHasShowRequested == true) {
            mDialog.dismiss();
        }
    }

    public void resume() {
        if (mHasShowRequested) {
            mDialog.show();
        }
        else {
            mDialog.dismiss();
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
