package jp.co.telvezo.ore1.host.widget;

/**
 * 単一カーソルを表示可能なインターフェース．
 */
public interface IPointView {
	
	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------
	
	/**
	 * 実行開始．
	 * UI スレッドから呼び出すこと．
	 * @return true: 開始，false: すでに開始要求済み．
	 */
	boolean start();
	
	/**
	 * 実行停止．
	 * UI スレッドから呼び出すこと．
	 * @return true: 停止，false: すでに停止要求済み．
	 */
	boolean stop();
	
	/**
	 * すべての筆跡の表示を要求する．
	 * UI からも別スレッドからも呼び出し可能．
	 * @param form フォーム番号．
	 * @param x 座標 X．
	 * @param y 座標 Y．
	 * @return true: 表示要求が成功，false: 無効な状態にあり失敗．
	 */
	boolean show( int form, int x, int y );
	
	/**
	 * すべての筆跡を非表示にするよう要求する．
	 * UI からも別スレッドからも呼び出し可能．
	 * @return true: 表示要求が成功，false: すでに非表示の状態にあり失敗．
	 */
	boolean hide();
	
	/**
	 * 現在表示している筆跡の位置を変更するよう要求する．
	 * UI からも別スレッドからも呼び出し可能．
	 * @param x 座標 X．
	 * @param y 座標 Y．
	 * @return true: 表示要求が成功，false: 無効な状態にあり失敗．
	 */
	boolean move( int x, int y );
}
