/*
 * Stand-in for the phone going down on PowerManager.reboot(). Robolectric's own shadow records the
 * reason and returns; on a phone the call does not return (the system shuts down and the process with
 * it). This one records the reason as Robolectric's does, then holds the calling thread for good, so
 * that nothing more of the old process runs on it. Tests of the reboot path take it with
 * @Config(shadows = ShadowRebootingPowerManager.class); the rest of PowerManager is Robolectric's.
 */
package device;

import android.os.PowerManager;

import java.util.concurrent.locks.LockSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

@Implements(PowerManager.class)
public class ShadowRebootingPowerManager extends ShadowPowerManager {
    @Implementation
    @Override
    protected void reboot(String reason) {
        super.reboot(reason);
        while (true) {
            LockSupport.park(this);
        }
    }
}
