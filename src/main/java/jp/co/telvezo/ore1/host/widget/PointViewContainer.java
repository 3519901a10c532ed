package jp.co.telvezo.ore1.host.widget;

import android.view.View;

/**
 * 任意の View に対してレイアウト可能な機能を持つインターフェース．
 */
public interface PointViewContainer {

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * 指定ビューが追加されているかどうか．
	 * @param view View オブジェクト．
	 * @return true: 追加されている．false: 追加されていない．
	 */
	boolean viewIsAdded( View view );

	/**
	 * ビューの追加．
	 * @param view View オブジェクト．
	 * @param x レイアウト x 座標．
	 * @param y レイアウト y 座標．
	 * @return true: 追加に成功．false: 追加に失敗．
	 */
	boolean addView( View view, int x, int y );

	/**
	 * ビューの移動．
	 * @param view View オブジェクト．
	 * @param x レイアウト x 座標．
	 * @param y レイアウト y 座標．
	 * @return true: 移動に成功．false: 移動に失敗したか，引数が不適切．
	 */
	boolean moveView( View view, int x, int y );

	/**
	 * ビューの削除．
	 * @param view View オブジェクト．
	 * @return true: 削除に成功．false: 削除に失敗したか，引数が不適切．
	 */
	boolean removeView( View view );
}
