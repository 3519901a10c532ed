/*
 * Forwards each PointViewContainer call to a target that setContainer can set or replace at any
 * time. While no target is set, every call returns false and does nothing.
 */
package jp.co.telvezo.ore1.host.widget;

import android.view.View;

/**
 * ポインタ描画コンテナのプロキシ．
 */
public class PointViewContainerProxy implements PointViewContainer {

	//--------------------------------------------------------------------------
	// Fields.
	//--------------------------------------------------------------------------

	/**
	 * コンテナ．
	 */
	private PointViewContainer mContainer;

	//--------------------------------------------------------------------------
	// Constructor.
	//--------------------------------------------------------------------------

	/**
	 * コンストラクタ．
	 */
	public PointViewContainerProxy() {
		// Starts with no target, so every call returns false until setContainer is called.
		this( null );
	}

	/**
	 * コンストラクタ．
	 * @param container コンテナ．
	 */
	public PointViewContainerProxy( PointViewContainer container ) {
		setContainer( container );
	}

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * コンテナを設定する．
	 * @param container コンテナ．
	 */
	public void setContainer( PointViewContainer container ) {
		// Passing null returns the proxy to the state where every call returns false.
		mContainer = container;
	}

	//--------------------------------------------------------------------------
	// implement PointViewContainer
	//--------------------------------------------------------------------------

	@Override
	public boolean viewIsAdded( View view ) {
		// Returning false without a target makes PointView.showImpl take its addView branch, which
		// then also returns false.
		if ( mContainer == null ) {
			return false;
		}
		return mContainer.viewIsAdded( view );
	}

	@Override
	public boolean addView( View view, int x, int y ) {
		if ( mContainer == null ) {
			return false;
		}
		return mContainer.addView( view, x, y );
	}

	@Override
	public boolean moveView( View view, int x, int y ) {
		if ( mContainer == null ) {
			return false;
		}
		return mContainer.moveView( view, x, y );
	}

	@Override
	public boolean removeView( View view ) {
		if ( mContainer == null ) {
			return false;
		}
		return mContainer.removeView( view );
	}

}
