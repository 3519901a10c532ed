package jp.co.telvezo.orcp1.common;

/**
 * jp.co.telvezo.orcp1.SupportLogXclientChannelに関する定数を定義します。
 * <p>
 * 特に理由がなければ、デフォルトの範囲内での実装をおすすめします。
 */
public class SupportLogConstants {
    /**
     * ログのバッファサイズ（単位byte）のデフォルト値
     * <p>
     * 本番では デフォルト16Kで利用ください
     */
    public static final int LogLengthDefault = 16 * 1024;

    /**
     * ログのバッファサイズ（単位byte）の最大値
     */
    public static final int LogLengthMaximum = 64 * 1024;

    /**
     * システム情報のバッファサイズ（単位byte）のデフォルト値
     * <p>
     * 本番では デフォルト16Kで利用ください
     */
    public static final int SysInfoLengthDefault = 16 * 1024;

    /**
     * システム情報のバッファサイズ（単位byte）の最大値
     */
    public static final int SysInfoLengthMaximum = 64 * 1024;

}
