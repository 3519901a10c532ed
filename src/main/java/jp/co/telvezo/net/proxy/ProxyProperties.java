package jp.co.telvezo.net.proxy;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * FIXME: isValidHost() / isValidPort() 等でバリデーションを引き続き実施しますが、
 * contentがValidである保証をクラスとしてはサポートできていません.
 * ビルダーパターンにしてもいいかも.
 */
public class ProxyProperties {
  /**
   * Null only in the disabled instance; otherwise it has passed isValidHost.
   */
  public final String host;
  /**
   * -1 marks the disabled instance; validated instances hold 1 to 65535.
   */
  public final int port;
  public final String[] exclusionList; // ホスト名（`*` はワイルドカード）、または `.` で始まるドメインのサフィックス
  /**
   * userName and password are either both null or both set, since only the credential constructors
   * assign them and both reject null.
   */
  public final String userName;
  public final String password;

  public static boolean isValidHost(final String host) {
    if (TextUtils.isEmpty(host)) {
      return false;
    }

    // With scheme
    final String target = "http://" + host;
    final Uri uri = Uri.parse(target);

    return (uri.getHost() != null);
  }

  public static boolean isValidPort(final int port) {
    // Range is 1 to 65535, so 0, negatives and the disabled marker -1 all fail.
    return (0 < port && port < 65536);
  }

  public static boolean isValidExclusionList(final String[] exclusionList) {
    // A null list is invalid, but an empty array passes because the loop never runs.
    if (null == exclusionList) return false;
    for (String item : exclusionList) {
      if (TextUtils.isEmpty(item)) {
        return false;
      }
      // A lone "." becomes empty after the substring and is then rejected by isValidHost.
      if (item.startsWith(".")) {
        // domain suffix: validate without the leading dot
        item = item.substring(1);
        if (!isValidHost(item)) {
          return false;
        }
      } else if (!isValidHost(item)) {
        return false;
      }
    }
    return true;
  }

  public boolean hasCredential() {
    return (null != this.userName) && (null != this.password);
  }

  public ProxyProperties() {
    this.host = null;
    this.port = -1;
    this.exclusionList = null;
    this.userName = null;
    this.password = null;
  }

  public ProxyProperties(final String host, final int port) {
    if (!ProxyProperties.isValidHost(host)) {
      throw new IllegalArgumentException("host is invalid.");
    }
    if (!ProxyProperties.isValidPort(port)) {
      throw new IllegalArgumentException("port is invalid.");
    }

    this.host = host;
    this.port = port;
    // An empty array rather than null, so isEnabled is true and shouldPassProxy can loop without a
    // null check.
    this.exclusionList = new String[]{};
    this.userName = null;
    this.password = null;
  }

  public ProxyProperties(final String host, final int port, final String[] exclusionList) {
    if (!ProxyProperties.isValidHost(host)) {
      throw new IllegalArgumentException("host is invalid.");
    }
    if (!ProxyProperties.isValidPort(port)) {
      throw new IllegalArgumentException("port is invalid.");
    }
    if (!ProxyProperties.isValidExclusionList(exclusionList)) {
      throw new IllegalArgumentException("exclusionList is invalid.");
    }

    this.host = host;
    this.port = port;
    // The caller's array is stored as the same reference, after every element was checked above.
    this.exclusionList = exclusionList;
    this.userName = null;
    this.password = null;
  }

  public ProxyProperties(final String host, final int port, final String userName, final String password) {
    if (!ProxyProperties.isValidHost(host)) {
      throw new IllegalArgumentException("host is invalid.");
    }
    if (!ProxyProperties.isValidPort(port)) {
      throw new IllegalArgumentException("port is invalid.");
    }
    if (null == userName) {
      throw new IllegalArgumentException("userName is invalid.");
    }
    if (null == password) {
      throw new IllegalArgumentException("password is invalid.");
    }

    this.host = host;
    this.port = port;
    this.exclusionList = new String[]{};
    this.userName = userName;
    this.password = password;
  }

  public ProxyProperties(final String host, final int port, final String[] exclusionList, final String userName, final String password) {
    if (!ProxyProperties.isValidHost(host)) {
      throw new IllegalArgumentException("host is invalid.");
    }
    if (!ProxyProperties.isValidPort(port)) {
      throw new IllegalArgumentException("port is invalid.");
    }
    if (!ProxyProperties.isValidExclusionList(exclusionList)) {
      throw new IllegalArgumentException("exclusionList is invalid.");
    }
    if (null == userName) {
      throw new IllegalArgumentException("userName is invalid.");
    }
    if (null == password) {
      throw new IllegalArgumentException("password is invalid.");
    }

    this.host = host;
    this.port = port;
    this.exclusionList = exclusionList;
    this.userName = userName;
    this.password = password;
  }

  public boolean isEnabled() {
    // True for every instance built with arguments, since each such constructor validates host and
    // port and sets a non-null list; false only for the no-argument one.
    return (null != this.host) && (-1 != this.port) && (null != this.exclusionList);
  }

  /**
   * A disabled instance returns false before the URL is looked at, so an empty or hostless URL
   * only throws when the proxy is enabled.
   */
  public boolean shouldPassProxy(final String url) {
    if (!this.isEnabled()) {
      return false;
    }
    if (TextUtils.isEmpty(url)) {
      throw new IllegalArgumentException("url must be not empty.");
    }
    final String host = Uri.parse(url).getHost();
    if (null == host) {
      throw new IllegalArgumentException("url must contain host.");
    }

    // ignore proxy for loop-back addresses
    if (host.equals("localhost") || host.equals("127.0.0.1")) {
      return false;
    }

    for (final String item : this.exclusionList) {
      if (item.startsWith(".")) {
        if (host.endsWith(item)) {
          return false;
        }

      } else {
        if (host.matches(Pattern.quote(item).replace("*", "\\E.*\\Q"))) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public String toString() {
    if (!this.isEnabled()) {
      return "disabled";
    }
    // Example: host proxy.local, port 8080 and list a,b give [proxy.local] 8080 xl=a,b; the
    // default locale decides which digits the port is printed with.
    return String.format(Locale.getDefault(), "[%s] %d xl=%s", host, port, TextUtils.join(",", this.exclusionList));
  }

  public String toProxyURI() {
    if (!this.isEnabled()) {
      return null;
    }

    try {
      // resolve the proxy host and use its first address
      final InetAddress[] ipAddresses = InetAddress.getAllByName(this.host);
      // The lookup may block while the name is resolved, and only the first returned address is
      // used.
      if (null != ipAddresses && 0 < ipAddresses.length) {
        final String ipAddr = ipAddresses[0].getHostAddress();
        if (this.hasCredential()) {
          return String.format(Locale.US, "proxy://%s:%s@%s:%d", this.userName, this.password, ipAddr, this.port);
        }
        return String.format(Locale.US, "proxy://%s:%d", ipAddr, this.port);
      }
    } catch (UnknownHostException e) {
      // Resolution failure is only logged, then control falls through to return null, the same
      // result as a disabled instance.
      e.printStackTrace();
    }
    return null;
  }
}
