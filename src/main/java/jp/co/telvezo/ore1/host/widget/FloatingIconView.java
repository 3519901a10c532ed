/*
 * Shows a floating icon, with an optional balloon placed below it, through a floating-view
 * manager. The balloon's text fades in and then fades out, and when the fade-out ends the balloon
 * is removed while the icon stays. If a resume handler is supplied, touching the icon hides both
 * views and runs the handler, and touching the balloon text starts the fade-out. A nested Params
 * builder supplies the layout and view ids, the gravity, the fade timings and the alpha used by
 * both views.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

public class FloatingIconView {
	private final FloatingViewManager mManager;
	private final View mViewFloatingIcon;
	private final View mViewFloatingBalloon;
	private final ImageView mImageViewIcon;
	private final TextView mTextViewBalloon;
	private final FloatingViewParams mParamsIcon = new FloatingViewParams();
	private final FloatingViewParams mParamsBalloon = new FloatingViewParams();
	private final Runnable mOnResumeHandler;
	private final Params mParams;
	private final AlphaAnimation mFadeInAnimation;
	private final AlphaAnimation mFadeOutAnimation;
	
	/**
	 * onResumeHandler may be null, in which case the icon is made non-touchable and no touch
	 * listener is installed.
	 */
	public FloatingIconView(FloatingViewManager manager, Context context, Runnable onResumeHandler, Params params) {
		if (manager == null) {
			throw new NullPointerException("manager must be not null.");
		}
		if (context == null) {
			throw new NullPointerException("context must be not null.");
		}
		if (params == null) {
			throw new NullPointerException("params must be not null.");
		}
		
		mManager = manager;
		mOnResumeHandler = onResumeHandler;
		mParams = params;
		
		// Each inflater returns null when its layout resource is not found; a null balloon means
		// the icon is shown alone, and later code checks for it.
		mViewFloatingIcon = inflateFloatingIconView(context);
		mViewFloatingBalloon = inflateFloatingBalloonView(context);
		mImageViewIcon = ((ImageView)mViewFloatingIcon.findViewById(params.iconViewId));
		if (mViewFloatingBalloon != null) {
			mTextViewBalloon = ((TextView)mViewFloatingBalloon.findViewById(params.balloonTextViewId));
		} else {
			mTextViewBalloon = null;
		}
		
		// Fade-in runs from 0 to the configured alpha and fade-out runs back to 0; the listeners
		// chain them so fade-in is followed by fade-out.
		mFadeInAnimation = new AlphaAnimation(0.0f, mParams.alpha);
		mFadeInAnimation.setAnimationListener(mFadeInListener);
		mFadeInAnimation.setStartOffset(params.fadeInStartOffsetMillis);
		mFadeInAnimation.setDuration(params.fadeInDurationMillis);
		
		mFadeOutAnimation = new AlphaAnimation(mParams.alpha, 0.0f);
		mFadeOutAnimation.setAnimationListener(mFadeOutListener);
		mFadeOutAnimation.setStartOffset(params.fadeOutStartOffsetMillis);
		mFadeOutAnimation.setDuration(params.fadeOutDurationMillis);
		
		if (onResumeHandler != null) {
			// The same listener is attached to both containers and to their children, so a touch
			// reaches it whichever view receives the event.
			mViewFloatingIcon.setOnTouchListener(mTouchListener);
			if (mViewFloatingBalloon != null) {
				mViewFloatingBalloon.setOnTouchListener(mTouchListener);
			}
			mImageViewIcon.setOnTouchListener(mTouchListener);
			if (mTextViewBalloon != null) {
				mTextViewBalloon.setOnTouchListener(mTouchListener);
			}
			mParamsIcon.setTouchable(true);
		} else {
			mParamsIcon.setTouchable(false);
			mViewFloatingIcon.setClickable(false);
		}
		
		mParamsIcon.setGravity(params.gravity);
	}
	
	public void show() {
		mManager.addView(mViewFloatingIcon, mParamsIcon);
		// The rest is deferred through the icon view's message queue so it runs after addView; the
		// balloon's offset then reads the icon's bottom edge.
		mImageViewIcon.post(new Runnable() {
			@Override
			public void run() {
				// A zero-duration animation that fills after its end pins both views at the
				// configured alpha, since the animation is applied instead of setting the alpha
				// directly.
				AlphaAnimation viewAlpha = new AlphaAnimation(mParams.alpha, mParams.alpha);
				viewAlpha.setDuration(0);
				viewAlpha.setFillAfter(true);
				
				mImageViewIcon.startAnimation(viewAlpha);
				
				// If hide() ran before this runnable, the balloon is not added.
				if (mManager.viewIsAdded(mViewFloatingIcon) == false) {
					return;
				}
				
				mParamsBalloon.setTouchable(mOnResumeHandler != null);
				mParamsBalloon.setGravity(mParams.gravity);
				// The balloon uses the icon's gravity and is offset by the icon's bottom edge; an
				// icon whose bottom is at 48 puts the balloon at y = 48.
				mParamsBalloon.setPosition(0, mImageViewIcon.getBottom());
				if (mViewFloatingBalloon != null) {
					mManager.addView(mViewFloatingBalloon, mParamsBalloon);
					mViewFloatingBalloon.startAnimation(viewAlpha);
				}
				if (mTextViewBalloon != null) {
					mTextViewBalloon.startAnimation(mFadeInAnimation);
				}
			}
		});
	}
	
	public void hide() {
		// The animations are reset before the views are removed, which stops the fade chain for
		// the current display.
		cancelAnimation();
		
		if (mViewFloatingBalloon != null) {
			mManager.removeView(mViewFloatingBalloon);
		}
		mManager.removeView(mViewFloatingIcon);
	}
	
	/**
	 * Calling with true repeats show(), which calls addView again for views that may already be
	 * added.
	 */
	public void setVisibled(boolean visible) {
		if (visible) {
			show();
		} else {
			hide();
		}
	}
	
	private View inflateFloatingIconView(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			return inflater.inflate(mParams.iconLayoutId, null);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
	
	private View inflateFloatingBalloonView(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			return inflater.inflate(mParams.balloonLayoutId, null);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
	
	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Coordinates are taken as the event reports them and compared with the child views'
			// bounds inside their parent.
			int x = (int)event.getX();
			int y = (int)event.getY();
			// The icon is tested first, so a point inside both views counts as an icon tap:
			// everything is hidden and the resume handler runs.
			if (isPointInView(mImageViewIcon, x, y)) {
				hide();
				mOnResumeHandler.run();
				return true;
			} else if (isPointInView(mTextViewBalloon, x, y)) {
				mFadeOutAnimation.start();
				return true;
			}
			return false;
		}
		
		// Bounds are inclusive on all four edges, and a null view never matches.
		private boolean isPointInView(View view, int x, int y) {
			return view != null
					&& x >= view.getLeft() && x <= view.getRight()
					&& y >= view.getTop() && y <= view.getBottom();
		}
	};
	
	private final Animation.AnimationListener mFadeInListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Fade-out starts as soon as fade-in ends, and its start offset (3000 ms by default)
			// is how long the text stays fully shown.
			if (mTextViewBalloon != null) {
				mTextViewBalloon.startAnimation(mFadeOutAnimation);
			}
		}
	};
	
	private final Animation.AnimationListener mFadeOutListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the balloon is removed; the icon stays until hide() is called.
			if (mViewFloatingBalloon != null) {
				mManager.removeView(mViewFloatingBalloon);
			}
		}
	};
	
	private void cancelAnimation() {
		mFadeInAnimation.reset();
		mFadeOutAnimation.reset();
		if (mTextViewBalloon != null) {
			mTextViewBalloon.clearAnimation();
		}
	}
	
	/**
	 * Defaults are top-right gravity, a fade-in with no delay over 500 ms, a fade-out after 3000
	 * ms over 1500 ms, and full opacity.
	 */
	public static class Params {
		private int gravity = Gravity.RIGHT | Gravity.TOP;
		private long fadeInStartOffsetMillis = 0;
		private long fadeInDurationMillis = 500;
		private long fadeOutStartOffsetMillis = 3000;
		private long fadeOutDurationMillis = 1500;
		private float alpha = 1.0f;
		private final int iconLayoutId;
		private final int balloonLayoutId;
		private final int iconViewId;
		private final int balloonTextViewId;
		
		public Params(int iconLayoutId, int ballonLayoutId, int iconViewId, int balloonTextViewId) {
			this.iconLayoutId = iconLayoutId;
			this.balloonLayoutId = ballonLayoutId;
			this.iconViewId = iconViewId;
			this.balloonTextViewId = balloonTextViewId;
		}
		
		public Params setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}
		
		public Params setFadeInParams(long startOffsetMillis, long durationMillis) {
			fadeInStartOffsetMillis = startOffsetMillis;
			fadeInDurationMillis = durationMillis;
			return this;
		}
		
		public Params setFadeOutParams(long startOffsetMillis, long durationMillis) {
			fadeOutStartOffsetMillis = startOffsetMillis;
			fadeOutDurationMillis = durationMillis;
			return this;
		}
		
		/**
		 * 透明度を設定します。
		 * @param alpha 0～255までの値。
		 * @return this
		 */
		public Params setAlpha(int alpha) {
			// Scales to the 0–1 range before clamping: 128 becomes about 0.502, and 300 becomes
			// about 1.18, which is clamped to 1.0.
			return setAlpha(alpha / 255f);
		}
		
		/**
		 * 透明度を設定します。
		 * @param alpha 0.0～1.0までの値。
		 * @return this
		 */
		public Params setAlpha(float alpha) {
			// Out-of-range values are clamped rather than rejected, for example -0.5 becomes 0.0.
			this.alpha = Math.min(1.0f, Math.max(0.0f, alpha));
			return this;
		}
	}
}
