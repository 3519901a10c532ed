/*
 * Shows a draggable floating icon through a FloatingViewManager, with a text balloon in its own
 * window just below it whose text fades in and then out. The constructor inflates both layouts
 * from Params, finds the icon, moving-icon and balloon views, and builds the two fade animations.
 * It attaches one shared touch listener only when a resume callback is given. show() adds the icon
 * window, clamps the vertical offset and picks which icon image is visible, then posts a task that
 * adds the balloon window and starts the fade-in. Ending the fade-in starts the fade-out, and
 * ending the fade-out removes the balloon window. Drags run through a GestureDetector whose scroll
 * handler moves both windows, while a tap runs the resume callback.
 */
package jp.co.telvezo.orullpp01.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

public class FloatingIconView {
	// タグ
	private static final String TAG = "FloatingIconView(custom)";
	
	/**
	 * Window parameters for the icon and balloon windows. They are changed in place and passed to
	 * updateView whenever the offset changes, so both positions follow mOffsetX and mOffsetY.
	 */
	private final FloatingViewParams mParamsIcon = new FloatingViewParams();
	private final FloatingViewParams mParamsBalloon = new FloatingViewParams();
	private final FloatingViewManager mManager;
	/**
	 * May be null. The constructor then registers no touch listener, so the gesture paths below
	 * that call run() are reached only when it is non-null.
	 */
	private final Runnable mOnResumeHandler;
	private final Params mParams;
	private final View mViewFloatingIcon;
	/**
	 * Null when the balloon layout ID can't be inflated; the checks below then count the balloon
	 * height as 0 and skip adding or animating it.
	 */
	private final View mViewFloatingBalloon;
	private final ImageView mImageViewIcon;
	/**
	 * Shown instead of mImageViewIcon whenever mOffsetY is not 0, that is while the icon is away
	 * from its docked top position.
	 */
	private final ImageView mImageViewMovingIcon;
	private final TextView mTextViewBalloon;
	/**
	 * The fade-in goes from 0 to Params.alpha and the fade-out from Params.alpha to 0; their
	 * listeners chain fade-in into fade-out and fade-out into balloon removal.
	 */
	private final AlphaAnimation mFadeInAnimation;
	private final AlphaAnimation mFadeOutAnimation;

	
	//コーディング方針 親クラスで無いけど、これだけハードに依存するのはよくない
	//ハードが変わったらここも変えないといけない
    private int DispSizeX;
    
    // 移動用
    private final GestureDetector mGestureDetector;
    /**
     * Pixel offsets passed to setPosition for both windows; mOffsetX is only ever assigned 0 here,
     * so only the vertical offset moves.
     */
    private int mOffsetX;
    private int mOffsetY;
    
    // スクリーンのサイズ
    private int mDispSizeY;
    
    // コンテキスト
    private Context mContext;
    
