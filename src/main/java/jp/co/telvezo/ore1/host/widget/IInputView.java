package jp.co.telvezo.ore1.host.widget;

/**
 * タッチイベントを保持するクラス．
 */
public interface IInputView {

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
	 * 描画に必要なリソースを破棄する．
	 * void #stop() の後に呼び出すこと．
	 * @return true: 破棄が実行された，false: 実行されなかった．
	 */
	boolean close();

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
	 * タッチの開始を通知する．
	 * @param pointerID ポインタ ID．
	 * @param x 座標 X．
	 * @param y 座標 Y．
	 */
	boolean touchStart( int pointerID, int x, int y );

	/**
	 * Reports pointer movement with the same arguments as touchStart.
	 */
	boolean touchProgress( int pointerID, int x, int y );

	/**
	 * Ends the touch. It takes no pointer ID and no coordinates.
	 */
	boolean touchFinish();

}
