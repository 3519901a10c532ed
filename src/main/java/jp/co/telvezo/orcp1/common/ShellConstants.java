package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.ShellXChannelに関する定数を定義します。
 */
public class ShellConstants {

    /**
     * ShellのCommandLineのバイト長
     */
    public class CommnadLineBytes {

        /**
         * コマンドラインのデフォルトbyte長
         */
        public static final int DEFAULT = 1024;

        /**
         * コマンドラインの最大byte長（注意:本番ではデフォルト長範囲内での利用を推奨します）
         */
        public static final int MAX = 4096;
    }

    /**
     * Shellのレスポンスのバイト長
     */
    public class ResponseBytes {
        /**
         * レスポンスのデフォルトbyte長
         */
        public static final int DEFAULT = 4096;

        /**
         * レスポンスの最大byte長（注意:本番ではデフォルト長範囲内での利用を推奨します）
         */
        public static final int MAX = 16384;
    }

}
