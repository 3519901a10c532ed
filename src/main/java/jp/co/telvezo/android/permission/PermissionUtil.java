package jp.co.telvezo.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * パーミッションのユーティリティ。
 */
public class PermissionUtil {
    /**
     * このアプリにパーミッションが与えられているか判定します。
     * @param context コンテキスト
     * @param permission パーミッション名
     * @return 与えられていれば true
     */
    public static boolean check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