    // 上下マージン
    private int mTopMargin;
    private int mBottomMargin;

    
    /**
     * One listener shared by the icon window, the balloon window, both icon images and the balloon
     * text. On API levels 9 to 13 it hit-tests the event coordinates against the two window views;
     * on other levels it acts on which view received the event.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	//コーディング方針 同じようなif文をswitch - caseで書いたらいい
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.HONEYCOMB: // API 11 Android 3.0.x
                case Build.VERSION_CODES.HONEYCOMB_MR1: // API 12 Android 3.1.x
                case Build.VERSION_CODES.HONEYCOMB_MR2: // API 13 Android 3.2
                case Build.VERSION_CODES.GINGERBREAD:
                case Build.VERSION_CODES.GINGERBREAD_MR1:
                    // The event coordinates are compared with each window view's bounds: a hit on
                    // the icon runs the resume callback, a hit on the balloon starts the fade-out,
                    // and a miss is left unconsumed.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    
                    if (isPointInView(mViewFloatingIcon, x, y)) {	//アイコンタッチで再開
                        mOnResumeHandler.run();
                        return true;
                    } else if (isPointInView(mViewFloatingBalloon, x, y)) { // 吹き出しだったら消す
                        mFadeOutAnimation.start();
                        return true;
                    }
                    return false;
                default:
                    // Both icon images feed the gesture detector, so a tap resumes and a drag
                    // moves the icon; a touch on the balloon text starts the fade-out, whose end
                    // removes the balloon window.
                    if (v.equals(mImageViewIcon)) { // アイコン
                        return mGestureDetector.onTouchEvent(event);
                    } else if (v.equals(mImageViewMovingIcon)) {
                        return mGestureDetector.onTouchEvent(event);
                    } else if (v.equals(mTextViewBalloon)) {
                        mFadeOutAnimation.start();
                        return true;
                    }
            }
            // Reached for views not matched above, such as the outer window views on newer API
            // levels, leaving the event unconsumed.
            return false;
        }
        
        //コーディング方針 viewのヒットチェックなんて自分で判定するより
        //viewにOnClickListener登録するだけの方が簡単でわかりやすい
        private boolean isPointInView(final View view, final int x, final int y) {
            // All four edges are inclusive, and a null view never matches.
            return view != null
                    && x >= view.getLeft() && x <= view.getRight()
                    && y >= view.getTop() && y <= view.getBottom();
        }
    };
    
    // ジェスチャーリスナー
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap on either icon image runs the resume callback.
            mOnResumeHandler.run();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distancex,
                                float distancey) {
            // The offset follows the finger's raw Y instead of adding the scroll distances: it
            // centers the icon on the finger and subtracts the top margin. For example, raw Y 500,
            // a 100 px icon and a 50 px margin give 500 - 50 - 50 = 400.
            mOffsetY = (int) e2.getRawY() - (( mViewFloatingIcon.getHeight() / 2 )) - mTopMargin;
            Log.i(TAG, String.format("getRawY(%d)", (int) e2.getRawY()));
           
            int balloonHeight = (mViewFloatingBalloon != null) ? mViewFloatingBalloon.getHeight() : 0;
            // Bottom clamp that keeps the icon and balloon on screen; with a 1920 px screen, a 100
            // px icon, a 200 px balloon and a 50 px margin, the limit is 1920 - 100 - 200 + 50 =
            // 1670.
            if (mOffsetY >= (mDispSizeY - mViewFloatingIcon.getHeight() - balloonHeight +mTopMargin)) { 
                // 一番した
                mOffsetY = mDispSizeY - mViewFloatingIcon.getHeight() - balloonHeight + mTopMargin;
            }
            
            // トップの処理
            if (mOffsetY < (mViewFloatingIcon.getHeight() / 2 )) {
                // Offsets below half the icon height snap to 0 and dock the icon at the top; with
                // a 100 px icon, any offset under 50 becomes 0.
                mOffsetY = 0;
            }
            Log.i(TAG, String.format("mOffsetY=%d", mOffsetY));
            // An offset of 0 means docked, so the still icon shows; any other offset shows the
            // moving icon.
            if (mOffsetY == 0) {
                mImageViewIcon.setVisibility(View.VISIBLE);
                mImageViewMovingIcon.setVisibility(View.INVISIBLE);
            } else {
                mImageViewIcon.setVisibility(View.INVISIBLE);
                mImageViewMovingIcon.setVisibility(View.VISIBLE);
            }
            
            mParamsIcon.setPosition(mOffsetX, mOffsetY);
            // The balloon sits directly below the icon, offset by the icon image's height.
            mParamsBalloon.setPosition(mOffsetX, mOffsetY + mImageViewIcon.getHeight());
            mManager.updateView(mViewFloatingIcon, mParamsIcon);
            mManager.updateView(mViewFloatingBalloon, mParamsBalloon);
            return true;
        }
    };

    // 吹き出しフェードイン終了時
    private final Animation.AnimationListener mFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Fade-in end starts the fade-out on the text, so with the defaults the text fades in
            // over 500 ms, waits 3000 ms and then fades out over 1500 ms.
            if (mTextViewBalloon != null) {
                mTextViewBalloon.startAnimation(mFadeOutAnimation);
            }
        }
    };

    // 吹き出しフェードアウト終了時
    private final Animation.AnimationListener mFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mViewFloatingBalloon != null) {
                // Only the balloon window is removed here; the icon stays until hide().
                mManager.removeView(mViewFloatingBalloon);
            }
        }
    };

    /**
     * コンストラクタ
     */
    public FloatingIconView(final FloatingViewManager manager, final Context context,final Runnable onResumeHandler, final Params params) {
        // The manager, context and params are required, while onResumeHandler may be null and only
        // switches off touch handling.
        if (manager == null) {
            throw new NullPointerException("manager must be not null.");
        }
        if (context == null) {
            throw new NullPointerException("context must be not null.");
        }
        if (params == null) {
            throw new NullPointerException("params must be not null.");
        }
        // mGestureListener is a field initializer, so it is already assigned when this constructor
        // body runs.
        mGestureDetector = new GestureDetector(context, mGestureListener); // ジェスチャー
        mOffsetX = 0;
        mOffsetY = 0;
        mManager = manager;
        mOnResumeHandler = onResumeHandler;
        mParams = params;
        mContext = context;
        
        // 画面サイズ取得
        Display dp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point(0, 0);
        dp.getSize(p);
        // The screen height is read here and again in show(), so the bottom clamp uses the size at
        // show time.
        mDispSizeY = p.y;
        // ビューをインフレート
        mViewFloatingIcon = inflateFloatingIconView(context);
        mViewFloatingBalloon = inflateFloatingBalloonView(context);
        // IDを取得
        mImageViewIcon = (ImageView) mViewFloatingIcon.findViewById(params.iconViewId);
        mImageViewMovingIcon = (ImageView) mViewFloatingIcon.findViewById(params.movingIconViewId);
        if(mViewFloatingBalloon != null) {
        	mTextViewBalloon = (TextView) mViewFloatingBalloon.findViewById(params.balloonTextViewId);
        }else {
        	mTextViewBalloon = null;
        }
        // The icon starts in the docked state, matching mOffsetY of 0.
        mImageViewIcon.setVisibility(View.VISIBLE);
        mImageViewMovingIcon.setVisibility(View.INVISIBLE);
        // フェードイン
        mFadeInAnimation = new AlphaAnimation(0.0f, mParams.alpha);
        mFadeInAnimation.setAnimationListener(mFadeInListener);
        // The start offsets delay each animation; the defaults are 0 ms before the fade-in and
        // 3000 ms before the fade-out.
        mFadeInAnimation.setStartOffset(params.fadeInStartOffsetMillis);
        mFadeInAnimation.setDuration(params.fadeInDurationMillis);
        // フェードアウト
        mFadeOutAnimation = new AlphaAnimation(mParams.alpha, 0.0f);
        mFadeOutAnimation.setAnimationListener(mFadeOutListener);
        mFadeOutAnimation.setStartOffset(params.fadeOutStartOffsetMillis);
        mFadeOutAnimation.setDuration(params.fadeOutDurationMillis);
        // Touch handling is installed only with a resume callback; without one the icon window is
        // not touchable and not clickable.
        if (onResumeHandler != null) {
            mViewFloatingIcon.setOnTouchListener(mTouchListener);
            if(mViewFloatingBalloon != null) {
            	mViewFloatingBalloon.setOnTouchListener(mTouchListener);
            }
            mImageViewIcon.setOnTouchListener(mTouchListener);
            mImageViewMovingIcon.setOnTouchListener(mTouchListener);
            if(mTextViewBalloon != null) {
            	mTextViewBalloon.setOnTouchListener(mTouchListener);
            }
            mParamsIcon.setTouchable(true);
        } else {
            mParamsIcon.setTouchable(false);
            mViewFloatingIcon.setClickable(false);
        }
        // Only the icon's gravity is set here; the balloon's gravity and touchability are set in
        // the task posted by show().
        mParamsIcon.setGravity(params.gravity);
    }
    
