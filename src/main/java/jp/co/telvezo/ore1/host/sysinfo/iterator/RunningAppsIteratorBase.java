/*
 * Base for iterators over running-app items. update() empties the list and rewinds the read index
 * before the subclass refills it in updateImpl(), whose result it returns unchanged. hasNext() and
 * next() then walk the list by index. Every item shares one key, and its value gives label,
 * package name and memory usage.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.IItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.SysInfoAdaptor;

public abstract class RunningAppsIteratorBase implements IItemIterator {

  private final static String KEY = "04//key_mobile_running_application";
  private final static String FORMAT = "label=\"%s\" package_name=\"%s\" usage_mem=\"%d\"";

  protected final ArrayList<RunningAppItem> mItems;
  protected final ActivityManager mAM;
  protected final PackageManager mPM;

  /**
   * Read position into mItems; only update() resets it, so the list is read once per update.
   */
  private int mIndex = 0;

  public RunningAppsIteratorBase(Context context) {
    mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    mPM = context.getPackageManager();
    mItems = new ArrayList<RunningAppItem>();
  }

  @Override
  public boolean update() {
    mItems.clear();
    // Rewinding here keeps a new list from starting partway through.
    mIndex = 0;

    return updateImpl();
  }

  protected abstract boolean updateImpl();

  @Override
  public boolean hasNext() {
    return mIndex < mItems.size();
  }

  @Override
  public SysInfo.IItem next() {
    // Past the end, null is returned rather than an exception being thrown.
    if (!hasNext()) return null;
    SysInfo.IItem item = mItems.get(mIndex);
    mIndex++;
    return item;
  }

  /**
   * As {@link RunningAppsIterator} processes it synchronously,
   * this method returns true only.
   */
  @Override
  public boolean abort() {
    return true;
  }

  @Override
  public void remove() {}

  public static class RunningAppItem implements SysInfo.IItem {
    private final String mValue;

    public RunningAppItem(String packageName, String label, long memoryUsage) {
      // Label and package name are escaped; a memoryUsage of 2048 is written as usage_mem="2048".
      mValue = String.format(FORMAT, SysInfoAdaptor.escape(label), SysInfoAdaptor.escape(packageName), memoryUsage);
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

}
