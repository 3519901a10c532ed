/*
 * Records strokes as line segments in a single Path and redraws the whole path onto the overlay
 * surface on a timer. press stores a start point, and move and release each add a segment from the
 * last point and then advance it. A self-rescheduling timer on the handler redraws only when
 * mUpdated is set, wiping the surface first after a reset. Start, stop, clear and close are posted
 * to the handler, while input updates the path on the caller's thread.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.View;

import jp.co.telvezo.android.view.floating.FloatingViewManager;

public class FloatingPaintViewPath extends FloatingPaintViewBase {
    public FloatingPaintViewPath(FloatingViewManager manager, Context context, Handler handler, int penColor, int penStrokeWidth, boolean antiAliasEnabled, long updateIntervalMillis) {
        super(manager, context, handler, penColor, penStrokeWidth, antiAliasEnabled, updateIntervalMillis);
        // STROKE style draws the path's segments as lines of the pen width instead of filling the
        // areas they enclose.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public FloatingPaintViewPath(FloatingViewManager manager, Context context, Handler handler) {
        this(manager, context, handler, PEN_COLOR_DEFAULT, PEN_STROKE_WIDTH_DEFAULT, ANTI_ALIAS_ENABLED_DEFAULT, UPDATE_INTERVAL_MILLIS_DEFAULT);
    }

    @Override
    protected boolean closeImpl() {
        return postAction(mCloseHandler);
    }

    @Override
    protected boolean startImpl() {
        return postAction(mStartHandler);
    }

    @Override
    protected boolean stopImpl() {
        return postAction(mStopHandler);
    }

    @Override
    protected boolean pressImpl(int x, int y) {
        // press adds nothing to the path by itself; a release at the same point then adds a
        // zero-length segment.
        mDrawing = true;

        mStartX = x;
        mStartY = y;

        return true;
    }

    @Override
    protected boolean moveImpl(int x, int y) {
        return drawLine(x, y);
    }

    @Override
    protected boolean releaseImpl(int x, int y) {
        // Without a preceding press, drawLine returns false and the drawing state is left as it
        // was.
        if (!drawLine(x, y)) {
            return false;
        }

        mDrawing = false;
        return true;
    }

    @Override
    protected boolean clearImpl() {
        return postAction(mClearHandler);
    }

    @Override
    protected boolean updateSurfaceViewImpl(Canvas canvas) {
        // Redraws the whole accumulated path on each update; since the path only grows, painting
        // over the old pixels gives the same image, and a reset path is preceded by a wipe through
        // mNeedsClear.
        canvas.drawPath(mPath, mPaint);
        return true;
    }

    private void resetPath() {
        mPath.reset();

        mUpdated = true;
        mNeedsClear = true;
    }

    private void stopInternal() {
        mSurfaceView.setVisibility(View.INVISIBLE);
        resetPath();
        removeAction(mOnTimerHandler);
    }

    /**
     * Each call adds a separate moveTo/lineTo segment; e.g. press (10,10), move (20,10), release
     * (20,30) gives the segments (10,10)-(20,10) and (20,10)-(20,30).
     */
    private boolean drawLine(int x, int y) {
        if (mDrawing) {
            mStopX = x;
            mStopY = y;

            mPath.moveTo(mStartX, mStartY);
            mPath.lineTo(mStopX, mStopY);

            mStartX = x;
            mStartY = y;

            mUpdated = true;
            return true;
        }

        return false;
    }

    private final Path mPath = new Path();

    private boolean mDrawing = false;
    private boolean mUpdated = false;
    private boolean mNeedsClear = false;

    private int mStartX = 0;
    private int mStartY = 0;
    private int mStopX = 0;
    private int mStopY = 0;

    private final Runnable mCloseHandler = new Runnable() {
        @Override
        public void run() {
            stopInternal();
            removeSurfaceView();
            // The path is reset again after the view is removed, so it ends empty.
            resetPath();
        }
    };

    private final Runnable mStartHandler = new Runnable() {
        @Override
        public void run() {
            mSurfaceView.setVisibility(View.VISIBLE);
            resetPath();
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
            // Reschedules itself every time, so it keeps running until stopInternal removes it.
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
            // The emptied path is drawn onto the surface on the next timer tick, after the wipe
            // requested through mNeedsClear.
            mSurfaceView.setVisibility(View.INVISIBLE);
            resetPath();
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    };
}
