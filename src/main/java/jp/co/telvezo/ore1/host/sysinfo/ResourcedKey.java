package jp.co.telvezo.ore1.host.sysinfo;

import android.content.Context;

/**
 * Item with a key from string resources and no value
 */
public class ResourcedKey extends ResourcedItem {

    /**
     * @param context context used to load the key string
     * @param resId string resource id of the key
     */
    public ResourcedKey(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public String getValue() {
        // Always null; popItem passes this null through as the item's value.
        return null;
    }
    
    /**
     * キーのリソース ID を返します
     */
    public static interface IResId {
        int key();
    }
}
