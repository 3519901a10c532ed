package jp.co.telvezo.oda.system;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Field;

import jp.co.telvezo.android.permission.PermissionUtil;
import jp.co.telvezo.oda.IPowerManager;

/**
 * プラットフォームの PowerManager による再起動。android.permission.REBOOT が必要です。
 */
public class PowerManagerSystem implements IPowerManager {
    private static final String TAG = PowerManagerSystem.class.getSimpleName();

    private final Context mContext;
    private final boolean mConfirm;

    /**
     * @param context
     * @param confirm 再起動の前にプラットフォームの確認ダイアログを出すか
     */
    public PowerManagerSystem(final Context context, final boolean confirm) {
        mContext = context;
        mConfirm = confirm;
    }

    @Override
    public boolean canReboot() {
        return PermissionUtil.check(mContext, Manifest.permission.REBOOT);
    }

    @Override
    public boolean reboot(final String reason) {
        if (!canReboot()) {
            return false;
        }
        final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        try {
            if (mConfirm) {
                // 確認つきの再起動は非公開の IPowerManager.reboot(confirm, reason, wait) だけにあります。
                final Field service = PowerManager.class.getDeclaredField("mService");
                service.setAccessible(true);
                ((android.os.IPowerManager) service.get(powerManager)).reboot(true, reason, false);
            } else {
                powerManager.reboot(reason);
            }
            return true;
        } catch (final Exception e) {
            Log.w(TAG, "reboot() failed.", e);
            return false;
        }
    }
}
