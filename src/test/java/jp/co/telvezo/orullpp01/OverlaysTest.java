package jp.co.telvezo.orullpp01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import device.ShadowImageReader;
import jp.co.telvezo.android.framebuffer.FrameBufferInfo;
import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;
import jp.co.telvezo.ore1.host.widget.IPointView;
import jp.co.telvezo.oru.service.IResolverView;
import jp.co.telvezo.oru.service.IResolverViewCallback;
import jp.co.telvezo.oru.service.ResolverViewParam;
import jp.co.telvezo.oru.webapi.ReserveResult;

/** The overlays the app floats over other apps, and the screen its frame buffer reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager wm = app.getSystemService(WindowManager.class);

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void receiptNumberOverlayShowsTheNumberAndHides() throws Exception {
        IResolverView view = IResolverView.Stub.asInterface(Robolectric
                .buildService(ReceiptNumberViewService.class).create().get().onBind(new Intent()));
        ResolverViewParam param = new ResolverViewParam(new ReserveResult("c00kie", "4711", "<html/>"), "user");
        IResolverViewCallback callback = new IResolverViewCallback.Stub() {
            public void onFailed() {}
            public void onRequiredProxyAuthetication() {}
            public void onSucceeded(String address, int port, boolean relay, String session) {}
            public void onUnresolvedProxyHost() {}
        };
        for (int i = 0; i < 2; i++) { // a fresh start after a failed wait (resume) shows the number again
            assertTrue(view.start(param, callback));
            idle(0);
            assertTrue(view.show());
            idle(0);
            assertEquals(1, windows().size());
            TextView number = windows().get(0).findViewById(R.id.receiptNum);
            assertEquals("[4711]", number.getText().toString());
            assertTrue(i == 0 ? view.resume() : view.hide()); // resume: ResolveActivity.onFailed
            idle(0);
            assertTrue(windows().isEmpty());
            assertTrue(view.stop()); // ends the resolve task's polling
            idle(0);
            CountDownLatch stopped = new CountDownLatch(1); // after the stop's AsyncTask
            AsyncTask.SERIAL_EXECUTOR.execute(stopped::countDown);
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
            idle(0);
        }
    }

    /** Draws every window, as the device does for a window with a surface (Robolectric gives none). */
    private void drawScreen() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (View window : windows().toArray(new View[0])) {
            window.draw(canvas);
        }
    }

    @Test
    public void pointerOverlayShowsEachFormAtThePointAndHides() {
        OruService service = Robolectric.buildService(OruService.class).create().get();
        IPointView pointer = service.createPointView(new FloatingViewManager(wm), new Handler(Looper.getMainLooper()));
        assertTrue(pointer.start());
        assertTrue(pointer.show(0, 100, 200));
        idle(100);
        drawScreen();
        View shown = windows().get(1);
        assertEquals(1f, shown.getAlpha(), 0);
        assertEquals(new Point(100, 200), at(shown));
        assertTrue(pointer.show(1, 150, 250));
        idle(100);
        drawScreen();
        assertFalse(windows().contains(shown));
        shown = windows().get(1);
        assertEquals(0.5f, shown.getAlpha(), 0);
        assertEquals(new Point(150, 250), at(shown));
        assertTrue(pointer.hide());
        idle(100);
        assertTrue(windows().isEmpty());
    }

    private static Point at(View window) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        return new Point(lp.x, lp.y);
    }

    @Test
    public void frameBufferReportsTheDisplaySize() {
        FrameBufferInfo info = new FrameBufferInfo();
        assertEquals(0, new OdaContextMediaProjection(app, new Intent(), new Handler(Looper.getMainLooper()), null)
                .create().getFrameBuffer().getMonitorInfo(0, info));
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        assertEquals(size, new Point(info.width, info.height));
    }

    /** Each ImageReader the frame buffer sets up is closed when a new consent replaces it and when it stops. */
    @Test
    public void frameBufferClosesItsReaders() {
        OdaContextMediaProjection oda = new OdaContextMediaProjection(app, new Intent(),
                new Handler(Looper.getMainLooper()), new MediaProjection.Callback() {});
        IFrameBuffer frameBuffer = oda.create().getFrameBuffer();
        int open = ShadowImageReader.openReaders();
        assertEquals(0, frameBuffer.start(0, new FrameBufferInfo()));
        assertEquals(open + 1, ShadowImageReader.openReaders());
        assertEquals(0, oda.updateMediaProjectionIntent(new Intent())); // same display size: set up again
        assertEquals(open + 1, ShadowImageReader.openReaders());
        assertEquals(0, frameBuffer.stop());
        assertEquals(open, ShadowImageReader.openReaders());
    }

    @Test
    public void floatingViewManagerAddsOnceAndIgnoresViewsItDidNotAdd() {
        FloatingViewManager manager = new FloatingViewManager(wm);
        View view = new View(app);
        FloatingViewParams params = new FloatingViewParams();
        manager.updateView(view, params);
        assertFalse(manager.removeView(view));
        assertFalse(manager.removeView(null));
        manager.addView(view, params);
        manager.addView(view, params);
        assertEquals(1, windows().size());
        params.setPosition(5, 7);
        manager.updateView(view, params);
        assertEquals(new Point(5, 7), at(view));
        assertTrue(manager.removeView(view));
        assertFalse(manager.viewIsAdded(view));
        assertTrue(windows().isEmpty());
    }
}
