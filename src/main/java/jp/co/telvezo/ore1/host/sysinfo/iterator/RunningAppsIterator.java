/*
 * Fills the base class's item list synchronously with one entry per running process that
 * ActivityManager reports. Each entry carries a package name, a label and a memory usage obtained
 * through AppInfoUtils. Processes whose package cannot be resolved are logged and skipped.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

import jp.co.telvezo.utils.AppInfoUtils;

public class RunningAppsIterator extends RunningAppsIteratorBase {

  private final static String TAG = RunningAppsIterator.class.getSimpleName();

  private final boolean mUsesPackageNameAsLabel;
  private final AppInfoUtils mAppInfoUtils;

  public RunningAppsIterator(Context context) {
    this(context, false);
  }

  public RunningAppsIterator(Context context, boolean usesPackageNameAsLabel) {
    super(context);
    mUsesPackageNameAsLabel = usesPackageNameAsLabel;
    mAppInfoUtils = new AppInfoUtils(context);
  }

  @Override
  public boolean updateImpl() {
    List<ActivityManager.RunningAppProcessInfo> processes = mAM.getRunningAppProcesses();
    // A null process list counts as a successful update with zero items.
    if (processes == null) return true;
    for (ActivityManager.RunningAppProcessInfo proc : processes) {
      try {
        // A NameNotFoundException skips only this process, and the loop continues with the rest.
        mItems.add(createRunningAppItem(proc));
      } catch (PackageManager.NameNotFoundException e) {
        Log.d(TAG, e.toString());
      }
    }
    return true;
  }

  RunningAppItem createRunningAppItem(ActivityManager.RunningAppProcessInfo proc)
                                         throws PackageManager.NameNotFoundException {
    // The package name is derived from the process name, and the label and item are built from it.
    String packageName = mAppInfoUtils.getPackageName(proc.processName);
    String label = getLabel(packageName, proc);
    long memoryUsage = mAppInfoUtils.getMemoryUsageInBytes(proc);
    return new RunningAppItem(packageName, label, memoryUsage);
  }

  private String getLabel(String packageName, ActivityManager.RunningAppProcessInfo proc)
                                         throws PackageManager.NameNotFoundException {
    // When the flag is set, the package name is used and the display-label lookup is skipped.
    if (mUsesPackageNameAsLabel) return packageName;
    return mAppInfoUtils.getDisplayLabel(proc.uid, proc.processName);
  }

}
