/*
 * Path that records one stroke at a time: press opens a contour, move extends it and release ends
 * it. mPressing makes out-of-order calls return false without touching the path.
 */
package jp.co.telvezo.ore1.host.widget;

import android.graphics.Path;

/**
 * ペン経路．
 */
public class PenPath extends Path {

	//--------------------------------------------------------------------------
	// Fields.
	//--------------------------------------------------------------------------
	
	/**
	 * ペンが直線を引いているかどうか．
	 */
	private boolean mPressing = false;
	
	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------
	
	/**
	 * 描画を開始する．
	 */
	public boolean press( int x, int y ) {
		if ( mPressing ) {
			return false;
		}
		
		mPressing = true;
		
		// Starts a new contour at the press point with a zero-length segment, so move and release
		// only need lineTo.
		moveTo( x, y );
		lineTo( x, y );
		return true;
	}
	
	/**
	 * 描画処理を進める．
	 */
	public boolean move( int x, int y ) {
		if ( ! mPressing ) {
			return false;
		}
		
		lineTo( x, y );
		return true;
	}
	
	/**
	 * 経路の描画を完了させる．
	 */
	public boolean release( int x, int y ) {
		if ( ! mPressing ) {
			return false;
		}
		
		lineTo( x, y );
		mPressing = false;
		return true;
	}
}
