/*
 * Hosts an IPaintViewCanvas as a plain child view. attach adds it to a ViewGroup and starts a
 * self-reposting task; on each run the task invalidates the view if the canvas reports itself
 * dirty, then clears the flag. Each onDraw computes how far the view has moved on screen since the
 * previous draw and passes that shift as a Matrix to the canvas's draw. detach cancels the task
 * and removes the view, and neither call succeeds twice in a row.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描画処理に必要な機能を備えた View クラス．
 * 表示要素の Canvas のメソッドを呼び出す．
 */
public class PaintView extends View {

	//--------------------------------------------------------------------------
	// Fields.
	//--------------------------------------------------------------------------

	/**
	 * Canvas の実体．
	 */
	private final IPaintViewCanvas mCanvas;

	/**
	 * 更新時間(ミリ秒)．
	 */
	private final long mUpdateIntervalMillis;

	/**
	 * 直前の座標．
	 */
	private final int[] mLocationPrev = {0, 0};
	
	/**
	 * 現在の座標．
	 */
	private final int[] mLocationCurr = {0, 0};

	/**
	 * Reused on every draw; it holds either the shift since the previous draw or identity.
	 */
	private final Matrix mMatrix = new Matrix();
	
	/**
	 * 親ビューグループ．
	 */
	private ViewGroup mViewGroup = null;

	//--------------------------------------------------------------------------
	// Constructor.
	//--------------------------------------------------------------------------

	/**
	 * コンストラクタ．
	 * @param context コンテキスト．
	 * @param canvas 表示要素．
	 * @param updateIntervalMillis 更新間隔(ミリ秒)．
	 */
	public PaintView( Context context, IPaintViewCanvas canvas, long updateIntervalMillis ) {
		super( context );

		if ( canvas == null ) {
			throw new IllegalArgumentException( "canvas must be not null." );
		}
		mCanvas               = canvas;
		mUpdateIntervalMillis = updateIntervalMillis;
	}

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * 親ビューに取付ける．
	 * @param viewGroup ビューグループ．
	 * @return true: 取付けに成功した，false: すでに取付け済みのため失敗した．
	 */
	public boolean attach( ViewGroup viewGroup ) {
		if ( null == viewGroup ) {
			throw new IllegalArgumentException( "viewGroup must be not null." );
		} else if ( mViewGroup != null ) {
			return false;
		}
		viewGroup.addView( this );
		// Assigned before the first run, because the task returns without rescheduling while
		// mViewGroup is null. That first run, on the calling thread, schedules every later one.
		mViewGroup = viewGroup;

		// タスクスケジューリング．
		mTask.run();

		return true;
	}

	/**
	 * 親ビューから取り外す．
	 * @return true: 取り外しに成功した，false: すでに取外し済みのため失敗した．
	 */
	public boolean detach() {
		if ( mViewGroup == null ) {
			return false;
		}

		// タスク停止．
		removeCallbacks( mTask );
		
		// The task is cancelled before the view is removed, and clearing mViewGroup leaves the
		// task's null check as a second stop.
		mViewGroup.removeView( this );
		mViewGroup = null;
		return true;
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		
		// スクリーン座標に対して Matrix を更新する．
		updateMatrixToScreenCoordinates();
		// Canvas の draw メソッドをコールする．
		mCanvas.draw( canvas, mMatrix );
	}

	//--------------------------------------------------------------------------
	// Methods(inner use).
	//--------------------------------------------------------------------------

	/**
	 * スクリーン座標系のための Matrix 要素を更新する．
	 */
	private void updateMatrixToScreenCoordinates() {
		// スクリーン座標の取得．
		getLocationOnScreen( mLocationCurr );
		// Example: a first draw at screen (0,48) against prev (0,0) yields a translation of
		// (0,48), and prev becomes (0,48). The next draw at the same spot gets identity. Each
		// shift is reported once, which suits a canvas that transforms its content in place.
		if ( mLocationCurr[0] != mLocationPrev[0] || mLocationCurr[1] != mLocationPrev[1] ) {
			// スクリーン座標が前回の保持値と異なる場合．
			// 並行移動の要素を設定する．
			mMatrix.setTranslate( mLocationCurr[0] - mLocationPrev[0], mLocationCurr[1] - mLocationPrev[1] );

			// 前回の保持値を更新する．
			mLocationPrev[0] = mLocationCurr[0];
			mLocationPrev[1] = mLocationCurr[1];
		}
		else {
			// スクリーン座標に更新がない場合．
			// 要素をリセットする．
			mMatrix.reset();
		}
	}

	//--------------------------------------------------------------------------
	// Tasks.
	//--------------------------------------------------------------------------

	/**
	 * View 更新処理．
	 */
	private final Runnable mTask = new Runnable() {

		@Override
		public void run() {
			if ( mViewGroup == null ) {
				return;
			}

			// ダーティフラグに応じて invalidate メソッドをコールする．
			if ( mCanvas.isDirty() ) {
				// The flag is cleared after invalidate, so changes made before the next tick set
				// it again and trigger another redraw.
				invalidate();
				mCanvas.setDirty( false );
			}

			// 次回再描画処理のスケジューリング．
			postDelayed( PaintView.this.mTask, mUpdateIntervalMillis );
		}
	};
}
