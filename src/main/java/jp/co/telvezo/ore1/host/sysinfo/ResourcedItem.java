package jp.co.telvezo.ore1.host.sysinfo;

import android.content.Context;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * Base implementation of IItem using string resources
 */
public abstract class ResourcedItem implements SysInfo.IItem {
    protected final Context mContext;
    private final int mResId;

    /**
     * @param context context used to load the key string
     * @param resId string resource id of the key
     */
    public ResourcedItem(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    @Override
    public String getKey() {
        // Resolved on every call, so the key follows the current configuration. getValue is left
        // to subclasses.
        return mContext.getString(mResId);
    }

}
