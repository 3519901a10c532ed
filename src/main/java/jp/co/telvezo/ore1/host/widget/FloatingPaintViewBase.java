/*
 * Provides a full-screen transparent SurfaceView overlay, added through the floating view manager,
 * plus the lifecycle and pen-state gating shared by concrete drawing strategies. Each public call
 * first checks the closed flag, and move also checks the pen-down flag, before handing off to an
 * abstract *Impl hook. Subclasses redraw by calling invalidateSurfaceView, which locks the surface
 * canvas and calls back into updateSurfaceViewImpl to paint it. The surface view is created in a
 * runnable posted from the constructor, so it stays null until the handler runs that runnable.
 * adjustLocation and invalidateSurfaceView both allow for it being null.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

public abstract class FloatingPaintViewBase implements IPaintView {
    private final FloatingViewManager mManager;
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Validated to lie in 1..UPDATE_INTERVAL_MILLIS_MAX; subclasses use it as the period of their
     * redraw timer.
     */
    protected final long mUpdateIntervalMillis;
    /**
     * Pen shared with subclasses, which draw with it and may change its style after this
     * constructor returns.
     */
    protected final Paint mPaint;

    /**
     * Set by press and cleared by release; move returns false while it is false, so a move with no
     * preceding press draws nothing.
     */
    private boolean mDowned = false;
    /**
     * Never reset once set, so after close every public method returns false.
     */
    private boolean mClosed = false;

    /**
     * Stays null until the runnable posted by the constructor runs on the handler.
     */
    protected PaintSurfaceView mSurfaceView = null;

    /**
     * Inclusive upper bound checked by the constructor: 1000 is accepted, 1001 throws.
     */
    public final static long UPDATE_INTERVAL_MILLIS_MAX = 1000;

    public final static long UPDATE_INTERVAL_MILLIS_DEFAULT = 1;
    public final static int PEN_COLOR_DEFAULT = Color.RED;
    public final static int PEN_STROKE_WIDTH_DEFAULT = 5;
    public final static boolean ANTI_ALIAS_ENABLED_DEFAULT = false;

    /**
     * Validates the arguments before building anything, so a rejected call posts nothing; penColor
     * is not checked and any int is accepted.
     */
    public FloatingPaintViewBase(FloatingViewManager manager, Context context, Handler handler, int penColor, int penStrokeWidth, boolean antiAliasEnabled, long updateIntervalMillis) {
        if (manager == null) {
            throw new NullPointerException("manager must be not null.");
        }
        if (context == null) {
            throw new NullPointerException("context must be not null.");
        }
        if (handler == null) {
            throw new NullPointerException("handler must be not null.");
        }
        if (penStrokeWidth <= 0) {
            throw new IllegalArgumentException("penStrokeWidth must be positive value.");
        }
        if (updateIntervalMillis <= 0) {
            throw new IllegalArgumentException("updateIntervalMillis must be positive value.");
        }
        if (updateIntervalMillis > UPDATE_INTERVAL_MILLIS_MAX) {
            throw new IllegalArgumentException("updateIntervalMillis is too big.");
        }

        mManager = manager;
        mContext = context;
        mHandler = handler;
        mUpdateIntervalMillis = updateIntervalMillis;

        mPaint = new Paint();
        mPaint.setColor(penColor);
        mPaint.setStrokeWidth(penStrokeWidth);
        mPaint.setAntiAlias(antiAliasEnabled);

        // The view is created and added on the handler's thread, so the constructor returns before
        // the overlay exists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceView = new PaintSurfaceView(mContext);
                // Starts hidden; the subclasses' start handlers make it visible.
                mSurfaceView.setVisibility(View.INVISIBLE);

                final FloatingViewParams params = new FloatingViewParams();
                params.setGravity(Gravity.TOP | Gravity.LEFT);
                // Anchored top-left and sized to match its parent, marked non-touchable, so it
                // only displays strokes and never receives input itself.
                params.setTouchable(false);
                params.setNoLimitAllowed(true);
                params.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                mManager.addView(mSurfaceView, params);
            }
        });
    }

    public FloatingPaintViewBase(FloatingViewManager manager, Context context, Handler handler) {
        this(manager, context, handler, PEN_COLOR_DEFAULT, PEN_STROKE_WIDTH_DEFAULT, ANTI_ALIAS_ENABLED_DEFAULT, UPDATE_INTERVAL_MILLIS_DEFAULT);
    }

    /**
     * The flag is set before closeImpl runs, so later calls return false even if this first close
     * reported failure.
     */
    public boolean close() {
        if (mClosed) {
            return false;
        }
        mClosed = true;
        return closeImpl();
    }

    public boolean start() {
        if (mClosed) {
            return false;
        }
        return startImpl();
    }

    public boolean stop() {
        if (mClosed) {
            return false;
        }
        return stopImpl();
    }

    /**
     * Coordinates are made relative to the surface; e.g. a surface at screen (0, 48) turns a press
     * at (100, 200) into (100, 152). The pen-down flag is set even if pressImpl returns false.
     */
    public boolean press(int x, int y) {
        final int[] location = adjustLocation(x, y);

        if (mClosed) {
            return false;
        }
        mDowned = true;
        return pressImpl(location[0], location[1]);
    }

    public boolean move(int x, int y) {
        final int[] location = adjustLocation(x, y);

        if (mClosed) {
            return false;
        }
        if (!mDowned) {
            return false;
        }
        return moveImpl(location[0], location[1]);
    }

    /**
     * Clearing the pen-down flag makes later moves return false until the next press.
     */
    public boolean release(int x, int y) {
        final int[] location = adjustLocation(x, y);

        if (mClosed) {
            return false;
        }
        mDowned = false;
        return releaseImpl(location[0], location[1]);
    }

    public boolean clear() {
        if (mClosed) {
            return false;
        }
        return clearImpl();
    }

    protected abstract boolean closeImpl();
    protected abstract boolean startImpl();
    protected abstract boolean stopImpl();
    protected abstract boolean pressImpl(int x, int y);
    protected abstract boolean moveImpl(int x, int y);
    protected abstract boolean releaseImpl(int x, int y);
    protected abstract boolean clearImpl();

    protected abstract boolean updateSurfaceViewImpl(Canvas canvas);

    // Converts screen coordinates into coordinates relative to the surface view.
    protected int[] adjustLocation(int x, int y) {
        final int[] location = new int[2];
        final PaintSurfaceView surfaceView = mSurfaceView;
        // Before the surface view exists the offset stays (0, 0), so coordinates pass through
        // unchanged.
        if (surfaceView != null) {
            surfaceView.getLocationOnScreen(location);
        }

        location[0] = x - location[0];
        location[1] = y - location[1];

        return location;
    }

    /**
     * Returns Handler.post's result, which is false when the message cannot be queued, for example
     * when the looper is exiting.
     */
    protected boolean postAction(Runnable action) {
        return mHandler.post(action);
    }

    protected boolean postActionDelayed(Runnable action, long millis) {
        return mHandler.postDelayed(action, millis);
    }

    protected void removeAction(Runnable action) {
        mHandler.removeCallbacks(action);
    }

    protected boolean removeSurfaceView() {
        return mManager.removeView(mSurfaceView);
    }

    protected boolean updateSurfaceView() {
        return invalidateSurfaceView(false);
    }

    protected boolean clearSurfaceView() {
        return invalidateSurfaceView(true);
    }

    /**
     * Returns false when the view has not been created yet or its surface is not available;
     * otherwise it redraws through the subclass hook, first wiping the surface when needsClear is
     * true.
     */
    protected boolean invalidateSurfaceView(boolean needsClear) {
        final PaintSurfaceView surfaceView = mSurfaceView;
        if (surfaceView == null) {
            return false;
        }
        return surfaceView.invalidateCanvas(needsClear);
    }

    /**
     * mHolder is non-null only between surfaceCreated and surfaceDestroyed, and invalidateCanvas
     * draws only in that window.
     */
    protected class PaintSurfaceView extends SurfaceView {
        private SurfaceHolder mHolder = null;

        public PaintSurfaceView(Context context) {
            super(context);

            // A transparent format lets anything not painted show the screen underneath.
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            getHolder().addCallback(mCallback);
        }

        private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Redraws without clearing so the existing strokes reappear after a size or format
                // change.
                invalidateCanvas(false);
            }
        };

        public boolean invalidateCanvas(boolean needsClear) {
            final SurfaceHolder holder = mHolder;
            if (holder == null) {
                return false;
            }
            // lockCanvas can return null when the surface is not valid, in which case nothing is
            // drawn.
            final Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return false;
            }

            if (needsClear) {
                // CLEAR mode zeroes every pixel; drawing TRANSPARENT in the default source-over
                // mode would leave the old pixels unchanged.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            // The boolean returned by the hook is ignored; the canvas is posted either way.
            FloatingPaintViewBase.this.updateSurfaceViewImpl(canvas);

            mHolder.unlockCanvasAndPost(canvas);
            return true;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }
}
