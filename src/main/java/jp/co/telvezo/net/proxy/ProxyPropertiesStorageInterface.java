/*
 * Contract for saving proxy settings, reading the current ones back, and adding stored credentials
 * for a matching host and port.
 */
package jp.co.telvezo.net.proxy;

public interface ProxyPropertiesStorageInterface {
  public boolean setProxyProperties(final ProxyProperties properties);
  public ProxyProperties getProxyProperties();
  /**
   * host, portが保存済みの設定と一致する場合、保存済みの認証情報を付与して返す.
   */
  public ProxyProperties getProxyPropertiesWithCredential(ProxyProperties properties);
}
