package jp.co.telvezo.ore1.host.widget;

/**
 * 描画処理を行うインターフェース．
 */
public interface IPaintView {

	//--------------------------------------------------------------------------
	// Methods.
	//--------------------------------------------------------------------------

	/**
	 * 描画処理を開始する．
	 * UI スレッドから呼び出すこと．
	 * @return true: 実行開始に成功，false: すでに実行中でできなかった．
	 */
	boolean start();

	/**
	 * 描画処理を停止する．
	 * UI スレッドから呼び出すこと．
	 * @return true: 実行停止に成功，false: すでに停止中でできなかった．
	 */
	boolean stop();

	/**
	 * 描画に使うリソースを開放する．
	 * void #stop() の後に呼び出すこと．
	 * @return true: 開放に成功，false: すでに開放済みなどで失敗．
	 */
	boolean close();

	/**
	 * 描画を開始する．
	 */
	boolean press( int x, int y );

	/**
	 * 描画処理を進める．
	 */
	boolean move( int x, int y );

	/**
	 * 経路の描画を完了させる．
	 */
	boolean release( int x, int y );

	/**
	 * 表示内容を消去する．
	 */
	boolean clear();
}
