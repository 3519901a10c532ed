/*
 * Draws strokes into an offscreen square bitmap as input arrives and periodically copies that
 * bitmap onto the overlay surface. press, move and release paint onto the bitmap right away on the
 * caller's thread and set mUpdated. A self-rescheduling timer on the handler redraws the surface
 * only when mUpdated is set, wiping it first when mNeedsClear is set. Start, stop, clear and close
 * are posted to the handler, so visibility changes, bitmap clearing and timer control run there
 * and share the flags and bitmap with the input methods.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.android.view.floating.FloatingViewManager;

public class FloatingPaintViewBitmapCanvas extends FloatingPaintViewBase {
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;

    /**
     * Kept here because the base class's copy is private; it is used to read the display size.
     */
    private final FloatingViewManager mManager;

    public FloatingPaintViewBitmapCanvas(FloatingViewManager manager, Context context, Handler handler, int penColor, int penStrokeWidth, boolean antiAliasEnabled, long updateIntervalMillis) {
        super(manager, context, handler, penColor, penStrokeWidth, antiAliasEnabled, updateIntervalMillis);
        mManager = manager;
    }

    public FloatingPaintViewBitmapCanvas(FloatingViewManager manager, Context context, Handler handler) {
        this(manager, context, handler, PEN_COLOR_DEFAULT, PEN_STROKE_WIDTH_DEFAULT, ANTI_ALIAS_ENABLED_DEFAULT, UPDATE_INTERVAL_MILLIS_DEFAULT);
    }

    @Override
    protected boolean closeImpl() {
        return postAction(mCloseHandler);
    }

    @Override
    protected boolean startImpl() {
        // The bitmap is created on the first start and reused across stop and start. Its side is
        // the longer display dimension, so a 1080x1920 display gives a 1920x1920 bitmap that
        // covers the screen in either orientation, at 2 bytes per pixel for ARGB_4444.
        if (mBitmap == null) {
            final DisplayUtility displayUtility = new DisplayUtility();
            final Point size = displayUtility.getRealSize(mManager.getWindowManager().getDefaultDisplay());
            final int bitmapSize = Math.max(size.x, size.y);

            mBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_4444);
            mCanvas = new Canvas(mBitmap);
        }

        return postAction(mStartHandler);
    }

    @Override
    protected boolean stopImpl() {
        return postAction(mStopHandler);
    }

    @Override
    protected boolean pressImpl(int x, int y) {
        final Canvas canvas = mCanvas;
        // Before the first start the canvas is null, so the point is not drawn, but the position
        // is still recorded as the start of the next segment.
        if (canvas != null) {
            canvas.drawPoint(x, y, mPaint);
        }

        mPrevX = x;
        mPrevY = y;
        mUpdated = true;

        return true;
    }

    @Override
    protected boolean moveImpl(int x, int y) {
        final Canvas canvas = mCanvas;
        if (canvas != null) {
            // Joins the previous point to this one, so consecutive moves form a connected
            // polyline.
            canvas.drawLine(mPrevX, mPrevY, x, y, mPaint);
        }

        mPrevX = x;
        mPrevY = y;
        mUpdated = true;

        return true;
    }

    @Override
    protected boolean releaseImpl(int x, int y) {
        final Canvas canvas = mCanvas;
        if (canvas != null) {
            canvas.drawLine(mPrevX, mPrevY, x, y, mPaint);
        }

        mPrevX = x;
        mPrevY = y;
        mUpdated = true;

        return true;
    }

    @Override
    protected boolean clearImpl() {
        return postAction(mClearHandler);
    }

    @Override
    protected boolean updateSurfaceViewImpl(Canvas canvas) {
        final Bitmap bitmap = mBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        return true;
    }

    /**
     * Erasing the bitmap alone is not enough, because copying a transparent bitmap onto the
     * surface does not remove old pixels; mNeedsClear makes the next timer tick wipe the surface
     * too.
     */
    private void clearBitmap() {
        final Canvas canvas = mCanvas;
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        mUpdated = true;
        mNeedsClear = true;
    }

    /**
     * Hides the view, erases the strokes and cancels the timer, but keeps the bitmap so a later
     * start can reuse it.
     */
    private void stopInternal() {
        mSurfaceView.setVisibility(View.INVISIBLE);
        clearBitmap();
        removeAction(mOnTimerHandler);
    }

    private boolean mUpdated = false;
    private boolean mNeedsClear = false;
    private int mPrevX = 0;
    private int mPrevY = 0;

    private final Runnable mCloseHandler = new Runnable() {
        @Override
        public void run() {
            stopInternal();
            removeSurfaceView();

            if (mBitmap != null) {
                // Frees the bitmap's pixel memory once the view is removed; nulling the field
                // keeps updateSurfaceViewImpl from drawing a recycled bitmap.
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    };

    private final Runnable mStartHandler = new Runnable() {
        @Override
        public void run() {
            mSurfaceView.setVisibility(View.VISIBLE);
            clearBitmap();
            // The first redraw happens one interval after the view becomes visible.
            postActionDelayed(mOnTimerHandler, mUpdateIntervalMillis);
        }
    };

    // Redraws the surface when something changed, then reschedules itself.
    private final Runnable mOnTimerHandler = new Runnable() {
        @Override
        public void run() {
            if (mUpdated) {
                invalidateSurfaceView(mNeedsClear);
                mNeedsClear = false;
                mUpdated = false;
            }
            // Reschedules itself every time, so it keeps running until stopInternal removes it;
            // with the default of 1 ms it is posted again about every millisecond.
            postActionDelayed(mOnTimerHandler, mUpdateIntervalMillis);
        }
    };

    private final Runnable mStopHandler = new Runnable() {
        @Override
        public void run() {
            stopInternal();
        }
    };

    private final Runnable mClearHandler = new Runnable() {
        @Override
        public void run() {
            // The surface itself is wiped on the next timer tick, through the mNeedsClear flag set
            // by clearBitmap.
            mSurfaceView.setVisibility(View.INVISIBLE);
            clearBitmap();
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    };
}
