/*
 * Draws a non-touchable floating cursor at the most recently reported position and redraws it on a
 * fixed polling interval driven by a Handler. show() stores the new position under mParamsLock and
 * raises a dirty flag. A self-reposting runnable reads that flag, adds or updates the floating
 * view with the stored params, and restarts a fade-out on the child view. start() must run before
 * show() has any effect, and stop() posts removal of the view and cancels the polling loop. The
 * touch callbacks do nothing and return false.
 */
package jp.co.telvezo.ore1.host.widget;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

public class FloatingCursorView implements IInputView {
	private final FloatingViewManager mManager;
	private final View mViewRoot;
	private final View mViewChild;
	private final Handler mHandler;
	private final Object mParamsLock = new Object();
	/**
	 * Delay between runs of the update loop; the constructor does not check it.
	 */
	private final long mIntervalMillis;
	/**
	 * Dirty flag set by show() and cleared by the update runnable, both under mParamsLock, so each
	 * change to the position is applied at most once.
	 */
	private boolean mHasParams = false;
	/**
	 * Params actually handed to the manager; they hold the last accepted position.
	 */
	private FloatingViewParams mPrevParams = null;
	/**
	 * Working copy that show() writes the incoming position into, so it can be compared with
	 * mPrevParams before anything is changed.
	 */
	private FloatingViewParams mNextParams = null;
	private final AlphaAnimation mFadeoutAnimation = new AlphaAnimation(1f, 0f);
	private boolean mStarted = false;
	
	/**
	 * @throws NullPointerException nullが渡された場合。
	 * @throws IllegalArgumentException fadeOutDurationMillisが0以下の場合。
	 */
	public FloatingCursorView(FloatingViewManager manager, View viewRoot, View viewChild, Handler handler, long intervalMillis, long fadeOutDurationMillis) {
		if (manager == null) {
			throw new NullPointerException("manager must be not null.");
		}
		if (viewRoot == null) {
			throw new NullPointerException("viewRoot must be not null.");
		}
		if (viewChild == null) {
			throw new NullPointerException("viewChild must be not null.");
		}
		if (handler == null) {
			throw new NullPointerException("handler must be not null.");
		}
		if (fadeOutDurationMillis <= 0) {
			throw new IllegalArgumentException("fadeOutDurationMillis must be greater than zero.");
		}
		
		mManager = manager;
		mViewRoot = viewRoot;
		mViewChild = viewChild;
		mHandler = handler;
		mIntervalMillis = intervalMillis;
		
		mPrevParams = new FloatingViewParams();
		mPrevParams.setGravity(Gravity.LEFT | Gravity.TOP);
		mPrevParams.setTouchable(false);
		mPrevParams.setNoLimitAllowed(true);
		// The cursor starts at (-1, -1) until the first show() call stores a position.
		mPrevParams.setPosition(-1, -1);
		mNextParams = new FloatingViewParams(mPrevParams);
		
		mFadeoutAnimation.setDuration(fadeOutDurationMillis);
		// Fill-after keeps the child at alpha 0 once the fade ends, so the cursor stays hidden
		// until the next update restarts the animation.
		mFadeoutAnimation.setFillAfter(true);
	}
	
	@Override
	public boolean close() {
		return stop();
	}

	@Override
	public boolean start() {
		if (mStarted) {
			return false;
		}
		// mStarted is set only after the loop is queued, so a failed post leaves the view stopped
		// and start() can be retried.
		if (mHandler.post(mUpdateHandler) == false) {
			return false;
		}
		mStarted = true;
		return true;
	}

	@Override
	public boolean stop() {
		if (mStarted == false) {
			return false;
		}
		// Removal is queued on the same handler, behind any update already pending. If the post
		// fails, the method returns early, so the loop keeps running and mStarted stays true.
		if (mHandler.post(mHideHandler) == false) {
			return false;
		}
		// Drops the pending re-post of the update loop so no later run re-adds the view.
		mHandler.removeCallbacks(mUpdateHandler);
		mStarted = false;
		return true;
	}

	@Override
	public boolean touchStart(int id, int x, int y) {
		return false;
	}

	@Override
	public boolean touchProgress(int id, int x, int y) {
		return false;
	}

	@Override
	public boolean touchFinish() {
		return false;
	}

	@Override
	public boolean show(int id, int x, int y) {
		if (mStarted == false) {
			return false;
		}
		
		synchronized (mParamsLock) {
			mNextParams.setPosition(x, y);
			// The update is flagged only when the params differ. For example, show(10, 20) twice
			// in a row leaves the second call with nothing to redraw, so the fade is not
			// restarted.
			if (mPrevParams.equals(mNextParams) == false) {
				mPrevParams.setPosition(x, y);
				mHasParams = true;
			}
			return true;
		}
	}
	
	/**
	 * Convenience overload that passes id 0; the id is not used by show().
	 */
	public boolean show(int x, int y) {
		return show(0, x, y);
	}

	private final Runnable mUpdateHandler = new Runnable() {
		@Override
		public void run() {
			// Holding the lock means show() cannot change mPrevParams while the manager is being
			// handed it.
			synchronized (mParamsLock) {
				if (mHasParams) {
					mHasParams = false;
					if (mManager.viewIsAdded(mViewRoot)) {
						mManager.updateView(mViewRoot, mPrevParams);
					} else {
						// Adding happens on the first update and after mHideHandler has removed
						// the view.
						mManager.addView(mViewRoot, mPrevParams);
					}
					if (mViewChild != null) {
						mViewChild.startAnimation(mFadeoutAnimation);
					}
				}
			}
			
			// Re-posted outside the lock on every run, whether or not anything changed, so polling
			// continues until stop() removes the callback.
			mHandler.postDelayed(mUpdateHandler, mIntervalMillis);
		}
	};
	
	private final Runnable mHideHandler = new Runnable() {
		@Override
		public void run() {
			mManager.removeView(mViewRoot);
		}
	};
}
