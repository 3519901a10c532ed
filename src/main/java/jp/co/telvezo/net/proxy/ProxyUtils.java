/*
 * Reads the device's HTTP proxy by two routes. getCurrentHttpProxyConfiguration finds the
 * configured network that matches the connected Wi-Fi and reads hidden fields of its
 * WifiConfiguration by reflection, through getFieldValue and its null- and type-checking wrappers.
 * getSystemHttpProxyConfiguration instead uses the http.proxy system properties or the older Proxy
 * API, depending on the SDK level. On the Wi-Fi route, null means the setting could not be read,
 * while a disabled ProxyProperties means the network's proxy setting is not static.
 */
package jp.co.telvezo.net.proxy;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ProxyUtils {
  /**
   * Unchecked wrapper for every reflection failure, including null or wrongly typed field values,
   * so readProxyConfiguration can catch all of them with one clause.
   */
  public static class ReflectionException extends RuntimeException {
    public ReflectionException(Throwable throwable) {
      super(throwable);
    }
  }

  @SuppressWarnings("deprecation")
  public static ProxyProperties getCurrentHttpProxyConfiguration(final Context context) {
    // HoneyComb MR1未満はプロキシ設定自体にアクセスする方法がない
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
      System.err.println("Proxy is not supported");
      return null;
    }

    // 0) Get WifiManager
    final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // Each early exit returns null rather than a disabled value, telling the caller that the Wi-Fi
    // proxy could not be determined.
    if (!wifiManager.isWifiEnabled()) {
      System.err.println("Wi-Fi is not enabled");
      return null;
    }

    // 1) Get connected(target) WifiInfo
    final WifiInfo target = wifiManager.getConnectionInfo();
    if (null == target) {
      System.err.println("not found WifiInfo");
      return null;
    }
    // Only a fully associated connection is used; any other supplicant state returns null.
    if (target.getSupplicantState() != SupplicantState.COMPLETED) {
      System.err.println("not found completed WifiInfo");
      return null;
    }

    // 2) Match currently connected one from configured.
    final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
    final WifiConfiguration activeConfig = matchWifiConfiguration(configs, target);
    if (null == activeConfig) {
      System.err.println("not found active Wi-Fi configration");
      return null;
    }

    // 3) Read proxy configuration and return it.
    return readProxyConfiguration(activeConfig);
  }

  /**
   * Match currently connected one from configured ones.
   *
   * @param configs configured WifiConfigs
   * @param info Connected WifiInfo
   * @return If matched, return configuration object. Otherwise, return null
   */
  public static WifiConfiguration matchWifiConfiguration(final List<WifiConfiguration> configs, final WifiInfo info) {
    if (null == configs) throw new IllegalArgumentException("configs must be not null.");
    if (null == info) throw new IllegalArgumentException("info must be not null.");

    // match network ID / SSID
    for (final WifiConfiguration config : configs) {
      // The first pass needs both the network ID and the SSID string to be equal.
      if (info.getNetworkId() != config.networkId || !info.getSSID().equals(config.SSID)) {
        continue;
      }
      return config;
    }

    // fall backed match network ID only.
    for (final WifiConfiguration config : configs) {
      // Reached only when no entry matched on both; the first entry with the same network ID is
      // taken.
      if (info.getNetworkId() != config.networkId) { 
        continue;
      }
      return config;
    }

    return null;
  }

  public static ProxyProperties readProxyConfiguration(final WifiConfiguration config) {
    try {
      // Only ReflectionException is turned into null here; validation failures are already turned
      // into null inside the implementation.
      return readProxyConfigurationImpl(config);
    } catch (ReflectionException e) {
      e.printStackTrace();
      return null;
    }
  }

  private static ProxyProperties readProxyConfigurationImpl(final WifiConfiguration config) {
    // Any proxy setting other than STATIC yields a disabled value instead of null, so the walk
    // into linkProperties happens only for a static proxy.
    if (!hasStaticProxySetting(config)) {
      return new ProxyProperties();
    }

    // Walks config.linkProperties.mHttpProxy, then reads mHost, mPort and mExclusionList; a
    // missing, null or wrongly typed field throws ReflectionException, so mExclusionList must be a
    // String, even an empty one.
    final Object linkProperties = getNotNullFieldValue(config, "linkProperties");
    final Object proxyProperties = getNotNullFieldValue(linkProperties, "mHttpProxy");

    final Object hostField = getTypedFieldValue(proxyProperties, "mHost", String.class);
    final Object portField = getTypedFieldValue(proxyProperties, "mPort", Integer.class);
    final Object exclusionListField = getTypedFieldValue(proxyProperties, "mExclusionList", String.class);

    try {
      // The three-argument constructor validates host, port and the parsed list; its
      // IllegalArgumentException is logged with the raw values and turned into null.
      return new ProxyProperties(
              (String) hostField,
              ((Integer) portField).intValue(),
              parseProxyExclusionList((String) exclusionListField).toArray(new String[0]));
    } catch (IllegalArgumentException e) {
      System.err.println("Invalid proxy configuration");
      System.err.println("  host: " + hostField);
      System.err.println("  port: " + portField);
      System.err.println("  exclusionList: " + exclusionListField);
      e.printStackTrace();
      return null;
    }
  }

  private static boolean hasStaticProxySetting(final WifiConfiguration config) {
    // Compares the field's string form with STATIC; a null field throws through
    // getNotNullFieldValue.
    return readProxySetting(config).equals("STATIC");
  }

  private static String readProxySetting(final WifiConfiguration config) {
    return getNotNullFieldValue(config, "proxySettings").toString();
  }

  private static List<String> parseProxyExclusionList(final String exclusionList) {
    final List<String> parsed = new ArrayList<String>();
    // Splits on commas and silently drops entries that fail isValidHost, so a,,b gives [a, b]
    // because the empty entry is rejected; null or empty input gives an empty list.
    if (!TextUtils.isEmpty(exclusionList)) {
      for (final String item : exclusionList.split(",")) {
        if (ProxyProperties.isValidHost(item)) {
          parsed.add(item);
        }
      }
    }
    return parsed;
  }

  public static Object getFieldValue(Object obj, String fieldName) {
    try {
      // getDeclaredField searches only the runtime class itself, not its superclasses, so the
      // field must be declared on the object's exact class; setAccessible allows reading private
      // fields.
      Field field = obj.getClass().getDeclaredField(fieldName);
      field.setAccessible(true);
      return field.get(obj);
    } catch (NoSuchFieldException e) {
      throw new ReflectionException(e);
    } catch (IllegalArgumentException e) {
      throw new ReflectionException(e);
    } catch (IllegalAccessException e) {
      throw new ReflectionException(e);
    }
  }

  public static Object getNotNullFieldValue(Object obj, String fieldName) {
    Object value = getFieldValue(obj, fieldName);
    // Null is reported as a ReflectionException wrapping a NullPointerException, so callers can
    // handle it like a missing field.
    if (value == null) {
      NullPointerException exception = new NullPointerException(fieldName + " is null");
      throw new ReflectionException(exception);
    }
    return value;
  }

  public static Object getTypedFieldValue(Object obj, String fieldName, Class<?> type) {
    Object value = getNotNullFieldValue(obj, fieldName);
    // A value of the wrong type is wrapped like a missing field, so callers can cast the result
    // without checking.
    if (!type.isInstance(value)) {
      NoSuchFieldException exception = new NoSuchFieldException(fieldName + " is not a " + type.getName());
      throw new ReflectionException(exception);
    }
    return value;
  }

  public static ProxyProperties getSystemHttpProxyConfiguration(final Context context) {
    // SDK 14 and later read the system properties; earlier versions use the deprecated
    // Proxy.getHost and getPort with the context.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return getProxyServerIceCreamSandwich();
    }
    return getProxyServerDefault(context);
  }

  /**
   * Icecreamsandwich以降のAndroidでプロキシ情報を取得する実装.
   * http.proxyHost / http.proxyPort のどちらかが無い場合、無効なProxyPropertiesを返す.
   * その場合、ProxyProperties.isEnabled()はfalseを返す.
   */
  private static ProxyProperties getProxyServerIceCreamSandwich() {
    final String host = System.getProperty("http.proxyHost");
    // A missing or empty host or port string yields a disabled value, as does a port that is not
    // an integer.
    if ((null == host) || host.isEmpty()) {
      return new ProxyProperties();
    }

    final String portString = System.getProperty("http.proxyPort");
    if ((null == portString) || portString.isEmpty()) {
      return new ProxyProperties();
    }

    final int port;
    try {
      // Example: 8080 parses to 8080, while 80a throws and gives a disabled value; a parsed port
      // outside 1 to 65535 reaches the constructor, whose IllegalArgumentException goes to the
      // caller.
      port = Integer.parseInt(portString);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return new ProxyProperties();
    }

    final String nonProxyHosts = System.getProperty("http.nonProxyHosts");
    final String[] exclusionList;
    if ((null != nonProxyHosts) && !nonProxyHosts.isEmpty()) {
      // http.nonProxyHosts separates entries with |, so a|b becomes a,b before going through the
      // shared comma parser.
      exclusionList = parseProxyExclusionList(nonProxyHosts.replace('|', ',')).toArray(new String[0]);
    } else {
      exclusionList = new String[]{};
    }

    return new ProxyProperties(host, port, exclusionList);
  }

  /**
   * Default android proxy settings routine.
   * ホストが設定されていない場合、無効なProxyPropertiesを返す.
   */
  @SuppressWarnings("deprecation")
  private static ProxyProperties getProxyServerDefault(final Context context) {
    final String host = Proxy.getHost(context);
    // Only a null host gives a disabled value; the port is not checked here, and the two-argument
    // constructor throws IllegalArgumentException for an empty host or a port outside 1 to 65535.
    if (null == host) {
      return new ProxyProperties();
    }

    final int port = Proxy.getPort(context);

    return new ProxyProperties(host, port);
  }
}