    /**
     * Viewを表示します。
     */
    //コーディング方針 わかりにくいネストは避ける
    public void show() {
        // Adds the icon window, then re-reads the screen height and applies the same bottom clamp
        // as onScroll.
        mManager.addView(mViewFloatingIcon, mParamsIcon);
        // 移動範囲の制限
        Display dp = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point(0, 0);
        dp.getSize(p);
        mDispSizeY = p.y;
        int balloonHeight = (mViewFloatingBalloon != null) ? mViewFloatingBalloon.getHeight() : 0;
        if (mOffsetY >= (mDispSizeY - mViewFloatingIcon.getHeight() - balloonHeight + mTopMargin)) { 
            // 一番した
            mOffsetY = mDispSizeY - mViewFloatingIcon.getHeight() - balloonHeight + mTopMargin;
        }
        Log.i(TAG, String.format("show() mOffsetY=%d", mOffsetY));

        // While docked, the icon's on-screen Y is stored as mTopMargin, which onScroll subtracts
        // from raw touch Y. With the icon at screen Y 75 and a 100 px icon, a touch at raw Y 575
        // gives 575 - 50 - 75 = 450.
        if (mOffsetY == 0) { // 移動中状態の場合は処理しない
            // 上部のマージンを取得
            int point[] = new int[2];
            mViewFloatingIcon.getLocationOnScreen(point);
            mTopMargin = point[1]; 
        }
        if (mOffsetY == 0) {
            mImageViewIcon.setVisibility(View.VISIBLE);
            mImageViewMovingIcon.setVisibility(View.INVISIBLE);
        } else {
            mImageViewIcon.setVisibility(View.INVISIBLE);
            mImageViewMovingIcon.setVisibility(View.VISIBLE);
        }
        mParamsIcon.setPosition(mOffsetX, mOffsetY);
        mManager.updateView(mViewFloatingIcon, mParamsIcon);
        mParamsBalloon.setPosition(mOffsetX, mOffsetY + mImageViewIcon.getHeight());
        mManager.updateView(mViewFloatingBalloon, mParamsBalloon);

        // 吹き出しを指定の透過率で固定表示し、テキストをフェードイン
        mImageViewIcon.post(new Runnable() { // アイコン
            @Override
            public void run(){
                AlphaAnimation alphaAnimation = new AlphaAnimation(mParams.alpha, mParams.alpha);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                if ( ! mManager.viewIsAdded(mViewFloatingIcon)) { 
                    return;
                }
                mParamsBalloon.setTouchable(mOnResumeHandler != null);
                mParamsBalloon.setGravity(mParams.gravity);
                mParamsBalloon.setPosition(mOffsetX, mOffsetY + mImageViewIcon.getHeight());
                if (mViewFloatingBalloon != null) {	//最新の位置を反映
                	mManager.addView(mViewFloatingBalloon, mParamsBalloon);
                	mViewFloatingBalloon.startAnimation(alphaAnimation);
                }
                if (mTextViewBalloon != null) {
                	mTextViewBalloon.startAnimation(mFadeInAnimation);
                }
            }
        });
        // Posted through the moving-icon view and runs the same steps as the task above.
        mImageViewMovingIcon.post(new Runnable() { // アイコン
            @Override
            public void run(){
                AlphaAnimation alphaAnimation = new AlphaAnimation(mParams.alpha, mParams.alpha);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                if ( ! mManager.viewIsAdded(mViewFloatingIcon)) { 
                    return;
                }
                mParamsBalloon.setTouchable(mOnResumeHandler != null);
                mParamsBalloon.setGravity(mParams.gravity);
                mParamsBalloon.setPosition(mOffsetX, mOffsetY + mImageViewIcon.getHeight());
                if (mViewFloatingBalloon != null) {	//最新の位置を反映
                	mManager.addView(mViewFloatingBalloon, mParamsBalloon);
                	mViewFloatingBalloon.startAnimation(alphaAnimation);
                }
                if (mTextViewBalloon != null) {	//アニメーション
                	mTextViewBalloon.startAnimation(mFadeInAnimation);
                }
            }
        });
    }

