/*
 * Reads the device's HTTP proxy settings, from Java system properties on Ice Cream Sandwich and
 * later or from android.net.Proxy before that, and keeps host, port and a bypass list.
 * getProxyProperties turns the result into ProxyProperties, with a default-constructed one when no
 * proxy is set, and isIgnoredHost matches a hostname against the bypass list's wildcard patterns.
 */
package jp.co.telvezo.orullpp01;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telvezo.net.proxy.ProxyProperties;

public class ProxyServer {

    private static final String TAG = ProxyServer.class.getName();

    private static final String SYSTEM_PROPERTY_HTTP_PROXY_HOST = "http.proxyHost";
    private static final String SYSTEM_PROPERTY_HTTP_PROXY_PORT = "http.proxyPort";
    private static final String SYSTEM_PROPERTY_HTTPS_PROXY_HOST = "https.proxyHost";
    private static final String SYSTEM_PROPERTY_HTTPS_PROXY_PORT = "https.proxyPort";

    /**
     * Defaults kept when a lookup sets no value: empty host, port -1 and an empty bypass list.
     */
    private String mHost = "";
    private int mPort = -1;
    private String[] mIgnoreList = {};

    public static ProxyServer getProxyServer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getProxyServerIceCreamSandwich();
        } else {
            return getProxyServerDefault(context);
        }
    }

    /**
     * A null ProxyServer, meaning no proxy host is set, becomes a default-constructed
     * ProxyProperties.
     */
    public static ProxyProperties getProxyProperties(Context context) {
        ProxyServer proxyServer = getProxyServer(context);
        if (proxyServer == null) {
            return new ProxyProperties();
        }
        return new ProxyProperties(proxyServer.getHost(), proxyServer.getPort(),
                proxyServer.getIgnoreList());
    }

    public boolean isIgnoredHost(String hostname) {
        boolean ignored = false;
        for (String pattern : mIgnoreList) {
            String patternRegex = pattern.replace(".", "\\.").replace("*", ".*");
            Pattern p = Pattern.compile(patternRegex);
            Matcher m = p.matcher(hostname);
            if (m.matches()) {
                ignored = true;
                break;
            }
        }
        return ignored;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String[] getIgnoreList() {
        return mIgnoreList;
    }

    /**
     * Returns null with no host; a missing port becomes -1, and a non-numeric port makes
     * Integer.parseInt throw NumberFormatException.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static ProxyServer getProxyServerIceCreamSandwich() {
        String host = System.getProperty(SYSTEM_PROPERTY_HTTP_PROXY_HOST);
        if (host == null || host.isEmpty()) {
            return null;
        }

        String portString = System.getProperty(SYSTEM_PROPERTY_HTTP_PROXY_PORT);
        if (portString == null || portString.isEmpty()) {
            portString = "-1";
        }
        int port = Integer.parseInt(portString);

        String nonProxyHosts = System.getProperty("http.nonProxyHosts");
        String[] ignoreList = {};
        if ((nonProxyHosts != null) && !nonProxyHosts.isEmpty()) {
            ArrayList<String> items = new ArrayList<String>();
            // The bypass property is split on |, and empty items are dropped, for example
            // localhost||*.lan gives localhost and *.lan.
            for (String item : nonProxyHosts.split("\\|")) {
                if (!item.isEmpty()) {
                    items.add(item);
                }
            }
            ignoreList = items.toArray(new String[0]);
        }

        ProxyServer proxyServer = new ProxyServer();
        proxyServer.mHost = host;
        proxyServer.mPort = port;
        proxyServer.mIgnoreList = ignoreList;

        return proxyServer;
    }

    /**
     * A null host means no proxy; this path never fills the bypass list, so it stays empty.
     */
    private static ProxyServer getProxyServerDefault(Context context) {
        String host = Proxy.getHost(context);
        if (host == null) {
            return null;
        }
        int port = Proxy.getPort(context);

        ProxyServer proxyServer = new ProxyServer();
        proxyServer.mHost = host;
        proxyServer.mPort = port;

        return proxyServer;
    }
}
