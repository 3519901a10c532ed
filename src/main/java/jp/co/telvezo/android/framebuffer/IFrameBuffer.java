package jp.co.telvezo.android.framebuffer;

/**
 * 画面のフレームバッファ。エンジンが接続、開始、更新、停止の順に駆動します。
 * 戻り値: 0 成功, -1 失敗, 3 無効（停止済み）, 6 変化なし, 7 再開始が必要。
 */
public interface IFrameBuffer {
    int connect();

    int setScale(double scale);

    /** index 番目の画面の情報を info に書きます。 */
    int getMonitorInfo(int index, FrameBufferInfo info);

    /** index 番目の画面の取り込みを開始し、その情報を info に書きます。 */
    int start(int index, FrameBufferInfo info);

    int stop();

    /** 画面の更新を確認します。 */
    int update();

    int shutdown();
}
