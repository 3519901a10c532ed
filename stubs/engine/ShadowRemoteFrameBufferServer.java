/*
 * Stand-in for the native frame buffer of liboda_svc behind oda/remote/server/RemoteFrameBufferServer,
 * as a Robolectric shadow of its static natives. An object is the device's screen:
 * its monitor info is the default display's real size (32 bpp RGBA_8888), start() takes the scale
 * set before it, update() reports a frame while started (3, invalid, when not). The object is a Binder:
 * its shadow is a ShadowBinder, so that calls from another process reach it through transact.
 */
package engine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.WindowManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

import jp.co.telvezo.oda.remote.RemoteFrameBufferInfo;

@Implements(className = "jp.co.telvezo.oda.remote.server.RemoteFrameBufferServer", isInAndroidSdk = false)
public class ShadowRemoteFrameBufferServer extends ShadowBinder {
    private static final AtomicLong sNextId = new AtomicLong(1);
    /** object id -> {scale set, 1 while started} */
    private static final Map<Long, double[]> sObjects = new ConcurrentHashMap<>();

    @Implementation
    protected static long create(String libraryDir) {
        long id = sNextId.getAndIncrement();
        sObjects.put(id, new double[]{1.0, 0});
        return id;
    }

    @Implementation
    protected static int destroy(long id) {
        return sObjects.remove(id) != null ? 0 : 3;
    }

    @Implementation
    protected static int setScale(long id, double scale) {
        double[] o = sObjects.get(id);
        if (o == null || scale <= 0) {
            return 3;
        }
        o[0] = scale;
        return 0;
    }

    @Implementation
    protected static int getMonitorInfo(long id, int displayId, RemoteFrameBufferInfo info) {
        return fill(sObjects.get(id), info, 1.0);
    }

    @Implementation
    protected static int start(long id, int displayId, RemoteFrameBufferInfo info) {
        double[] o = sObjects.get(id);
        int ret = fill(o, info, o != null ? o[0] : 1.0);
        if (ret == 0) {
            o[1] = 1;
        }
        return ret;
    }

    @Implementation
    protected static int stop(long id) {
        double[] o = sObjects.get(id);
        if (o == null) {
            return 3;
        }
        o[1] = 0;
        return 0;
    }

    @Implementation
    protected static int update(long id) {
        double[] o = sObjects.get(id);
        return o != null && o[1] == 1 ? 0 : 3;
    }

    private static int fill(double[] o, RemoteFrameBufferInfo info, double scale) {
        if (o == null || info == null) {
            return 3;
        }
        Point size = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(size);
        info.width = (int) (size.x * scale);
        info.height = (int) (size.y * scale);
        info.bpp = 32;
        info.pixelFormat = PixelFormat.RGBA_8888;
        info.orientation = 0;
        info.stride = info.width * 4;
        info.size = info.stride * info.height;
        info.fd = null;
        info.bufferIsScaled = scale != 1.0;
        info.bufferIsRotated = false;
        return 0;
    }
}
