/*
 * Stand-in for a screen-capture android.media.projection.MediaProjection (STANDINS.md 4), as a
 * Robolectric shadow. Its virtual display mirrors the screen: every FRAME_MILLIS (on the main
 * looper, where views are drawn) it draws the device's windows, bottom to top, into the surface it
 * was given, e.g. the app's ImageReader, which then has a frame. Frames with pixels need
 * Robolectric's native graphics (@GraphicsMode(NATIVE)); stop() ends it and tells the callbacks.
 */
package device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private static final long FRAME_MILLIS = 100;

    private final Map<MediaProjection.Callback, Handler> mCallbacks = new ConcurrentHashMap<>();
    private DisplayManager mDisplayManager;
    private volatile boolean mStopped = false;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        mDisplayManager = displayManager;
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }
        mCallbacks.put(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        if (callback != null) {
            mCallbacks.remove(callback);
        }
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = mDisplayManager.createVirtualDisplay(
                name, width, height, dpi, surface, flags, callback, handler);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mStopped || (display != null && display.getToken() == null) || !surface.isValid()) {
                    return;
                }
                drawWindows(surface, width, height);
                main.postDelayed(this, FRAME_MILLIS);
            }
        });
        return display;
    }

    @Implementation
    protected void stop() {
        mStopped = true;
        for (Map.Entry<MediaProjection.Callback, Handler> e : mCallbacks.entrySet()) {
            e.getValue().post(e.getKey()::onStop);
        }
    }

    /** Draws every window at its place on the screen, scaled to the display's size. */
    private static void drawWindows(Surface surface, int width, int height) {
        Point screen = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(screen);
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.BLACK);
            canvas.scale(width / (float) screen.x, height / (float) screen.y);
            int[] at = new int[2];
            for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.getLocationOnScreen(at);
                    int saved = canvas.save();
                    canvas.translate(at[0], at[1]);
                    view.draw(canvas);
                    canvas.restoreToCount(saved);
                }
            }
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }
}
