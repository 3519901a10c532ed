package jp.co.telvezo.android;

import android.os.Build;

/**
 * 実行中の OS バージョンを判定します。
 */
public class OsVersion {
    /** Android 3.0 (API 11) 以降か */
    public static boolean isHoneycombOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Android 6.0 (API 23) 以降か */
    public static boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Android 8.0 (API 26) 以降か */
    public static boolean isOreoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
