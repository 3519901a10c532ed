package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.WindowManager;

import java.io.File;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * 端末の状態の項目
 */
public class DeviceStatus {

    public static interface IResId extends ResourcedKey.IResId {
        int suExistence();
        int suExists();
        int suNotExists();
        int wifiMacAddress();
        int batteryStatus();
        int batteryStatusCharging();
        int batteryStatusDischarging();
        int batteryStatusFull();
        int batteryStatusNotCharging();
        int batteryStatusUnknown();
        int batteryVoltage();
        int resolution();
    }

    /** su コマンドの有無 */
    public static class SuExistence extends ResourcedItem {
        private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"
        };
        private final IResId mResIds;

        public SuExistence(Context context, IResId resIds) {
            super(context, resIds.suExistence());
            mResIds = resIds;
        }

        @Override
        public String getValue() {
            for (String path : SU_PATHS) {
                if (new File(path).exists()) return mContext.getString(mResIds.suExists());
            }
            return mContext.getString(mResIds.suNotExists());
        }
    }

    /** Wi-Fi の MAC アドレス */
    public static class WifiMacAddress extends ResourcedItem {
        public WifiMacAddress(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            final WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        }
    }

    /** 画面の解像度 (幅x高さ) */
    public static class Resolution extends ResourcedItem {
        public Resolution(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            final Point size = new DisplayUtility().getRealSize(wm.getDefaultDisplay());
            return size.x + "x" + size.y;
        }
    }

    /** 電池 (ACTION_BATTERY_CHANGED の sticky intent から) */
    public static class Battery {

        private static int get(Context context, String extra, int defaultValue) {
            final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return (intent != null) ? intent.getIntExtra(extra, defaultValue) : defaultValue;
        }

        /** 充電状態 */
        public static class Status extends ResourcedItem {
            private final IResId mResIds;

            public Status(Context context, IResId resIds) {
                super(context, resIds.batteryStatus());
                mResIds = resIds;
            }

            @Override
            public String getValue() {
                switch (get(mContext, BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return mContext.getString(mResIds.batteryStatusCharging());
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return mContext.getString(mResIds.batteryStatusDischarging());
                case BatteryManager.BATTERY_STATUS_FULL:
                    return mContext.getString(mResIds.batteryStatusFull());
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return mContext.getString(mResIds.batteryStatusNotCharging());
                default:
                    return mContext.getString(mResIds.batteryStatusUnknown());
                }
            }
        }

        /** 電圧 (mV) */
        public static class Voltage extends ResourcedItem {
            public Voltage(Context context, int resId) {
                super(context, resId);
            }

            @Override
            public String getValue() {
                return get(mContext, BatteryManager.EXTRA_VOLTAGE, 0) + " mV";
            }
        }
    }

}
