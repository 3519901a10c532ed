package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * ストレージの項目 (空き容量 / 全容量)
 */
public class Storage {

    public static interface IResId extends ResourcedKey.IResId {
        int internal();
        int external();
    }

    /** 内部ストレージ */
    public static class Internal extends ResourcedItem {
        public Internal(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return size(mContext, Environment.getDataDirectory());
        }
    }

    /** 外部ストレージ (マウントされていなければ空) */
    public static class External extends ResourcedItem {
        public External(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return "";
            return size(mContext, Environment.getExternalStorageDirectory());
        }
    }

    @SuppressWarnings("deprecation")
    private static String size(Context context, File path) {
        final StatFs stat = new StatFs(path.getPath());
        final long blockSize = stat.getBlockSize();
        return Formatter.formatFileSize(context, blockSize * stat.getAvailableBlocks())
                + " / " + Formatter.formatFileSize(context, blockSize * stat.getBlockCount());
    }

}
