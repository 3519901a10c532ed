package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Build;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * OS の項目
 */
public class Os {

    public static interface IResId extends ResourcedKey.IResId {
        int name();
        int firmware();
        int baseband();
        int kernel();
        int build();
    }

    /** OS 名 (osName が null なら get() の値) */
    public static class Name extends ResourcedItem {
        private final String mOsName;

        public Name(Context context, int resId, String osName) {
            super(context, resId);
            mOsName = osName;
        }

        /** この端末の OS 名を返します */
        public static String get() {
            return "Android " + Build.VERSION.RELEASE;
        }

        @Override
        public String getValue() {
            return (mOsName != null) ? mOsName : get();
        }
    }

    /** ファームウェアのバージョン */
    public static class FirmwareVersion extends ResourcedItem {
        public FirmwareVersion(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return Build.VERSION.RELEASE;
        }
    }

    /** ベースバンドのバージョン */
    public static class BasebandVersion extends ResourcedItem {
        public BasebandVersion(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            final String version = Build.getRadioVersion();
            return (version != null) ? version : Build.UNKNOWN;
        }
    }

    /** カーネルのバージョン */
    public static class KenelVersion extends ResourcedItem {
        public KenelVersion(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return System.getProperty("os.version");
        }
    }

    /** ビルド番号 */
    public static class BuildNumber extends ResourcedItem {
        public BuildNumber(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return Build.DISPLAY;
        }
    }

}
