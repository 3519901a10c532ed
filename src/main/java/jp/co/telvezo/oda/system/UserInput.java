package jp.co.telvezo.oda.system;

import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telvezo.android.userinput.IUserInput;

/**
 * 端末全体への入力注入: プラットフォームの InputManager.injectInputEvent (非公開 API) を使います。
 * android.permission.INJECT_EVENTS が必要です。
 */
public class UserInput implements IUserInput {
    private static final String TAG = UserInput.class.getSimpleName();
    /** InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH */
    private static final int INJECT_MODE_WAIT_FOR_FINISH = 2;

    @Override
    public boolean injectPointerEvent(final MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        }
        return inject(event);
    }

    @Override
    public boolean injectKey(final KeyEvent event) {
        return inject(event);
    }

    /** Android に Ctrl+Alt+Del はありません。 */
    @Override
    public boolean injectCtrlAltDel() {
        return false;
    }

    /** テキストを仮想キーボードのキー入力として打ちます。 */
    @Override
    public boolean injectClipboardText(final String text) {
        final KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        if (events == null) {
            return false;
        }
        for (final KeyEvent event : events) {
            if (!inject(event)) {
                return false;
            }
        }
        return true;
    }

    private boolean inject(final InputEvent event) {
        try {
            final Object inputManager = InputManager.class.getMethod("getInstance").invoke(null);
            return (Boolean) InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class)
                    .invoke(inputManager, event, INJECT_MODE_WAIT_FOR_FINISH);
        } catch (final Exception e) {
            // 権限がなければ SecurityException が InvocationTargetException に包まれて来ます。
            Log.w(TAG, "injectInputEvent() failed.", e);
            return false;
        }
    }
}
