/*
 * Places views as direct children of one ViewGroup at screen coordinates. moveView converts screen
 * coordinates to the group's local ones by subtracting the group's own screen position, then lays
 * the child out by hand at its current size. addView inserts the view hidden and defers the first
 * move to a posted Runnable, so the view has been measured first. fromActivity uses the Activity's
 * content view as the group.
 */
package jp.co.telvezo.ore1.host.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class PointViewContainerViewGroup implements PointViewContainer {

	//--------------------------------------------------------------------------
	// Fields.
	//--------------------------------------------------------------------------

	/**
	 * 親ビューグループ．
	 */
	private final ViewGroup mViewGroup;

	// 座標系オフセット変換用．

	/** 配列．計算用 */
	private final int[] mOffset = {0, 0};
	/** 座標系オフセット値 */
	private int mOffsetX = 0;
	/** 座標系オフセット値 */
	private int mOffsetY = 0;

	//--------------------------------------------------------------------------
	// Constructor.
	//--------------------------------------------------------------------------

	/**
	 * コンストラクタ．
	 * @param viewGroup 親ビューグループ．
	 */
	public PointViewContainerViewGroup( ViewGroup viewGroup ) {
		if ( viewGroup == null ) {
			throw new IllegalArgumentException( "viewGroup must be not null." );
		}

		mViewGroup = viewGroup;
	}

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * Activity のコンテンツビューをコンテナとする．
	 * @param activity Activity オブジェクト．
	 * @return PointViewContainerViewGroup オブジェクト．
	 */
	public static PointViewContainerViewGroup fromActivity( Activity activity ) {
		if ( activity == null ) {
			throw new IllegalArgumentException( "activity must be not null." );
		}

		// Activity のコンテンツビューを取得する．
		ViewGroup root = (ViewGroup)activity.findViewById( android.R.id.content );
		// A null result from findViewById makes the constructor throw IllegalArgumentException.
		return new PointViewContainerViewGroup( root );
	}

	//--------------------------------------------------------------------------
	// implement PointViewContainer
	//--------------------------------------------------------------------------

	@Override
	public boolean viewIsAdded( View view ) {
		final int count = mViewGroup.getChildCount();
		for ( int i = 0; i < count; ++i ) {
			// Identity check on direct children only; a view nested deeper counts as not added.
			if ( mViewGroup.getChildAt( i ) == view ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether the Runnable was queued, not whether the view is placed; the view stays
	 * INVISIBLE until that Runnable has laid it out.
	 */
	@Override
	public boolean addView( final View view, final int x, final int y ) {
		// ビューを非表示にする．
		view.setVisibility( View.INVISIBLE );
		// コンテナに追加する．
		mViewGroup.addView( view );

		// 最初はビューのサイズが取れない．サイズが取れない時点で layout しても見当違いの位置になる．
		// post メソッドの実行順序が，ビューの描画に追いついた段階で実行させる．
		return view.post( new Runnable() {
			@Override
			public void run() {
				// ビューの位置を更新する．
				moveView( view, x, y );

				// ビューを可視状態に変更する．
				view.setVisibility( View.VISIBLE );
			}
		} );
	}

	@Override
	public boolean moveView( View view, int x, int y ) {
		// 座標系補正する．
		updateOffset();
		// Example: a group at screen (0,48) and a request for (100,200) give local (100,152). The
		// layout keeps the current width and height, so a view not yet measured gets zero size.
		x -= mOffsetX;
		y -= mOffsetY;

		// 位置を更新する．
		view.layout( x, y, x + view.getWidth(), y + view.getHeight() );

		return true;
	}

	@Override
	public boolean removeView( View view ) {
		// コンテナからビューを削除する．
		mViewGroup.removeView( view );

		// Always true, whether or not the view was a child.
		return true;
	}

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * ローカルの座標系からスクリーン座標系へのオフセット値を更新する．
	 */
	private void updateOffset() {
		mViewGroup.getLocationOnScreen( mOffset );
		mOffsetX = mOffset[0];
		mOffsetY = mOffset[1];
	}
}
