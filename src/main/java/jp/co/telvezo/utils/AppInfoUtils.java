/*
 * Resolves readable names and memory figures for running processes, using the PackageManager and
 * ActivityManager captured at construction. getDisplayLabel tries its sources in a fixed order:
 * the application whose package equals the process name, the only package for the uid, a
 * shared-user label, a matching running service's label or class name, and finally the uid's first
 * package. It throws NameNotFoundException when none of these gives a name. The private helpers
 * load application info with FLAGS, and turn a class name into its simple name when no label is
 * set.
 */
package jp.co.telvezo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.text.TextUtils;

import java.util.List;

/** <p>AppInfo utility methods.</p>
 *
 */
public class AppInfoUtils {
    /**
     * Passed to every application and service lookup here, so packages flagged as uninstalled can
     * still be found.
     */
    private static final int FLAGS = PackageManager.GET_UNINSTALLED_PACKAGES;
    /**
     * Upper bound on how many running services are fetched when looking for one that matches the
     * uid and process.
     */
    private static final int MAX_SERVICES = 1000;

    protected final ActivityManager mAM;
    protected final PackageManager mPM;

    public AppInfoUtils(Context context) {
        mAM = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mPM = context.getPackageManager();
    }

    /**
     * Strips a ":suffix" process qualifier, so "pkg.app:remote" gives "pkg.app"; a name without a
     * colon comes back unchanged.
     */
    public String getPackageName(String processName) {
        int pos = processName.lastIndexOf(":");
        if (0 <= pos && pos < processName.length()) {
            return processName.substring(0, pos);
        }

        return processName;
    }

    /** <p>Retrieve a displayable label for a given application uid or process name, if reasonable.
     * Throws NameNotFoundException if no label can be found.</p>
     *
     * @param uid
     * @param processName
     * @return
     */
    public String getDisplayLabel(int uid, String processName) throws PackageManager.NameNotFoundException {
        try {
            // パッケージ名が指定されている場合、対応するアプリケーション情報があり、その UID が一致していれば、アプリの名称を取得
            ApplicationInfo ai = getApplicationInfo(processName);
            // A matching package name is not enough; the uid must agree too, otherwise the search
            // moves on to the uid's packages.
            if (ai.uid == uid) {
                return getDisplayLabel(ai);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // 処理にかかわった可能性のあるパッケージ名に一致するアプリケーション情報があれば、アプリの名称を取得
        String[] packages = mPM.getPackagesForUid(uid);
        // No packages for the uid means none of the later steps can produce a name.
        if (packages == null) {
            throw new PackageManager.NameNotFoundException(processName);
        }
        // With exactly one package, its application label is used directly; a failure here falls
        // through to the shared-user and service searches.
        if (packages.length == 1) {
            try {
                return getDisplayLabel(packages[0]);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        for (String name : packages) {
            try {
                PackageInfo pi = mPM.getPackageInfo(name, 0);
                // A zero sharedUserLabel means the package declares no shared-user label resource,
                // so that package is skipped.
                if (pi.sharedUserLabel != 0) {
                    CharSequence nm = mPM.getText(name, pi.sharedUserLabel, pi.applicationInfo);
                    if (nm != null) {
                        return nm.toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // サービスの名称を取得
        List<ActivityManager.RunningServiceInfo> services = mAM.getRunningServices(MAX_SERVICES);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo si : services) {
                // Both uid and process name must match; TextUtils.equals also treats two nulls as
                // equal.
                if (uid == si.uid && TextUtils.equals(processName, si.process)) {
                    // A NameNotFoundException from getServiceInfo is not caught here and leaves
                    // the method.
                    ServiceInfo info = mPM.getServiceInfo(si.service, FLAGS);
                    if (info != null) {
                        return String.valueOf(makeLabel(si.service.getClassName(), info));
                    }
                }
            }
        }

        // それでも見つからなければ、UID に一致する最初のアプリケーション情報を流用
        try {
            // Last resort: the first package for the uid, even when several packages share it.
            return getDisplayLabel(packages[0]);
        } catch (PackageManager.NameNotFoundException e) {
        }

        throw new PackageManager.NameNotFoundException(processName);
    }

    /** <p>アクティビティマネージャーから指定されたプロセスが使用しているメモリ量を取得します。<p>PSS(Proportional Set Size)=バイト単位</p></p>
     *
     * @param runningProcess
     * @return PSS
     */
    public int getMemoryUsageInBytes(final ActivityManager.RunningAppProcessInfo runningProcess) {
        int total = 0;
        int[] pids = { runningProcess.pid };
        Debug.MemoryInfo[] info = mAM.getProcessMemoryInfo(pids);
        if (info.length>0) {
            // getTotalPss reports kilobytes, so 2048 becomes 2097152 bytes; an empty result array
            // leaves the value at 0.
            total = info[0].getTotalPss() * 1024;
        }
        return total;
    }

    private String getDisplayLabel(ApplicationInfo ai) {
        return ai.loadLabel(mPM).toString();
    }

    private String getDisplayLabel(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = getApplicationInfo(packageName);
        return getDisplayLabel(ai);
    }

    private ApplicationInfo getApplicationInfo(String packageName) throws PackageManager.NameNotFoundException {
        return mPM.getApplicationInfo(packageName, FLAGS);
    }

    private CharSequence makeLabel(String className, PackageItemInfo info) {
        if (hasLabel(info)) {
            CharSequence label = info.loadLabel(mPM);
            if (label != null) {
                return label;
            }
        }
        return makeLabel(className);
    }

    private CharSequence makeLabel(String className) {
        int pos = className.lastIndexOf('.');
        // "a.b.MyService" yields "MyService"; a name without a dot is returned whole.
        return pos >= 0 ? className.substring(pos + 1, className.length()) : className;
    }

    private boolean hasLabel(PackageItemInfo info) {
        if (info == null) return false;
        // A label counts as present if either a label resource id or a literal label is set; only
        // then is loadLabel tried before falling back to the class name.
        return info.labelRes != 0 || info.nonLocalizedLabel != null;
    }

}
