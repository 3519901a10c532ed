/*
 * Shows one of several cursor views as floating windows through a FloatingViewManager and moves it
 * to the screen points given by show and move. Callers on any thread only record the wanted form,
 * position and visibility under mLock and set mNeedsUpdate. A Runnable on the handler runs every
 * mUpdateIntervalMillis, consumes that flag and adds, moves or removes views. A floating view may
 * not land where its params say, so a TransparentView placed at (0,0) measures the real origin in
 * its onDraw and adds the form view with a correcting offset. Later moves refine that offset from
 * where the view actually appeared.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

public class FloatingPointView implements IPointView {

	//--------------------------------------------------------------------------
	// Constants.
	//--------------------------------------------------------------------------

	/**
	 * アルファ値の最小値．
	 */
	public static final float ALPHA_MIN = 0f;

	/**
	 * アルファ値の最大値．
	 */
	public static final float ALPHA_MAX = 1f;

	/**
	 * 更新時間(ミリ秒)の最大値．
	 */
	public static final long UPDATE_INTERVAL_MILLIS_MAX = 1000L;

	//--------------------------------------------------------------------------
	// Fields.
	//--------------------------------------------------------------------------

	/**
	 * アクセス用排他ロック．
	 */
	private final Object mLock = new Object();

	private final DisplayUtility displayUtil = new DisplayUtility();

	/**
	 * マネージャ．
	 */
	private final FloatingViewManager mManager;

	/**
	 * UI ループ処理を行うハンドラ．
	 */
	private final Handler mHandler;

	/**
	 * 形状数分のビュー．
	 */
	private final View[] mViews;

	/**
	 * 透過ビュー．
	 * 実際の表示を行う際に，アニメーションが起こらない部分の座標系を取得する．
	 */
	private TransparentView mTransView;

	/**
	 * 透過ビュー用パラメータ．
	 */
	private FloatingViewParams mTransParams;

	/**
	 * パラメータ．
	 */
	private final FloatingViewParams mParams;

	/**
	 * 更新時間(ミリ秒)．
	 */
	private final long mUpdateIntervalMillis;

	/**
	 * 開始済みか．
	 */
	private boolean mHasStarted = false;

	/**
	 * 表示の更新が必要か．
	 */
	private boolean mNeedsUpdate = false;

	/**
	 * ユーザに表示されているか．
	 */
	private boolean mVisibled = false;

	/**
	 * 次回表示すべき内容．
	 */
	private int mForm = -1;
	/**
	 * Requested screen position, paired with mForm. All three start at -1 and are written only
	 * under mLock, by show and move.
	 */
	private int mX = -1;
	private int mY = -1;

	/**
	 * 座標系調整用の前回値．
	 */
	private int mPreX = -1, mPreY = -1;
	/**
	 * Correction added to mX/mY before positioning. It is zeroed whenever the form view must be
	 * re-added, then set by TransparentView.onDraw and adjusted in showImpl from where the view
	 * really landed.
	 */
	private int mDx = 0, mDy = 0;

	/**
	 * アクティブなビュー．
	 */
	private View mViewActive = null;

	//--------------------------------------------------------------------------
	// Constructor.
	//--------------------------------------------------------------------------

	/**
	 * コンストラクタ．
	 * @param manager             使用するマネージャ
	 * @param handler             UI ループ処理を行うハンドラ．基本的に UI のメインループ処理を行うものを入れるとよい．
	 * @param alpha               アルファ値( 0.0 ～ 1.0 の範囲 )．
	 * @param updateIntervalMillis 更新時間(ミリ秒)．
	 * @param views               表示用のビュー群
	 */
	public FloatingPointView(
			FloatingViewManager manager,
			Handler handler,
			float alpha,
			long updateIntervalMillis,
			View[] views) {

		// 引数チェック．
		if ( null == manager ) {
			throw new NullPointerException( "manager must be not null." );
		} else if ( null == handler ) {
			throw new NullPointerException( "handler must be not null." );
		} else if ( alpha < ALPHA_MIN ) {
			throw new IllegalArgumentException( "alpha is too small." );
		} else if ( alpha > ALPHA_MAX ) {
			throw new IllegalArgumentException( "alpha is too big." );
		} else if ( updateIntervalMillis <= 0L ) {
			throw new IllegalArgumentException( "updateIntervalMillis must be positive value." );
		} else if ( updateIntervalMillis > UPDATE_INTERVAL_MILLIS_MAX ) {
			throw new IllegalArgumentException( "updateIntervalMillis is too big." );
		}
		verifyViews( views );

		mManager              = manager;
		mHandler              = handler;
		mViews                = views;
		mUpdateIntervalMillis = updateIntervalMillis;

		mParams = new FloatingViewParams();
		mParams.setAlpha( alpha );
		// 左上基準．
		mParams.setGravity( Gravity.LEFT | Gravity.TOP );
		mParams.setNoLimitAllowed( true );
		mParams.setTouchable( false );

		// The TransparentView borrows the first view's Context, so it exists only when at least
		// one view is given; with an empty array show also rejects every form, since no index
		// passes the range check.
		if ( views.length >= 1 ) {
			// 透過ビューの初期化．
			mTransView   = new TransparentView( views[0].getContext() );
		}
		// These params stay fixed at alpha 1 and position (0,0), so the transparent view's screen
		// location shows where the manager's origin really lies.
		mTransParams = new FloatingViewParams();
		mTransParams.setAlpha( 1f );
		mTransParams.setGravity( Gravity.LEFT | Gravity.TOP );
		mTransParams.setNoLimitAllowed( true );
		mTransParams.setTouchable( false );
		mTransParams.setPosition( 0, 0 );
	}

	//--------------------------------------------------------------------------
	// implement IPointView
	//--------------------------------------------------------------------------

	@Override
	public boolean start() {
		if ( mHasStarted ) {
			return false;
		}
		// The flag is set before post, so a failed post still leaves the object started, and a
		// second start returns false.
		mHasStarted = true;

		return mHandler.post( mUpdateHandler );
	}

	@Override
	public boolean stop() {
		if ( ! mHasStarted ) {
			return false;
		}

		// The hide runnable is queued before the loop is cancelled; if queuing fails, nothing
		// changes and the object stays started.
		if ( ! mHandler.post( mHideHandler ) ) {
			return false;
		}
		mHasStarted = false;
		synchronized ( mLock ) {
			mVisibled = false;
		}

		// Pending update runs are dropped after mVisibled is cleared, leaving the queued hide to
		// remove the views.
		mHandler.removeCallbacks( mUpdateHandler );
		return true;
	}

	@Override
	public boolean show( int form, int x, int y ) {
		if ( form < 0 || form >= mViews.length ) {
			return false;
		}

		synchronized ( mLock ) {
			// Repeating the visible form and position returns false without scheduling work; a
			// hidden cursor always accepts.
			if ( ! shouldUpdate( form, x, y ) ) {
				return false;
			}
			mNeedsUpdate = true;
			mVisibled    = true;
			mForm        = form;
			mX           = x;
			mY           = y;
		}
		return true;
	}

	@Override
	public boolean hide() {
		synchronized ( mLock ) {
			if ( ! mVisibled ) {
				return false;
			}
			mNeedsUpdate = true;
			mVisibled    = false;
		}
		return true;
	}

	@Override
	public boolean move( int x, int y ) {
		synchronized ( mLock ) {
			// A hidden cursor cannot be moved, and the form stays as last shown.
			if ( ! mVisibled ) {
				return false;
			}
			mNeedsUpdate = true;
			mX = x;
			mY = y;
		}
		return true;
	}

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * 引数の検証を行う．
	 * @param views 表示用のビュー群
	 */
	private void verifyViews( View[] views ) {
		if ( null == views ) {
			throw new IllegalArgumentException( "views is null." );
		}
		for ( View view : views ) {
			if ( view == null ) {
				throw new IllegalArgumentException( "views contains null." );
			}
		}
	}

	/**
	 * 周期更新用ハンドラ．
	 */
	private final Runnable mUpdateHandler = new Runnable() {
		@Override
		public void run() {
			synchronized ( mLock ) {
				// Runs on the handler's thread with mLock held, so show, move and hide cannot
				// change mForm, mX or mY mid-update. Several calls between two ticks collapse into
				// one update with the latest values.
				if ( mNeedsUpdate ) {
					mNeedsUpdate = false;

					if ( mVisibled ) {
						showImpl();
					} else {
						hideImpl();
					}
				}
			}

			// Reposts itself every time, so only removeCallbacks in stop ends the loop.
			mHandler.postDelayed( mUpdateHandler, mUpdateIntervalMillis );
		}
	};

	/**
	 * 表示停止用ハンドラ．
	 */
	private final Runnable mHideHandler = new Runnable() {
		@Override
		public void run() {
			hideImpl();
		}
	};

	/**
	 * ユーザに筆跡を表示する．
	 */
	private void showImpl() {
		// 新しく表示するビューを取得する．
		final View view = mViews[mForm];

		// 表示するビューと現在表示しているビューがちがう場合．
		if ( view != mViewActive  && mViewActive != null ) {
			// 表示しているビューを削除する．
			mManager.removeView( mViewActive );
		}

		// 座標設定する．
		mParams.setPosition( mX, mY );

		// 表示するビューがすでに追加されている場合．
		if ( mManager.viewIsAdded( view ) ) {
			// すでに表示されている場所を調べる．
			final int[] location = new int[2];
			view.getLocationOnScreen( location );

			// Example: the view was last placed for a requested x of 100 (mPreX) but reports 120
			// on screen, so mDx changes by 100-120 = -20. A next request for 150 is then sent as
			// 130 and lands at 150. Equal positions leave the offset unchanged.
			if ( location[0] != mPreX || location[1] != mPreY ) {
				mDx = mDx + mPreX - location[0];
				mDy = mDy + mPreY - location[1];
			}

			// 座標を補正する．
			mParams.setPosition( mX + mDx, mY + mDy );

			// ビューの位置を更新する．
			mManager.updateView( view, mParams );
		}
		else {
			// A freshly added view gets its offset from TransparentView.onDraw, which the
			// invalidate below triggers; the form view itself is added there, not in this branch.
			mDx = 0;
			mDy = 0;

			// 座標系がすでに取得済みか判定する．
			if ( mTransView != null ) {
				if ( ! mManager.viewIsAdded( mTransView ) ) {
					// 透過ビューの追加．
					mManager.addView( mTransView, mTransParams );
				}
				// 透過ビューに対して，オンDrawを強制的に発火させる．
				mTransView.invalidate();
			}
		}

		// イベント処理のために，ここで現在の座標を保持しておく．
		mPreX = mX;
		// mPreX/mPreY keep the requested, uncorrected position, which the next showImpl compares
		// with the real screen location.
		mPreY = mY;

		mViewActive = view;
	}

	/**
	 * ユーザに筆跡を消去する．
	 */
	private void hideImpl() {
		// The transparent view is removed too, so the next show re-adds it and measures the origin
		// again.
		for ( View view : mViews ) {
			// 全部のビューを削除しようとすればいい．
			// すでに削除されている場合，何も起こらない．
			mManager.removeView( view );
		}
		// 透過ビューの削除．
		mManager.removeView( mTransView );

		mViewActive = null;
	}

	/**
	 * 引数から表示内容を更新するかどうか判定する．
	 */
	private boolean shouldUpdate( int form, int x, int y ) {
		if ( ! mVisibled ) {
			return true;
		}
		if ( form != mForm ) {
			return true;
		}
		if ( x != mX ) {
			return true;
		}
		if ( y != mY ) {
			return true;
		}
		return false;
	}

	//--------------------------------------------------------------------------
	// Classes.
	//--------------------------------------------------------------------------

	/**
	 * 透明ビュー．
	 * 表示ビューの実際の座標系を取得するために一時的に使う．常に透明なビューとする．
	 */
	private class TransparentView extends View{

		/**
		 * コンストラクタ．
		 * @param context
		 */
		public TransparentView( Context context ) {
			super( context );
		}

		@Override
		public void onDraw( Canvas canvas ) {
			// Only adds while the current form view is absent, so later draws of the transparent
			// view change nothing. Example: if (0,0) params put this view at screen (0,48), mDy
			// becomes -48, and a request for y 300 is added at 252 so that it lands at 300.
			if ( ! mManager.viewIsAdded( mViews[mForm] ) ) {
				final int[] location = new int[2];
				getLocationOnScreen( location );
				mDx = 0 - location[0];
				mDy = 0 - location[1];

				// 現在の座標値を調整する．
				mParams.setPosition( mX + mDx, mY + mDy );
				// 新しいビューを追加する．
				mManager.addView( mViews[mForm], mParams );
			}
		}
	}
}
