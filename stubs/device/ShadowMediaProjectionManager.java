/*
 * Stand-in for the system's MediaProjection service behind android.media.projection.MediaProjectionManager,
 * as a Robolectric shadow. The person's consent to createScreenCaptureIntent() is
 * answered by the test or run as an activity result; with RESULT_OK and its data, getMediaProjection
 * gives a projection (ShadowMediaProjection) whose virtual display shows this device's windows.
 */
package device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        Context context = RuntimeEnvironment.getApplication();
        return new MediaProjection(context, null, context.getSystemService(DisplayManager.class));
    }
}
