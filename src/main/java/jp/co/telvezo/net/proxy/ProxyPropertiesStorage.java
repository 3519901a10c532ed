/*
 * Keeps the last ProxyProperties passed to setProxyProperties in memory and writes its host, port
 * and credentials to a private SharedPreferences file. getProxyProperties reads only the in-memory
 * copy, which starts disabled on each new instance. The file is read back only by
 * getProxyPropertiesWithCredential, which reuses stored credentials when host and port match.
 */
package jp.co.telvezo.net.proxy;

import android.content.Context;
import android.content.SharedPreferences;

public class ProxyPropertiesStorage implements ProxyPropertiesStorageInterface {

  private static final String KEY_PROXY_ENABLED = "proxy_enabled";
  private static final String KEY_PROXY_HOST = "proxy_host";
  private static final String KEY_PROXY_PORT = "proxy_port";
  private static final String KEY_PROXY_CRED = "proxy_cred";
  private static final String KEY_PROXY_USER = "proxy_user";
  private static final String KEY_PROXY_PASS = "proxy_pass";

  private final SharedPreferences mSP;
  /**
   * Starts as the disabled value, so getProxyProperties returns it until setProxyProperties is
   * called on this instance.
   */
  private ProxyProperties mProxyProperties = new ProxyProperties();

  public ProxyPropertiesStorage(Context context, final String sharedPreferenceName) {
    this.mSP = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
  }

  @Override
  public boolean setProxyProperties(final ProxyProperties properties) {
    if (properties == null) {
      return false;
    }

    // The in-memory copy is replaced before the write, so it changes even when commit later fails.
    this.mProxyProperties = properties;

    final SharedPreferences.Editor editor = this.mSP.edit();
    final boolean enabled = properties.isEnabled();
    editor.putBoolean(KEY_PROXY_ENABLED, enabled);
    // A disabled value writes only the flag; older host, port and credential keys stay in the file
    // but loadProxyProperties ignores them because it checks the flag first. The exclusion list is
    // never written.
    if (enabled) {
      editor.putString(KEY_PROXY_HOST, properties.host);
      editor.putInt(KEY_PROXY_PORT, properties.port);
      final boolean hasCredential = properties.hasCredential();
      editor.putBoolean(KEY_PROXY_CRED, hasCredential);
      if (hasCredential) {
        editor.putString(KEY_PROXY_USER, properties.userName);
        editor.putString(KEY_PROXY_PASS, properties.password);
      }
    }

    // commit writes synchronously, and its success flag becomes this method's result.
    return editor.commit();
  }

  @Override
  public ProxyProperties getProxyProperties() {
    return this.mProxyProperties;
  }

  @Override
  public ProxyProperties getProxyPropertiesWithCredential(ProxyProperties properties) {
    if (null == properties) {
      return new ProxyProperties();
    }
    // if not enabled, return as is
    if (!properties.isEnabled()) {
      return properties;
    }

    final ProxyProperties saved = loadProxyProperties();
    // if host or port is not match, return as is
    if (!properties.host.equals(saved.host) || (properties.port != saved.port)) {
      return properties;
    }

    // the saved one has no credentials info. return as is
    if (!saved.hasCredential()) {
      return properties;
    }

    // The caller's exclusion list is kept because the file holds none, and the credential
    // constructor validates host, port and list again.
    return new ProxyProperties(properties.host, properties.port, properties.exclusionList, saved.userName, saved.password);
  }

  /**
   * Falls back to a disabled value when the enabled flag, host or port is missing, and to a value
   * without credentials when the credential flag, user or password is missing.
   */
  private ProxyProperties loadProxyProperties() {
    if (!this.mSP.getBoolean(KEY_PROXY_ENABLED, false)) {
      return new ProxyProperties();
    }

    final String host = this.mSP.getString(KEY_PROXY_HOST, null);
    if (null == host) {
      return new ProxyProperties();
    }

    final int port = this.mSP.getInt(KEY_PROXY_PORT, -1);
    if (-1 == port) {
      return new ProxyProperties();
    }

    if (!this.mSP.getBoolean(KEY_PROXY_CRED, false)) {
      return new ProxyProperties(host, port);
    }

    final String user = this.mSP.getString(KEY_PROXY_USER, null);
    if (null == user) {
      return new ProxyProperties(host, port);
    }
    final String pass = this.mSP.getString(KEY_PROXY_PASS, null);
    if (null == pass) {
      return new ProxyProperties(host, port);
    }

    return new ProxyProperties(host, port, user, pass);
  }

}
