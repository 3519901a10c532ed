package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Build;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * ハードウェアの項目
 */
public class Hardware {

    public static interface IResId extends ResourcedKey.IResId {
        int modelNumber();
        int modelName();
        int board();
    }

    /** モデル番号 */
    public static class ModelNumber extends ResourcedItem {
        public ModelNumber(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return Build.MODEL;
        }
    }

    /** モデル名 (製品名) */
    public static class ModelName extends ResourcedItem {
        public ModelName(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return Build.PRODUCT;
        }
    }

    /** ボード */
    public static class Board extends ResourcedItem {
        public Board(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return Build.BOARD;
        }
    }

}
