/*
 * Stand-in for a screen-capture android.media.projection.MediaProjection, as a
 * Robolectric shadow. Its virtual display mirrors the screen: every FRAME_MILLIS (on the main
 * looper, where views are drawn) it composes the device's windows, bottom to top, into a frame for
 * the surface it was given, the app's ImageReader's (ShadowImageReader). Frames with pixels need
 * Robolectric's native graphics (@GraphicsMode(NATIVE)); stop() ends it and tells the callbacks.
 */
package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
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
                if (!mStopped && (display == null || display.getToken() != null)
                        && ShadowImageReader.queue(surface, drawWindows(width, height))) {
                    main.postDelayed(this, FRAME_MILLIS);
                }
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

    /** A frame of every window where the window manager places it (gravity, x, y), scaled to the display. */
    private static Bitmap drawWindows(int width, int height) {
        Point screen = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(screen);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        canvas.scale(width / (float) screen.x, height / (float) screen.y);
        Rect display = new Rect(0, 0, screen.x, screen.y);
        Rect window = new Rect();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.getVisibility() == View.VISIBLE) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
                Gravity.apply(lp.gravity, view.getWidth(), view.getHeight(), display, lp.x, lp.y, window);
                int saved = canvas.save();
                canvas.translate(window.left, window.top);
                view.draw(canvas);
                canvas.restoreToCount(saved);
            }
        }
        return frame;
    }
}
