/*
 * Adapts a PenPath to IPaintViewCanvas. press, move and release forward to the path and mark the
 * view dirty when the path accepted the event. start, stop, close and clear empty the path and
 * also mark it dirty, so the erased state gets redrawn. A polling host such as PaintView reads and
 * resets the dirty flag, and draw applies the given matrix to the path before stroking it with
 * mPaint.
 */
package jp.co.telvezo.ore1.host.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * ペンの経路を描画する表示要素．
 */
public class PenPathPaintView implements IPaintViewCanvas {

	//--------------------------------------------------------------------------
	// Methods(static).
	//--------------------------------------------------------------------------

	/**
	 * デフォルトの Paint を作成する．
	 * @return Paint オブジェクト． 
	 */
	private static Paint createDefaultPaint() {
		// Paint の設定．
		final Paint paint = new Paint();
		// Default stroke: red, width 5, no anti-aliasing, and STROKE style, so the path is drawn
		// as a line rather than filled.
		paint.setStyle( Paint.Style.STROKE );
		paint.setColor( PEN_COLOR_DEFAULT );
		paint.setStrokeWidth( PEN_STROKE_WIDTH_DEFAULT );
		paint.setAntiAlias( ANTI_ALIAS_ENABLED_DEFAULT );
		return paint;
	}

	//--------------------------------------------------------------------------
	// Fields.
	//--------------------------------------------------------------------------

	/**
	 * ペンの経路(Path の拡張)．
	 */
	private final PenPath mPath;

	/**
	 * 描画用ペイント．
	 */
	private final Paint mPaint;

	/**
	 * ダーティかどうか．
	 * 表示内容が変化した場合は true．
	 */
	private boolean mIsDirty = false;


	/**
	 * コンストラクタ．
	 * @param path ペンの経路．
	 * @param paint 経路の描画に使用するオブジェクト．
	 */
	public PenPathPaintView( PenPath path, Paint paint ) {
		if ( path == null ) {
			throw new IllegalArgumentException( "penPath must be not null." );
		} else if ( paint == null ) {
			throw new IllegalArgumentException( "paint must be not null." );
		}

		mPath  = path;
		mPaint = paint;
	}

	/**
	 * コンストラクタ．Paint はデフォルトの設定である．
	 * @param path ペンの経路．
	 */
	public PenPathPaintView( PenPath path ) {
		// Each instance built this way gets its own new Paint.
		this( path, createDefaultPaint() );
	}

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * ペンの経路を取得する．
	 * @return ペン経路のインスタンス．
	 */
	public PenPath getPenPath() {
		return mPath;
	}

	/**
	 * 経路の更新を内部的にリセットする．
	 * View 側で経路の描画を行う場合に呼び出す．
	 */
	public void clearDirty() {
		// Same effect as setDirty(false).
		mIsDirty = false;
	}

	//--------------------------------------------------------------------------
	// implement IPaintViewCanvas
	//--------------------------------------------------------------------------

	@Override
	public boolean close() {
		// 表示内容を消去する．
		reset();
		return true;
	}

	/**
	 * UI スレッドから呼び出すこと．
	 */
	@Override
	public boolean start() {
		// ペンの経路表示内容の初期化．
		reset();
		return true;
	}

	@Override
	public boolean stop() {
		// ペンの経路表示内容を消去する．
		reset();
		return true;
	}

	@Override
	public boolean press( int x, int y ) {
		final boolean isUpdated = mPath.press( x, y );
		// The |= keeps a pending redraw: a rejected event returns false and never clears a flag
		// set earlier.
		mIsDirty |= isUpdated;
		return isUpdated;
	}

	@Override
	public boolean move( int x, int y ) {
		final boolean isUpdated = mPath.move( x, y );
		mIsDirty |= isUpdated;
		return isUpdated;
	}

	@Override
	public boolean release( int x, int y ) {
		final boolean isUpdated = mPath.release( x, y );
		mIsDirty |= isUpdated;
		return isUpdated;
	}

	@Override
	public boolean clear() {
		reset();
		return true;
	}

	@Override
	public boolean isDirty() {
		return mIsDirty;
	}

	@Override
	public void setDirty( boolean dirty ) {
		mIsDirty = dirty;
	}

	/**
	 * transform changes the stored points of mPath in place, so each matrix passed in shifts the
	 * path for good; an identity matrix leaves it unchanged.
	 */
	@Override
	public void draw( Canvas canvas, Matrix mat ) {
		// 座標変換．
		mPath.transform( mat );
		// 描画．
		canvas.drawPath( mPath, mPaint );
	}

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * 表示内容を消去する．
	 */
	private void reset() {
		// ペンの経路を消去する．
		mPath.reset();

		// Dirty after reset, so an emptied path still triggers a redraw that erases the old
		// stroke.
		mIsDirty = true;
	}

	//--------------------------------------------------------------------------
	// Constants.
	//--------------------------------------------------------------------------

	/** デフォルトのペン色 */
	public static final int PEN_COLOR_DEFAULT = Color.RED;

	/** デフォルトのペン線幅 */
	public static final int PEN_STROKE_WIDTH_DEFAULT = 5;

	/** デフォルトのアンチエイリアスの有効性 */
	public static final boolean ANTI_ALIAS_ENABLED_DEFAULT = false;
}
