/*
 * Lists installed applications as items that all share one key, each value giving label, package
 * name and combined data plus code size. update() starts a background thread that asks the package
 * manager for every installed app; items reach a shared queue either directly or later from an
 * asynchronous stats callback, and a pending count tracks results not yet delivered. The queue,
 * the thread reference and the pending count are all guarded by mLock. Callers call update() and
 * then poll hasNext() and next(); next() can return null while hasNext() is true, because results
 * are still arriving.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import jp.co.telvezo.android.OsVersion;
import jp.co.telvezo.android.permission.PermissionUtil;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.IItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.SysInfoAdaptor;

public class InstalledAppsIterator
                       implements IItemIterator {

    private final static String TAG = InstalledAppsIterator.class.getSimpleName();
    private final static String KEY = "03//key_mobile_installed_application";
    /**
     * Two escaped strings and one decimal size; the inner item class reads it from the enclosing
     * instance.
     */
    private final String FORMAT
        = "label=\"%s\" package_name=\"%s\" data_size=\"%d\"";

    private final Object mLock = new Object();
    private final boolean mUsesPackageNameAsLabel;
    /**
     * Without GET_PACKAGE_SIZE, items are created with sizes of 0 and no stats callbacks are
     * requested.
     */
    private final boolean mPermitted;

    private final PackageManager mManager;
    private final Method mGetPackageSizeInfo;
    /**
     * Finished items; next() pops from the head, so items come out in the order they were queued,
     * which for callbacks is the order they complete.
     */
    private LinkedList<InstalledAppItem> mItems;

    public InstalledAppsIterator(final Context context, final boolean usesPackageNameAsLabel) {
        mUsesPackageNameAsLabel = usesPackageNameAsLabel;
        mPermitted = PermissionUtil.check(context, Manifest.permission.GET_PACKAGE_SIZE);
        if (!mPermitted) { Log.d(TAG, "you don't have " + Manifest.permission.GET_PACKAGE_SIZE); }
        mManager = context.getPackageManager();
        Method m = null;
        try {
            // Looks up getPackageSizeInfo(String, IPackageStatsObserver) by reflection on the
            // runtime PackageManager class; if that fails the field stays null and update()
            // refuses to start.
            m = mManager.getClass().getMethod("getPackageSizeInfo",
                                              String.class, IPackageStatsObserver.class);
        } catch (SecurityException e) {
            Log.d(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            Log.d(TAG, e.toString());
        }
        mGetPackageSizeInfo = m;
        mItems = new LinkedList<>();
    }

    public InstalledAppsIterator(final Context context) {
        this(context, false);
    }

    // 情報収集を行うスレッド（実行中でなければ null）
    private Thread mThread = null;
    /**
     * mThread is cleared in finally, so an exception inside addInfos still lets a later update()
     * start, and hasNext() can become false.
     */
    private final Runnable mTask = new Runnable() {
        @Override public void run() {
            try {
                addInfos();
            } finally {
                synchronized (mLock) { mThread = null; }
            }
        }
    };

    @Override
    public boolean update() {
        synchronized (mLock) {
            // A call made while a collection is running returns false and leaves the current
            // results untouched.
            if (mThread != null)       { return false; }
            if (mGetPackageSizeInfo == null) { return false; }
            // Results from the previous run that were never read are dropped here.
            mItems.clear();
            mPendingPackageCount = 0;
            mThread = new Thread(mTask);
            mThread.start();
            return true;
        }
    }

    @Override
    public boolean hasNext() {
        synchronized (mLock) {
            // True while the thread runs, while callbacks are pending, or while items are queued;
            // with the thread finished, 2 callbacks pending and an empty queue it is still true,
            // yet next() returns null.
            return null != mThread || 0 < mPendingPackageCount || 0 < mItems.size();
        }
    }

    @Override
    public SysInfo.IItem next() {
        synchronized (mLock) {
            // An empty queue yields null instead of an exception.
            if (mItems.size() <= 0) { return null; }
            return mItems.pop();
        }
    }

    // 処理は打ち切れない
    @Override
    public boolean abort() { return false; }

    @Override
    public void remove() {}

    private class InstalledAppItem implements SysInfo.IItem {
        private final String mValue;
        public InstalledAppItem(String packageName,
                                String label,
                                long dataSize, long codeSize) {
            // The data_size field is the sum of both sizes: 4096 data plus 8192 code is written as
            // data_size="12288".
            mValue = String.format(FORMAT,
                                   SysInfoAdaptor.escape(label),
                                   SysInfoAdaptor.escape(packageName),
                                   dataSize + codeSize);
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public String getKey() {
            return KEY;
        }
    }

    // 結果の追加を待っているパッケージの数
    private int mPendingPackageCount = 0;
    /**
     * Runs on the background thread and visits each installed application once.
     */
    private void addInfos() {
        for (ApplicationInfo info : getAppInfos()) {
            // Without the permission, items get zero sizes straight away; with it, they go through
            // the package-name path.
            if (!mPermitted) {
                addInfo(info);
            } else {
                addInfo(info.packageName);
            }
        }
    }

    private List<ApplicationInfo> getAppInfos() {
        // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but whose data was kept.
        return mManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    // 使用状況を取得する権限がない場合は使用されたサイズは 0 で項目を作る
    private void addInfo(ApplicationInfo info) {
        // The label is resolved before taking the lock, so the package manager call does not hold
        // it.
        String label = getLabel(info);
        synchronized (mLock) {
            mItems.add(new InstalledAppItem(info.packageName, label, 0, 0));
        }
    }

    // アプリの使用状況に応じた詳細な値を取得する
    private void addInfo(String packageName) {
        try {
            // On Oreo and newer the count goes up here and addInfo(packageName, 0, 0) brings it
            // back down in its finally block, so the net change is zero and the sizes are 0.
            if (OsVersion.isOreoOrNewer()) { // Call addInfo(packageName, dataSize, codeSize);
                synchronized (mLock) { mPendingPackageCount++; }
                addInfo(packageName, 0, 0);
            } else {
                // Android 8.0 未満では getPackageSizeInfo を呼び、結果は mObserver で受け取る
                mGetPackageSizeInfo.invoke(mManager, packageName, mObserver);
                // The count rises only after invoke returns without an exception, so a failed
                // request never leaves hasNext() waiting for a callback.
                synchronized (mLock) { mPendingPackageCount++; }
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Log.d(TAG, e.toString());
        } catch (InvocationTargetException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * The stats result comes back through this binder stub, possibly on a different thread, which
     * is why the item is added under mLock.
     */
    private final IPackageStatsObserver.Stub mObserver
        = new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
                                                                  throws RemoteException {
                    String packageName = stats.packageName;
                    long dataSize = stats.dataSize;
                    long codeSize = stats.codeSize;
                    addInfo(packageName, dataSize, codeSize);
                }

            };

    /**
     * The pending count is decremented in finally whether or not the lookup succeeds, so each
     * counted package is settled once; a package that can no longer be found produces no item.
     */
    private void addInfo(String packageName, long dataSize, long codeSize) {
        InstalledAppItem item = null;
        try {
            ApplicationInfo info = mManager.getApplicationInfo(packageName, 0);
            String label = getLabel(info);
            item = new InstalledAppItem(packageName, label, dataSize, codeSize);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        } finally {
            synchronized (mLock) {
                if (item != null) { mItems.add(item); }
                mPendingPackageCount--;
            }
        }
    }

    private String getLabel(ApplicationInfo info) {
        // When the flag is set, the package name is used and no label lookup is made.
        if (mUsesPackageNameAsLabel) return info.packageName;
        return mManager.getApplicationLabel(info).toString();
    }

}