    /**
     * Viewを非表示にします。
     */
    public void hide() {
        // Animations are reset and cleared before either window is removed; a null balloon is
        // skipped.
        cancelAnimation();
        if (mViewFloatingBalloon != null) {
            mManager.removeView(mViewFloatingBalloon);
        }
        mManager.removeView(mViewFloatingIcon);
    }

    /**
     * Maps true to show() and false to hide().
     */
    public void setVisibled(final boolean isVisible) {
        if (isVisible) {
            show();
        } else {
            hide();
        }
    }

    /**
     * FloatingIconViewに表示するアイコンのレイアウトをインフレートします。
     * @param context コンテキスト.
     * @return インフレートされたView.
     */
    private View inflateFloatingIconView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 存在しないレイアウトIDが指定された場合はnullを返す
        try {
            // Inflated with a null root, so the layout's root layout parameters are not applied;
            // the window placement comes from FloatingViewParams instead.
            return inflater.inflate(mParams.iconLayoutId, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * FloatingIconViewに表示する吹き出しのレイアウトをインフレートします。
     * @param context コンテキスト.
     * @return インフレートされたView.
     */
    private View inflateFloatingBalloonView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 存在しないレイアウトIDが指定された場合はnullを返す
        try {
            return inflater.inflate(mParams.balloonLayoutId, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void cancelAnimation(){
        // Resetting both shared animations lets the next show() run them again from their start.
        mFadeInAnimation.reset();
        mFadeOutAnimation.reset();
        if (mTextViewBalloon != null) {
            mTextViewBalloon.clearAnimation();
        }
    }

    /**
     * FloatingIconViewのレイアウト設定を指定します。
     */
    public static class Params {
        /**
         * Layout and view IDs are fixed at construction; the remaining settings have defaults and
         * setters that return this so calls can be chained.
         */
        private final int iconLayoutId;
        private final int balloonLayoutId;
        private final int iconViewId;
        private final int movingIconViewId;
        private final int balloonTextViewId;
        private final int movingBalloonTextViewId;
        /**
         * The default places the icon at the top-right corner.
         */
        private int gravity = Gravity.TOP | Gravity.RIGHT;
        private long fadeInStartOffsetMillis = 0L;
        private long fadeInDurationMillis = 500L;
        private long fadeOutStartOffsetMillis = 3000L;
        private long fadeOutDurationMillis = 1500L;
        private float alpha = 1.0f;

        /**
         * コンストラクタ
         * @param iconLayoutId アイコンのレイアウトID
         * @param balloonLayoutId 吹き出しのレイアウトID
         * @param iconViewId アイコンのImageViewのID
         * @param balloonTextViewId 吹き出しのTextViewのID
         * @param movingIconViewId 移動中アイコンのImageViewのID
         * @param movingBalloonTextViewId 移動中吹き出しのTextViewのID
         */
        public Params(final int iconLayoutId, final int balloonLayoutId, final int iconViewId,
                      final int balloonTextViewId, final int movingIconViewId, final int movingBalloonTextViewId) {
            // The constructor takes balloonTextViewId fourth and movingIconViewId fifth, an order
            // that differs from the field order.
            this.iconLayoutId = iconLayoutId;
            this.balloonLayoutId = balloonLayoutId;
            this.iconViewId = iconViewId;
            this.movingIconViewId = movingIconViewId;
            this.balloonTextViewId = balloonTextViewId;
            this.movingBalloonTextViewId = movingBalloonTextViewId;
        }

        /**
         * アイコン表示位置を更新します。
         *
         * @param gravity アイコン表示位置
         * @return このParamsオブジェクト自身.
         */
        public Params setGravity(final int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * アイコン表示時のアニメーション時間を更新します。
         *
         * @param startOffsetMillis アニメーション開始時間
         * @param durationMillis アニメーション時間
         * @return このParamsオブジェクト自身.
         */
        public Params setFadeInParams(final long startOffsetMillis, final long durationMillis) {
            this.fadeInStartOffsetMillis = startOffsetMillis;
            this.fadeInDurationMillis = durationMillis;
            return this;
        }

        /**
         * アイコン非表示時のアニメーション時間を更新します。
         *
         * @param startOffsetMillis アニメーション開始時間
         * @param durationMillis アニメーション時間
         * @return このParamsオブジェクト自身.
         */
        public Params setFadeOutParams(final long startOffsetMillis, final long durationMillis) {
            this.fadeOutStartOffsetMillis = startOffsetMillis;
            this.fadeOutDurationMillis = durationMillis;
            return this;
        }

        /**
         * アイコンの透過率を更新します。
         * @param alpha アイコンの透過率 [0～255]
         * @return このParamsオブジェクト自身.
         */
        public Params setAlpha(final int alpha) {
            // Maps a 0 to 255 value to a fraction, so 128 gives about 0.502; the float overload
            // then clamps it.
            return setAlpha((float) alpha / 255.0f);
        }

        /**
         * アイコンの透過率を更新します。
         * @param alpha アイコンの透過率 [0F～1F]
         * @return このParamsオブジェクト自身.
         */
        public Params setAlpha(final float alpha) {
            // Clamps to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            this.alpha = Math.min(1.0f, Math.max(0.0f, alpha));
            return this;
        }
    }
}
