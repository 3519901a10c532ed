/*
 * Collects system-info items into a StaticItemIterator in the order the group methods are called.
 * Each group method first adds a ResourcedKey built from that group's key resource, then the
 * group's own items, all created with the same Context. A per-group flag makes a repeated call for
 * the same group do nothing, so each group appears at most once even if called again with other
 * resource ids. The methods return the builder for chaining, and build() returns whatever the
 * underlying builder has collected by then.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.content.Context;

import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;
import jp.co.telvezo.ore1.host.sysinfo.StaticItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.DeviceStatus;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.sysinfo.item.Storage;

public class BasicItemsBuilder {

  /**
   * Every item passes through add() into this builder, so the order of group calls decides the
   * order the iterator yields items.
   */
  private final StaticItemIterator.Builder mBuilder;

  private final Context mContext;

  public BasicItemsBuilder(Context context) {
    mContext = context;
    mBuilder = new StaticItemIterator.Builder();
  }

  /**
   * Set only after all of the OS items have been added; any later call to either addOsItems
   * overload is then a no-op.
   */
  private boolean mAddedOsItems = false;
  public BasicItemsBuilder addOsItems(Os.IResId resIds) {
    // Passes null as the OS name string.
    return addOsItems(resIds, null);
  }
  public BasicItemsBuilder addOsItems(Os.IResId resIds, String osNameString) {
    if (!mAddedOsItems) {
      add(new ResourcedKey(mContext, resIds.key()));
      // The optional OS name string is handed to Os.Name along with its resource id.
      add(new Os.Name(mContext, resIds.name(), osNameString));
      add(new Os.FirmwareVersion(mContext, resIds.firmware()));
      add(new Os.BasebandVersion(mContext, resIds.baseband()));
      add(new Os.KenelVersion(mContext, resIds.kernel()));
      add(new Os.BuildNumber(mContext, resIds.build()));
      mAddedOsItems = true;
    }
    return this;
  }

  private boolean mAddedHardwareItems = false;
  public BasicItemsBuilder addHardwareItems(Hardware.IResId resIds) {
    if (!mAddedHardwareItems) {
      add(new ResourcedKey(mContext, resIds.key()));
      add(new Hardware.ModelNumber(mContext, resIds.modelNumber()));
      add(new Hardware.ModelName(mContext, resIds.modelName()));
      add(new Hardware.Board(mContext, resIds.board()));
      mAddedHardwareItems = true;
    }
    return this;
  }

  private boolean mAddedCpuItems = false;
  public BasicItemsBuilder addCpuItems(Cpu.IResId resIds) {
    if (!mAddedCpuItems) {
      add(new ResourcedKey(mContext, resIds.key()));
      add(new Cpu.Processor(mContext, resIds.processor()));
      add(new Cpu.ClockFrequency(mContext, resIds.clockFrequency()));
      mAddedCpuItems = true;
    }
    return this;
  }

  private boolean mAddedStorageItems = false;
  public BasicItemsBuilder addStorageItems(Storage.IResId resIds) {
    if (!mAddedStorageItems) {
      add(new ResourcedKey(mContext, resIds.key()));
      add(new Storage.Internal(mContext, resIds.internal()));
      add(new Storage.External(mContext, resIds.external()));
      mAddedStorageItems = true;
    }
    return this;
  }

  private boolean mAddedDeviceStatusItems = false;
  public BasicItemsBuilder addDeviceStatusItems(DeviceStatus.IResId resIds, boolean includeWifiMacAddress) {
    if (!mAddedDeviceStatusItems) {
      add(new ResourcedKey(mContext, resIds.key()));
      // SuExistence and Battery.Status take the whole resource-id set rather than a single id,
      // unlike the other items here.
      add(new DeviceStatus.SuExistence(mContext, resIds));
      // With false, the Wi-Fi MAC item is left out, and because the flag is still set below, a
      // later call with true will not add it.
      if (includeWifiMacAddress) {
        add(new DeviceStatus.WifiMacAddress(mContext, resIds.wifiMacAddress()));
      }
      add(new DeviceStatus.Battery.Status(mContext, resIds));
      add(new DeviceStatus.Battery.Voltage(mContext, resIds.batteryVoltage()));
      add(new DeviceStatus.Resolution(mContext, resIds.resolution()));
      mAddedDeviceStatusItems = true;
    }
    return this;
  }

  public BasicItemsBuilder addDeviceStatusItems(DeviceStatus.IResId resIds) {
    // This overload includes the Wi-Fi MAC address item.
    return addDeviceStatusItems(resIds, true);
  }

  /**
   * Groups that were never added are simply absent from the result.
   */
  public StaticItemIterator build() {
    return mBuilder.build();
  }

  private void add(SysInfo.IItem item) {
    mBuilder.add(item);
  }

}
