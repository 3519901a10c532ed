/*
 * Shows one of several cursor views inside a PointViewContainer and moves it to given coordinates.
 * show, move and hide may be called on any thread; they only record the wanted form, position and
 * visibility under mLock and set mNeedsUpdate. A Runnable on the handler runs every
 * mUpdateIntervalMillis, consumes the flag and adds, moves or removes views through the container.
 * Bursts of calls between two ticks therefore collapse into one update with the latest values.
 * start begins that loop, and stop queues removal of every view and cancels the loop.
 */
package jp.co.telvezo.ore1.host.widget;

import android.os.Handler;
import android.view.View;

/**
 * 単一カーソルを表示する機能を備えたクラス．
 */
public class PointView implements IPointView {

	//--------------------------------------------------------------------------
	// Constants.
	//--------------------------------------------------------------------------

	/**
	 * 既定の更新時間(ミリ秒)．
	 */
	public static final long UPDATE_INTERVAL_MILLIS_DEFAULT = 40L;

	/**
	 * 更新時間(ミリ秒)の最大値．
	 */
	public static final long UPDATE_INTERVAL_MILLIS_MAXIMUM = 1000L;

	//--------------------------------------------------------------------------
	// Fields.
	//--------------------------------------------------------------------------

	/**
	 * アクセス用排他ロック．
	 */
	private final Object mLock = new Object();

	/**
	 * コンテナ．
	 */
	private final PointViewContainer mContainer;

	/**
	 * 形状数分のビュー．
	 */
	private final View[] mViews;

	/**
	 * UI ループ処理を行うハンドラ．
	 */
	private final Handler mHandler;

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
	private int mX = -1;
	private int mY = -1;

	/**
	 * アクティブなビュー．
	 */
	private View mViewActive = null;

	//--------------------------------------------------------------------------
	// Constructor.
	//--------------------------------------------------------------------------

	/**
	 * コンストラクタ．
	 * @param container           ビューを管理するコンテナ
	 * @param views               表示用のビュー群
	 * @param handler             UI ループ処理を行うハンドラ．基本的に UI のメインループ処理を行うものを入れるとよい．
	 * @param updateIntervalMillis 更新時間(ミリ秒)．
	 */
	public PointView( PointViewContainer container,
						View[] views,
						Handler handler,
						long updateIntervalMillis ) {
		// 引数チェック．
		if ( null == container ) {
			throw new IllegalArgumentException( "container must be not null." );
		}
		// Views must be non-empty and contain no null, so mViews[mForm] names a real view once
		// show has accepted a form.
		verifyViews( views );
		if ( null == handler ) {
			throw new IllegalArgumentException( "handler must be not null." );
		} else if ( updateIntervalMillis <= 0L ) {
			// The interval must lie in 1..1000 ms; the three-argument constructor uses 40 ms.
			throw new IllegalArgumentException( "updateIntervalMillis must be positive value." );
		} else if ( updateIntervalMillis > UPDATE_INTERVAL_MILLIS_MAXIMUM ) {
			throw new IllegalArgumentException( "updateIntervalMillis is too big." );
		}

		mContainer            = container;
		mViews                = views;
		mHandler              = handler;
		mUpdateIntervalMillis = updateIntervalMillis;
	}

	/**
	 * コンストラクタ．
	 * @param container コンテナ．
	 * @param views 表示用のビュー群
	 */
	public PointView( PointViewContainer container, View[] views, Handler handler ) {
		this( container, views, handler, UPDATE_INTERVAL_MILLIS_DEFAULT );
	}

	//--------------------------------------------------------------------------
	// implement IPointView
	//--------------------------------------------------------------------------

	@Override
	public boolean start() {
		if ( mHasStarted ) {
			return false;
		}
		// Set before post, so a failed post leaves the object marked started, and start returns
		// false on retry.
		mHasStarted = true;

		return mHandler.post( mUpdateHandler );
	}

	@Override
	public boolean stop() {
		if ( ! mHasStarted ) {
			return false;
		}

		// Removal is queued before the loop is cancelled; if queuing fails, nothing changes and
		// the object stays started.
		if ( ! mHandler.post( mHideHandler ) ) {
			return false;
		}
		mHasStarted = false;
		synchronized ( mLock ) {
			mVisibled = false;
		}

		// Pending update runs are dropped after mVisibled is cleared, leaving the queued hide to
		// remove every view.
		mHandler.removeCallbacks( mUpdateHandler );
		return true;
	}

	@Override
	public boolean show( int form, int x, int y ) {
		// Forms outside 0..mViews.length-1 are rejected before taking the lock.
		if ( form < 0 || form >= mViews.length ) {
			return false;
		}

		synchronized ( mLock ) {
			// The same form and position while visible is refused without work; a hidden cursor
			// always accepts.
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
	 * 周期更新用ハンドラ．
	 */
	private final Runnable mUpdateHandler = new Runnable() {
		@Override
		public void run() {
			synchronized ( mLock ) {
				// Runs on the handler's thread with mLock held, so show, move and hide wait until
				// the container call finishes, and mForm, mX and mY cannot change under it.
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
		View view = mViews[mForm];

		// 表示するビューと現在表示しているビューがちがう場合．
		if ( view != mViewActive && mViewActive != null ) {
			// 表示しているビューを削除する．
			mContainer.removeView( mViewActive );
		}

		// 表示内容のビューが既に追加されているかどうかで処理を分岐する．
		if ( mContainer.viewIsAdded( view ) ) {
			// 表示内容のビューが既に追加されている場合．位置の更新を行う．
			mContainer.moveView( view, mX, mY );
		}
		else {
			// 表示内容のビューを追加する．
			mContainer.addView( view, mX, mY );
		}

		// mViewActive lets the next showImpl drop the old form's view when the form changes;
		// switching from form 0 to 1 removes mViews[0] before mViews[1] is added or moved.
		mViewActive = view;
	}

	/**
	 * ユーザに筆跡を消去する．
	 */
	private void hideImpl() {
		for ( View view : mViews ) {
			// 全部のビューを削除しようとすればいい．
			// すでに削除されている場合，何も起こらない．
			mContainer.removeView( view );
		}
		mViewActive = null;
	}

	/**
	 * 引数から表示内容を更新するかどうか判定する．
	 */
	private boolean shouldUpdate( int form, int x, int y ) {
		// Example: form 2 visible at (10,20); show(2,10,20) returns false, while show(2,11,20)
		// returns true.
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

	/**
	 * 引数の検証を行う．
	 * @param views 表示用のビュー群
	 */
	private void verifyViews( View[] views ) {
		if ( null == views ) {
			throw new IllegalArgumentException( "views is null." );
		} else if ( views.length <= 0 ){
			throw new IllegalArgumentException( "views is empty." );
		}

		for ( View view : views ) {
			if ( view == null ) {
				throw new IllegalArgumentException( "views contains null." );
			}
		}
	}
}
