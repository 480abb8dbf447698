package com.ixvolix.api;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Chooses the proxy for one URL from the JVM's proxy settings (http.proxyHost, https.proxyHost,
 * socksProxyHost, java.net.useSystemProxies, ...), as the JVM's default ProxySelector reads them.
 */
public class ProxySelector extends java.net.ProxySelector {

    /**
     * The URL the proxy is chosen for.
     */
    private String url;

    /**
     * @param url the URL to connect to
     */
    public ProxySelector(String url) {
        this.url = url;
    }

    /**
     * Returns the first proxy the JVM's settings give for the URL, or Proxy.NO_PROXY if they give
     * none.
     */
    public Proxy getProxy() {
        List<Proxy> proxies = select(URI.create(url));
        if (proxies == null || proxies.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        return proxies.get(0);
    }

    public List<Proxy> select(URI uri) {
        return java.net.ProxySelector.getDefault().select(uri);
    }

    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        java.net.ProxySelector.getDefault().connectFailed(uri, sa, ioe);
    }
}
