/*
 * Decides whether the device is a supported target; no model check is made, so isTargetDevice logs
 * and returns true.
 */
package jp.co.telvezo.orullpp01;

import android.util.Log;

/**
 * 対象デバイス判定
 */
public class CheckTargetDevice {

    /** TAG */
    private static final String TAG = "CheckTargetDevice";

    /**
     * 対象デバイスかを判定します。
     * @return 判定
     */
    public static boolean isTargetDevice() {

        Log.i(TAG, "Not Model check.");

        boolean result = true;

        return result;
    }
}
