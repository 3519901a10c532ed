package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.Rebootに関する定数を定義します。
 */
public class Reboot {
    /**
     * 機能情報フラグの最大値
     */
    public static final int CapabilityFlagsAll = 4;

    /**
     *ReBootの機能情報フラグ
     */
    public static class CapabilityFlag {
        /**
         * NONE
         */
        public static final int NONE = 0x00000000;

        /**
         * 通常モードのReboot指定ビット
         */
        public static final int NORMAL = 0x00000002;

        /**
         * セーフモードのReboot指定ビット
         */
        public static final int SAFE = 0x00000004;
    }

    /**
     * Rebootのモード
     */
    public static class Mode {
        /**
         * 通常モード
         */
        public static final int NORMAL = 1;

        /**
         * セーフモード
         */
        public static final int SAFE = 2;

    }

}
