package jp.co.telvezo.ore1.host.sysinfo.item;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.telvezo.android.permission.PermissionUtil;
import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * 接続中のネットワークの種類
 */
public class NetworkType implements SysInfo.IItem {
    private static final String KEY = "02//key_mobile_network_type";

    private final Context mContext;
    private final IResId mResIds;

    public static interface IResId {
        int bluetooth();
        int dummy();
        int ethernet();
        int mobile(NetworkInfo networkInfo);
        int mobileDun();
        int mobileHipri();
        int mobileMms();
        int mobileSupl();
        int noInfo();
        int notPermitted();
        int unknown();
        int wifi();
        int wimax();
    }

    public NetworkType(Context context, IResId resIds) {
        mContext = context;
        mResIds = resIds;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getValue() {
        return mContext.getString(getValueResId());
    }

    @SuppressWarnings("deprecation")
    private int getValueResId() {
        if (!PermissionUtil.check(mContext, Manifest.permission.ACCESS_NETWORK_STATE)) return mResIds.notPermitted();
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return mResIds.noInfo();
        switch (info.getType()) {
        case ConnectivityManager.TYPE_MOBILE:       return mResIds.mobile(info);
        case ConnectivityManager.TYPE_MOBILE_DUN:   return mResIds.mobileDun();
        case ConnectivityManager.TYPE_MOBILE_HIPRI: return mResIds.mobileHipri();
        case ConnectivityManager.TYPE_MOBILE_MMS:   return mResIds.mobileMms();
        case ConnectivityManager.TYPE_MOBILE_SUPL:  return mResIds.mobileSupl();
        case ConnectivityManager.TYPE_WIFI:         return mResIds.wifi();
        case ConnectivityManager.TYPE_WIMAX:        return mResIds.wimax();
        case ConnectivityManager.TYPE_BLUETOOTH:    return mResIds.bluetooth();
        case ConnectivityManager.TYPE_DUMMY:        return mResIds.dummy();
        case ConnectivityManager.TYPE_ETHERNET:     return mResIds.ethernet();
        default:                                    return mResIds.unknown();
        }
    }

}
