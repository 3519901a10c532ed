/*
 * Holds the URL byte-length limits: a default maximum of 4096 and a largest allowed maximum of
 * 8192.
 */
package jp.co.telvezo.orcp1.common;

public class UrlPushConstants {
    /**
     * URLの長さ（単位byte）
     */
    public static class UrlLength {
        /**
         * URLの最大長の最大値
         */
        public static final int MAX = 8192;

        /**
         * URLの最大長のデフォルト値
         */
        public static final int DEFAULT = 4096;
    }
    
}
