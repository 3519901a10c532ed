/*
 * Stand-in for the buffer queue behind android.media.ImageReader (the device's graphics stack), as a
 * Robolectric shadow: on SDK 35 Robolectric's own ImageReader surface has no buffer
 * (its canvas is 0x0 and acquiring never runs out of images). Here the reader's surface receives the
 * frames a virtual display (ShadowMediaProjection) composes; the latest one is handed out as an
 * RGBA_8888 Image and the reader's listener is told, as the platform does.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ImageReader.class)
public class ShadowImageReader {
    private static final Map<Surface, ShadowImageReader> sReaders = new ConcurrentHashMap<>();

    @RealObject
    private ImageReader mReader;
    private final Surface mSurface = new Surface();
    private ImageReader.OnImageAvailableListener mListener;
    private Handler mHandler;
    private Bitmap mFrame;

    @Implementation
    protected Surface getSurface() {
        sReaders.put(mSurface, this);
        return mSurface;
    }

    @Implementation
    protected synchronized void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener,
                                                            Handler handler) {
        Looper looper = handler != null ? handler.getLooper() : Looper.myLooper();
        if (listener != null && looper == null) {
            throw new IllegalArgumentException("handler is null but the current thread is not a looper");
        }
        mListener = listener;
        mHandler = listener == null ? null : new Handler(looper);
    }

    @Implementation
    protected synchronized Image acquireLatestImage() {
        Bitmap frame = mFrame;
        mFrame = null;
        return frame == null ? null : new Frame(frame);
    }

    @Implementation
    protected synchronized void close() {
        sReaders.remove(mSurface);
        mListener = null;
        mFrame = null;
    }

    /** How many readers have handed out their surface and are not closed. */
    public static int openReaders() {
        return sReaders.size();
    }

    /** A frame queued to surface; false when no open reader consumes it. */
    static boolean queue(Surface surface, Bitmap frame) {
        ShadowImageReader reader = sReaders.get(surface);
        if (reader == null) {
            return false;
        }
        synchronized (reader) {
            reader.mFrame = frame;
            ImageReader.OnImageAvailableListener listener = reader.mListener;
            if (listener != null) {
                reader.mHandler.post(() -> listener.onImageAvailable(reader.mReader));
            }
        }
        return true;
    }

    /** One RGBA_8888 image of a frame. */
    private static final class Frame extends Image {
        private final int mWidth, mHeight;
        private final long mTimestamp = SystemClock.elapsedRealtimeNanos();
        private final Plane[] mPlanes;

        Frame(Bitmap frame) {
            mWidth = frame.getWidth();
            mHeight = frame.getHeight();
            final int rowStride = frame.getRowBytes();
            final ByteBuffer pixels = ByteBuffer.allocateDirect(rowStride * mHeight);
            frame.copyPixelsToBuffer(pixels);
            pixels.rewind();
            mPlanes = new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return mPlanes.clone();
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
