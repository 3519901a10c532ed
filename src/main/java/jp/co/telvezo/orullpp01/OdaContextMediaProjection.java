/*
 * Captures the default display through a MediaProjection into an ImageReader-backed virtual
 * display, copies each frame into a Bitmap, and hands that bitmap out as the frame buffer of a
 * session whose user input and power manager are null implementations. One MediaProjection is
 * shared by all instances through static fields under a static lock: it is reused while the
 * permission intent is the same object, and stopped and replaced when a different intent arrives.
 * init() and terminate() clear or stop that shared projection. Frame readiness runs as a small
 * state machine, with update() asking for a frame, the image listener filling the bitmap, and the
 * next update() reporting it once.
 */
package jp.co.telvezo.orullpp01;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.nio.ByteBuffer;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.android.framebuffer.FrameBufferInfo;
import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.framebuffer.IFrameBufferFromBitmap;
import jp.co.telvezo.android.userinput.IUserInput;
import jp.co.telvezo.graphics.BitmapUtils;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.IOdaSession;
import jp.co.telvezo.oda.IPowerManager;
import jp.co.telvezo.oda.NullPowerManager;
import jp.co.telvezo.oda.NullUserInput;

/**
 * Each instance owns at most one frame buffer, built on the first create() call and kept for later
 * sessions, so stopMediaProjection and updateMediaProjectionIntent dereference it and need
 * create() to have run first.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OdaContextMediaProjection implements IOdaContext{
    private final static String TAG = OdaContextMediaProjection.class.getSimpleName();

    private final Context mContext;
    private Intent mMediaProjectionIntent;
    private final Handler mHandler;
    private final MediaProjection.Callback mMediaProjectionCallback;
    private MediaProjectionFrameBuffer mFrameBuffer;

    /**
     * The intent that produced sMediaProjection; setupFrameBuffer compares it by reference, so an
     * equal but distinct Intent object counts as a new grant.
     */
    private static Intent sMediaProjectionIntentPrev;
    /**
     * Shared by every instance and frame buffer; read and written only inside sMediaProjectionLock
     * blocks.
     */
    private static MediaProjection sMediaProjection;
    private static final Object sMediaProjectionLock = new Object();


    /**
     * Only context is checked; the intent, handler and callback may be null and are passed
     * unchanged to the frame buffer that create() builds later.
     */
    public OdaContextMediaProjection(Context context, Intent mediaProjectionIntent,
                                     Handler handler, MediaProjection.Callback callback) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }

        mContext = context;
        mMediaProjectionIntent = mediaProjectionIntent;
        mHandler = handler;
        mMediaProjectionCallback = callback;
        mFrameBuffer = null;
    }

    @Override
    public IOdaSession create() {
        // The frame buffer takes the intent held at this moment; later create() calls return new
        // sessions around the same frame buffer.
        if (mFrameBuffer == null) {
            mFrameBuffer = new MediaProjectionFrameBuffer(
                    mContext, mHandler, mMediaProjectionIntent, mMediaProjectionCallback);
        }

        return new IOdaSession() {
            @Override
            public IFrameBuffer getFrameBuffer() {
                return mFrameBuffer;
            }

            @Override
            public IUserInput getUserInput() {
                return new NullUserInput();
            }

            @Override
            public IPowerManager getPowerManager() {
                return new NullPowerManager();
            }

            // Closing a session releases nothing; capture resources are released through the frame
            // buffer's stop().
            @Override
            public void close() {
            }
        };
    }

    @Override
    public boolean isAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Forgets the shared projection without stopping it, whereas terminate() stops it before
     * clearing.
     */
    public static void init() {
        synchronized (sMediaProjectionLock) {
            sMediaProjection = null;
            sMediaProjectionIntentPrev = null;
        }
    }

    public static void terminate() {
        synchronized (sMediaProjectionLock) {
            if (sMediaProjection != null) {
                sMediaProjection.stop();
                sMediaProjection = null;
            }
            sMediaProjectionIntentPrev = null;
        }
    }

    /**
     * Only sets a flag, so that update() answers a display size change with 3 instead of 7; the
     * projection and reader stay as they are.
     */
    public void stopMediaProjection() {
        mFrameBuffer.stopMediaProjection();
    }

    /**
     * Returns -1 for a null intent without storing it; otherwise stores it and returns the frame
     * buffer's result, 0 when capture was rebuilt in place, 7 when a restart is needed, or -1 when
     * setup failed.
     */
    public int updateMediaProjectionIntent(Intent intent) {
        final int RET_FAIL = -1;

        int ret = RET_FAIL;

        if (intent == null) {
            Log.e(TAG, "MediaProjection intent is null.");
            return ret;
        }

        mMediaProjectionIntent = intent;
        ret = mFrameBuffer.updateMediaProjectionIntent(intent);

        return ret;
    }

    /**
     * Capture states shared by update(), isDirty() and the image listener, always read and written
     * under the frame buffer's mLock.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CAPTURING = 1;
    private static final int STATE_CAPTURED = 2;

    /**
     * mLock guards mState, mBitmap, mMediaProjectionStopped and the projection, reader and display
     * fields, because onImageAvailable runs on mHandler's thread while the other methods run on
     * the caller's.
     */
    private class MediaProjectionFrameBuffer implements IFrameBufferFromBitmap,
                                                        ImageReader.OnImageAvailableListener {
        private final Object mLock = new Object();
        private boolean mMediaProjectionStopped = false;
        private final Handler mHandler;
        private Intent mMediaProjectionIntent;
        /**
         * Display size recorded by the last successful start(); update() and
         * updateMediaProjectionIntent compare a fresh reading in mInfoTmp against it.
         */
        private final FrameBufferInfo mInfoOnStart = new FrameBufferInfo();
        private final FrameBufferInfo mInfoTmp = new FrameBufferInfo();
        /**
         * Applied only at the next start(), for example a 1080x1920 display at 0.5 gives a 540x960
         * bitmap and virtual display.
         */
        private double mScale = 1.0;
        private Bitmap mBitmap = null;
        private final MediaProjectionManager mMediaProjectionManager;
        private MediaProjection mMediaProjection = null;
        private MediaProjection.Callback mMediaProjectionCallback = null;
        private ImageReader mImageReader = null;
        private VirtualDisplay mVirtualDisplay = null;
        private final WindowManager mWindowManager;
        private final DisplayUtility mDisplayUtility;
        private int mState = STATE_IDLE;

        public MediaProjectionFrameBuffer(Context context, Handler handler,
                                          Intent mediaProjectionIntent,
                                          MediaProjection.Callback callback) {
            mHandler = handler;
            mMediaProjectionIntent = mediaProjectionIntent;
            mMediaProjectionManager =
                (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mMediaProjectionCallback = callback;
            mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            mDisplayUtility = new DisplayUtility();
        }

        @Override
        public int connect() {
            final int RET_SUCCESS = 0;

            return RET_SUCCESS;
        }

        @Override
        public int setScale(double scale) {
            final int RET_SUCCESS = 0;

            mScale = scale;

            return RET_SUCCESS;
        }

        /**
         * The index is ignored; every index reports the default display.
         */
        @Override
        public int getMonitorInfo(int index, FrameBufferInfo mi) {
            final int RET_SUCCESS = 0;

            getMonitorInfo(mi);

            return RET_SUCCESS;
        }

        /**
         * Creates the bitmap, then the projection pipeline at the same scaled size; on success it
         * records the unscaled display info and resets to idle, on failure it recycles the new
         * bitmap and returns -1.
         */
        @Override
        public int start(int index, FrameBufferInfo mi) {
            final int RET_FAIL = -1;
            final int RET_SUCCESS = 0;

            int ret = RET_FAIL;

            getMonitorInfo(mi);

            // The int cast truncates, for example 1080 * 0.33 = 356.4 gives 356 pixels.
            int width = (int)(mi.width * mScale);
            int height = (int)(mi.height * mScale);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            ret = setupFrameBuffer(width, height);

            if (ret == RET_SUCCESS) {
                synchronized (mLock) {
                    // Stores the unscaled size, since update() compares it against the unscaled
                    // real display size.
                    mInfoOnStart.copy(mi);
                    mBitmap = bitmap;
                    mState = STATE_IDLE;
                }
            } else if (ret == RET_FAIL) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            return ret;
        }

        /**
         * Releases the display, reader and bitmap, but only unregisters this callback from the
         * projection, so the shared projection keeps running for reuse until terminate() or a
         * failed setup stops it.
         */
        @Override
        public int stop() {
            final int RET_SUCCESS = 0;

            synchronized (mLock) {
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }
                if (mImageReader != null) {
                    mImageReader.close();
                    mImageReader = null;
                }
                if ((mMediaProjection != null) && (mMediaProjectionCallback != null)) {
                    mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                }
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }

            return RET_SUCCESS;
        }

        @Override
        public int shutdown() {
            final int RET_SUCCESS = 0;

            return RET_SUCCESS;
        }

        /**
         * A display size change, for example a rotation from 1080x1920 to 1920x1080, returns 7 so
         * the caller restarts at the new size, or 3 once stopMediaProjection has been called.
         */
        @Override
        public int update() {
            final int RET_SUCCESS = 0;
            final int RET_INVALID_ARGUMENT = 3;
            final int RET_NEED_RESTART = 7;
            final int RET_UPDATE_NO_CHANGE = 6;

            getMonitorInfo(mInfoTmp);

            if ((mInfoTmp.width != mInfoOnStart.width) ||
                    (mInfoTmp.height != mInfoOnStart.height)) {
                if (mMediaProjectionStopped) {
                    return RET_INVALID_ARGUMENT;
                }
                return RET_NEED_RESTART;
            }

            // Idle -> capturing on request; a captured frame is reported once and reset to idle.
            synchronized (mLock) {
                switch (mState) {
                // Any unknown state is handled like capturing, reporting no change.
                default:
                case STATE_CAPTURING:
                    return RET_UPDATE_NO_CHANGE;

                case STATE_CAPTURED:
                    // Trace: idle update sets capturing and returns 6, a frame sets captured, the
                    // next update returns 0 and goes back to idle, and the update after that asks
                    // for a new frame.
                    mState = STATE_IDLE;
                    return RET_SUCCESS;

                case STATE_IDLE:
                    mState = STATE_CAPTURING;
                    return RET_UPDATE_NO_CHANGE;
                }
            }
        }

        @Override
        public Bitmap getBitmap() {
            Bitmap bitmap;

            synchronized (mLock) {
                bitmap = mBitmap;
            }

            return bitmap;
        }

        @Override
        public boolean isDirty() {
            boolean ret = false;

            synchronized (mLock) {
                ret = (mState == STATE_CAPTURED);
            }

            return ret;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            synchronized (mLock) {
                onImageAvailableLocked(imageReader);
            }
        }

        /**
         * Reports the default display's real size in pixels with fixed values for the other
         * fields: 32 bpp, no stride, size -1, no file descriptor, not scaled or rotated.
         */
        private void getMonitorInfo(FrameBufferInfo mi) {
            Point displaySize = mDisplayUtility.getRealSize(mWindowManager.getDefaultDisplay());
            mi.width = displaySize.x;
            mi.height = displaySize.y;

            mi.bpp = 32;
            mi.pixelFormat = 14;
            mi.orientation = 0;
            mi.stride = 0;
            mi.size = -1;
            mi.fd = null;

            mi.bufferIsScaled = false;
            mi.bufferIsRotated = false;
        }

        public void stopMediaProjection() {
            synchronized (mLock) {
                mMediaProjectionStopped = true;
            }
        }

        /**
         * If the display size changed since start(), or start() never succeeded, it only stores
         * the intent, clears the stopped flag and returns 7; otherwise it tears down the reader
         * and display and rebuilds them in place with the new intent.
         */
        public int updateMediaProjectionIntent(Intent intent) {
            final int RET_SUCCESS = 0;
            final int RET_NEED_RESTART = 7;

            int ret = RET_SUCCESS;

            getMonitorInfo(mInfoTmp);
            ret = ((mInfoTmp.width != mInfoOnStart.width) ||
                    (mInfoTmp.height != mInfoOnStart.height)) ?
                                        RET_NEED_RESTART : RET_SUCCESS;

            if ((ret != RET_SUCCESS) || (mBitmap == null)) {
                synchronized (mLock) {
                    mMediaProjectionIntent = intent;
                    mMediaProjectionStopped = false;
                }
                return RET_NEED_RESTART;
            }

            synchronized (mLock) {
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }
                if (mImageReader != null) {
                    mImageReader.close();
                    mImageReader = null;
                }
                if ((mMediaProjection != null) && (mMediaProjectionCallback != null)) {
                    mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                }

                mMediaProjectionIntent = intent;
            }

            // The bitmap already holds the scaled size, so the rebuild keeps that size and a
            // setScale() made after start() has no effect here.
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            ret = setupFrameBuffer(width, height);

            // The stopped flag is cleared only when the rebuild succeeds; on -1 it stays as it
            // was.
            if (ret == RET_SUCCESS) {
                synchronized (mLock) {
                    mState = STATE_IDLE;
                    mMediaProjectionStopped = false;
                }
            }

            return ret;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private int setupFrameBuffer(int width, int height) {
            final int RET_FAIL = -1;
            final int RET_SUCCESS = 0;

            int ret = RET_FAIL;

            MediaProjection mediaProjection = null;
            ImageReader imageReader = null;
            VirtualDisplay virtualDisplay = null;
            // Takes the shared projection first; the block below may stop it and replace it.
            synchronized (sMediaProjectionLock) {
                mediaProjection = sMediaProjection;
            }

            try {
                // The shared projection is reused only while it belongs to the same intent.
                synchronized (sMediaProjectionLock) {
                    // A missing or different intent object stops the old shared projection, so a
                    // projection is never reused under a grant other than the one that created it.
                    if ((sMediaProjectionIntentPrev == null) ||
                            (mMediaProjectionIntent != sMediaProjectionIntentPrev)) {
                        if (mediaProjection != null) {
                            mediaProjection.stop();
                            mediaProjection = null;
                        }
                        sMediaProjectionIntentPrev = mMediaProjectionIntent;
                    }
                    if (mediaProjection == null) {
                        // Passes RESULT_OK with the stored intent; a null return is thrown as an
                        // exception so the catch block below handles it.
                        mediaProjection = getMediaProjection();
                        if (mediaProjection == null) {
                           throw new RuntimeException("getMediaProjection() failed.");
                        }
                        sMediaProjection = mediaProjection;
                    }
                    // Registered on each setup; stop() and updateMediaProjectionIntent unregister
                    // it before the next registration.
                    mediaProjection.registerCallback(mMediaProjectionCallback, mHandler);
                }

                // acquireLatestImage drops older frames, which only differs from acquireNextImage
                // when the reader holds at least two images.
                int maxImages = 2;
                imageReader = createImageReader(width, height, maxImages);
                imageReader.setOnImageAvailableListener(this, mHandler);

                virtualDisplay = createVirtualDisplay(mediaProjection, imageReader);

                // Publishing under mLock means the listener accepts frames only from this new
                // reader from now on.
                synchronized (mLock) {
                    mMediaProjection = mediaProjection;
                    mImageReader = imageReader;
                    mVirtualDisplay = virtualDisplay;
                }

                ret = RET_SUCCESS;
            } catch (Exception ex) {
                ex.printStackTrace();

                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
                if (mediaProjection != null) {
                    mediaProjection.stop();
                    mediaProjection = null;
                    synchronized (sMediaProjectionLock) {
                        sMediaProjection = null;
                    }
                }
            }

            return ret;
        }

        private MediaProjection getMediaProjection() {
            return mMediaProjectionManager.getMediaProjection(
                Activity.RESULT_OK, mMediaProjectionIntent);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private ImageReader createImageReader(int width, int height, int maxImages) {
            return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, maxImages);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private VirtualDisplay createVirtualDisplay(MediaProjection mediaProjection,
                                                ImageReader imageReader) {
            return mediaProjection.createVirtualDisplay(
                OdaContextMediaProjection.class.getSimpleName(), imageReader.getWidth(),
                imageReader.getHeight(), DisplayMetrics.DENSITY_MEDIUM, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void onImageAvailableLocked(ImageReader imageReader) {
            if (imageReader == null) {
                Log.e(TAG, "imageReader is null.");
                return;
            }

            // Frames from a reader already closed by stop() or replaced by
            // updateMediaProjectionIntent are dropped.
            ImageReader expect = mImageReader;
            if (expect == null) {
                Log.w(TAG, "mImageReader is null.");
                return;
            }
            if (imageReader != expect) {
                Log.w(TAG, "imageReader is not expected one. skip this image.");
                return;
            }

            // Returns null when no new image is queued, for example when an earlier callback
            // already took it.
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            }

            try {
                // The finally block still closes the image, so the reader's buffers are freed even
                // while no bitmap exists.
                if (mBitmap == null) {
                    Log.d(TAG, "mBitmap is null...");
                    return;
                }

                // RGBA_8888 images have a single plane holding all four channels.
                Image.Plane[] planes = image.getPlanes();
                Image.Plane plane = planes[0];

                ByteBuffer buffer = plane.getBuffer();
                // The row stride is passed because rows can be padded past width times 4 bytes.
                buffer.rewind();
                BitmapUtils.copyPixelsToBitmap(mBitmap, buffer, plane.getRowStride());

                // Set even from idle, so a frame that arrives without a request is still reported
                // by the next update().
                mState = STATE_CAPTURED;
            } finally {
                // Without closing, both of the reader's two images would stay held and no further
                // frames could be acquired.
                image.close();
            }
        }
    }
}
