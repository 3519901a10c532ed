/*
 * Builds and drives the floating resolver view. It inflates a layout from the resource ids it is
 * given and shows a receipt number between two brace strings, falling back to a timeout string
 * while no number is set. On a touch-down on the root, icon or receipt text it reveals an optional
 * progress animation and runs the supplied task. setup runs in the constructor and again in
 * resetView, and each run replaces the root view and the looked-up children, so callers must fetch
 * getRootView again after a reset.
 */
package jp.co.telvezo.oru.service;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.telvezo.net.proxy.ProxyProperties;

public class ResolverViewImpl implements ResolverViewStub.IViewImpl {
	private final Context mContext;
	private View mView;
	private TextView mReceiptNumberTextView;
	private ImageView mProgressImageView;
	private AnimationDrawable mProgressAnimation;
	private final int mRootViewId;
	private final int mIconViewId;
	private final int mReceiptNumberTextViewId;
	private final int mProgressImageViewId;
	private final int mLeftBraceStringId;
	private final int mRightBraceStringId;
	private final int mTimeoutStringId;
	private final ProxyProperties mProxyProperties;
	private final Runnable mOnResumeTask;
	/**
	 * True only while mOnResumeTask runs inside the touch handler, so a re-entrant touch-down
	 * during that run is ignored. It is reset as soon as the task returns.
	 */
	private boolean mIsActivityStarting;
	/**
	 * Null means no number is known yet, and applyReceiptNumber then shows the timeout string.
	 */
	private String mReceiptNumber;
	/**
	 * One listener instance is attached to the root, the icon and the receipt text, so a touch on
	 * any of them acts the same. Only ACTION_DOWN is consumed, which makes the later events of
	 * that gesture reach no further handling here.
	 */
	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() != MotionEvent.ACTION_DOWN) {
				return false;
			} else if(ResolverViewImpl.this.mIsActivityStarting) {
				return false;
			}

			ResolverViewImpl.this.mIsActivityStarting = true;
			ResolverViewImpl.this.startProgressAnimation();
			ResolverViewImpl.this.mOnResumeTask.run();
			ResolverViewImpl.this.mIsActivityStarting = false;
			return true;
		}
	};

	/**
	 * All int arguments are resource ids: a layout, three view ids and three string ids. The view
	 * is inflated before the constructor returns, so getRootView is non-null immediately.
	 */
	public ResolverViewImpl(Context context, int viewId, int iconId, int receiptNumberId, int progressId, int leftBraceId, int rightBraceId, int timeoutId, ProxyProperties properties, Runnable task) {
		this.mReceiptNumberTextView = null;
		this.mProgressImageView = null;
		this.mProgressAnimation = null;
		this.mIsActivityStarting = false;
		this.mReceiptNumber = null;
		this.mContext = context;
		this.mRootViewId = viewId;
		this.mIconViewId = iconId;
		this.mReceiptNumberTextViewId = receiptNumberId;
		this.mProgressImageViewId = progressId;
		this.mLeftBraceStringId = leftBraceId;
		this.mRightBraceStringId = rightBraceId;
		this.mTimeoutStringId = timeoutId;
		this.mProxyProperties = properties;
		this.mOnResumeTask = task;
		this.setup();
	}

	public View getRootView() {
		return this.mView;
	}

	public ProxyProperties getProxyProperties() {
		return this.mProxyProperties;
	}

	/**
	 * Always returns true. The text updates immediately on the current view.
	 */
	public boolean setReceiptNumber(String receiptNumber) {
		this.mReceiptNumber = receiptNumber;
		this.applyReceiptNumber();
		return true;
	}

	/**
	 * Inflates a new view and reapplies the stored receipt number, so the text survives the reset
	 * while the old view object is abandoned.
	 */
	public boolean resetView() {
		this.setup();
		this.applyReceiptNumber();
		return true;
	}

	/**
	 * Only hides the progress image when the view becomes visible. The animation itself is not
	 * stopped here.
	 */
	public void onVisibledChanged(boolean visibled) {
		if(visibled && this.mProgressImageView != null) {
			this.mProgressImageView.setVisibility(View.GONE);
		}
	}

	private void applyReceiptNumber() {
		String receiptNumber = this.mReceiptNumber;
		// For example, with receipt number 123 and brace strings ( and ), the text reads (123);
		// with no number it is the timeout string between the same braces.
		if(receiptNumber == null) {
			receiptNumber = this.mContext.getString(this.mTimeoutStringId);
		}

		String leftBrace = this.mContext.getString(this.mLeftBraceStringId);
		String rightBrace = this.mContext.getString(this.mRightBraceStringId);
		// The receipt text view is required: setup and this line use it without a null check.
		this.mReceiptNumberTextView.setText(leftBrace + receiptNumber + rightBrace);
	}

	private void startProgressAnimation() {
		// The progress image is optional. When it exists, setup has already cast its background to
		// AnimationDrawable, so that background must be one.
		if(this.mProgressImageView != null) {
			this.mProgressImageView.setVisibility(View.VISIBLE);
			this.mProgressAnimation.start();
		}
	}

	/**
	 * Inflates with no parent. The icon and receipt views are dereferenced directly, so the layout
	 * must contain them, while a missing progress view leaves both progress fields null.
	 */
	private void setup() {
		LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mView = inflater.inflate(this.mRootViewId, null);
		this.mView.setOnTouchListener(this.mTouchListener);
		View view = this.mView.findViewById(this.mIconViewId);
		view.setOnTouchListener(this.mTouchListener);
		this.mReceiptNumberTextView = (TextView)this.mView.findViewById(this.mReceiptNumberTextViewId);
		this.mReceiptNumberTextView.setOnTouchListener(this.mTouchListener);
		this.mProgressImageView = (ImageView)this.mView.findViewById(this.mProgressImageViewId);
		if(this.mProgressImageView != null) {
			this.mProgressAnimation = (AnimationDrawable)this.mProgressImageView.getBackground();
		} else {
			this.mProgressAnimation = null;
		}

	}
}
