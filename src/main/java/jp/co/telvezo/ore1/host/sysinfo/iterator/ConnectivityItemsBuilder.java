/*
 * Builds a one-item StaticItemIterator holding a NetworkType item made from the given context and
 * resource ids, using a fresh builder on every call.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.content.Context;

import jp.co.telvezo.ore1.host.sysinfo.StaticItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.item.NetworkType;

public class ConnectivityItemsBuilder {

  public static StaticItemIterator build(Context context, NetworkType.IResId resIds) {
    StaticItemIterator.Builder builder = new StaticItemIterator.Builder();
    builder.add(new NetworkType(context, resIds));
    return builder.build();
  }

}
