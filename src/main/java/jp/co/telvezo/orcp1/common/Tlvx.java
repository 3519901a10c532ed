package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.Tlvxのプロクシクラス。
 * 
 * <p>
 * Tlvxクラスは送信専用にする。
 * </p>
 */
public class Tlvx {

    /**
     * TLVXチャネルのコンストラクタ
     * 
     * @param objectId オブジェクトID
     * @throws IllegalArgumentException objectIdが<code>0</code>である
     */
    private Tlvx(long objectId) {
        // Zero is rejected so every native send receives a non-zero object id; the constructor is
        // private.
        if (objectId == 0) {
            throw new IllegalArgumentException("objectId is 0.");
        }
        mObjectId = objectId;
    }

    /**
     * Tlvxにおける送受信に関してのコールバックです。 <br>
     * {@link Tlvx#send(int, byte[])}における送信に関しての非同期結果を受け取ることができます。
     */
    public interface ICallback {
        /**
         * Tlvxのハンドルが割り当てられた際に呼ばれます。
         * 
         * @param handle 割り当てられたハンドル
         */
        void onCreate(Tlvx handle);

        /**
         * Tlvxのハンドルが解放された際に呼ばれます。
         */
        void onDestroy();

        /**
         * 受信時に呼び出されます。
         * 
         * @param sequenceNo シーケンス番号
         * @param message 受信データ
         */
        void onReceive(int sequenceNo, byte[] message);

        /**
         * 送信状況の通知時に呼び出されます。
         * 
         * @param result 結果
         * @param sent 送信済バイト数
         * @param total 全体バイト数
         */
        void onSend(int result, int sent, int total);
    }

    /**
     * {@link Tlvx#send(int, byte[])} をネイティブコード用にラップしたメソッドです。
     * 
     * @param objectId objectId
     * @param sequenceNo シーケンス番号
     * @param message 送信メッセージ
     * @return long
     */
    private static native long send(long objectId, int sequenceNo, byte[] message);

    /**
     * C++側クラスを操作するためのオブジェクトID
     */
    private final long mObjectId;

    /**
     * 送信要求を出します。空配列はnullとして扱います。
     * 
     * @param sequenceNo シーケンス番号
     * @param message 送信するメッセージ
     * @return 送信要求の結果
     */
    public long send(int sequenceNo, byte[] message) {
        // Empty and null payloads are sent identically: an empty array is replaced by null, so
        // native code only ever sees null for no data. Example: send(7, new byte[0]) behaves like
        // send(7).
        if (message != null && message.length == 0) {
            return send(mObjectId, sequenceNo, null);
        } else {
            return send(mObjectId, sequenceNo, message);
        }
    }

    /**
     * 送信するデータ無しで送信要求を出します。
     * 
     * @param sequenceNo シーケンス番号
     * @return 送信要求の結果
     */
    public long send(int sequenceNo) {
        // Delegates to the two-argument send, so the null path is shared.
        return send(sequenceNo, null);
    }
}
