/*
 * Stand-in for the platform's input dispatcher behind InputManager.injectInputEvent:
 * Robolectric (API 34+) answers false without doing anything. As on a phone, injecting needs
 * android.permission.INJECT_EVENTS (else SecurityException), checked for the process that calls the
 * input service (this app's own); what would be dispatched is recorded.
 * Everything else stays Robolectric's ShadowInputManagerGlobal.
 */
package device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Process;
import android.view.InputEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowInputManagerGlobal;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowInputInjection extends ShadowInputManagerGlobal {
    /** The injected events, in order (copies). */
    public static final List<InputEvent> injected = new CopyOnWriteArrayList<>();

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
        if (RuntimeEnvironment.getApplication().checkPermission(Manifest.permission.INJECT_EVENTS,
                Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Injecting input events requires INJECT_EVENTS");
        }
        injected.add(event.copy());
        return true;
    }

    @Resetter
    public static void reset() {
        ShadowInputManagerGlobal.reset();
        injected.clear();
    }
}
