package jp.co.telvezo.orcp1.common;

/**
 * Holds only static members and the nested TextchatParam; all message limits come from native code
 * rather than Java constants.
 */
public final class Textchat {

    /**
     * テキストチャットに関するパラメータを管理するクラス
     */
    public static class TextchatParam {

        /**
         * 送信メッセージの長さ(byte) 最大長
         */
        private final int mSendMessageBytesMax;

        /**
         * 受信メッセージの長さ(byte) 最大長
         */
        private final int mRecvMessageBytesMax;

        /**
         * テキストチャットに関するパラメータをデフォルト値で生成します。
         * 
         */
        public TextchatParam() {
            // Both directions get the same native default, which still passes through the
            // validating constructor.
            this(Textchat.getMessageBytesDefault(), Textchat.getMessageBytesDefault());
        }

        /**
         * テキストチャットに関するパラメータを指定して生成します。
         * 
         * @param sendMessageBytesMax 送信メッセージの長さ(byte) 最大長
         * @param recvMessageBytesMax 受信メッセージの長さ(byte) 最大長
         * @throws IllegalArgumentException いずれかの値が不正である
         */
        public TextchatParam(int sendMessageBytesMax, int recvMessageBytesMax) {
            // Send is checked before receive, so when both are invalid the exception names
            // sendMessageBytesMax. Which values are valid is decided only by native code, not by a
            // comparison with getMessageBytesMax here.
            if (!Textchat.nativeVerifyMessageBytes(sendMessageBytesMax)) {
                throw new IllegalArgumentException("sendMessageBytesMax is invalid.");
            }
            if (!Textchat.nativeVerifyMessageBytes(recvMessageBytesMax)) {
                throw new IllegalArgumentException("recvMessageBytesMax is invalid.");
            }

            // The fields are final and set only after both checks pass, so a constructed
            // TextchatParam always holds verified values.
            mSendMessageBytesMax = sendMessageBytesMax;
            mRecvMessageBytesMax = recvMessageBytesMax;
        }

        /**
         * 送信メッセージの長さ(byte) 最大長を取得します。
         * 
         * @return int 送信メッセージの長さ(byte) 最大長
         */
        public int getSendMessageBytexMax() {
            return mSendMessageBytesMax;
        }

        /**
         * 受信メッセージの長さ(byte) 最大長を取得します。
         * 
         * @return int 受信メッセージの長さ(byte) 最大長
         */
        public int getRecvMessageBytexMax() {
            return mRecvMessageBytesMax;
        }
    }

    /**
     * テキストチャットのメッセージ（文字列）のデフォルトバイト数を取得します。
     * 
     * @return int テキストチャットのメッセージ（文字列）のデフォルトバイト数
     */
    public static int getMessageBytesDefault() {
        return nativeGetMessageBytesDefault();
    }

    /**
     * テキストチャットのメッセージ（文字列）の最大バイト数を取得します。
     * 
     * @return int テキストチャットのメッセージ（文字列）の最大バイト数
     */
    public static int getMessageBytesMax() {
        return nativeGetMessageBytesMax();
    }

    /**
     * テキストチャットのメッセージ（文字列）のバイト数のデフォルト値を取得します。
     * 
     * @return int テキストチャットのメッセージ（文字列）のバイト数のデフォルト値
     */
    private native static int nativeGetMessageBytesDefault();

    /**
     * テキストチャットのメッセージ（文字列）の最大バイト数を取得します。
     * 
     * @return int テキストチャットのメッセージ（文字列）の最大バイト数
     */
    private native static int nativeGetMessageBytesMax();

    /**
     * テキストチャットのメッセージ（文字列）のバイト数が正当であるかを確認します。
     *
     * @param messageBytes messageBytes
     * @return true バイト数のバッファ長が正当である
     * @return false バイト数のバッファ長が正当ではない
     */
    private native static boolean nativeVerifyMessageBytes(int messageBytes);
}
