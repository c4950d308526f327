package com.fs.dev.misc;

import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * A URL connection made through an HTTP proxy. The proxy host and port may still be changed
 * after construction: the proxy is reached on connect() or getInputStream(), which hand the
 * settings made on this connection to the real one.
 * The default proxy (PROXYHOST, PROXYPORT) is the JVM's -Dhttp.proxyHost and -Dhttp.proxyPort.
 */
public class ProxyConnection extends URLConnection implements VersionInterface {

    public static String          PROXYHOST  = System.getProperty("http.proxyHost");
    public static int             PROXYPORT  = Integer.getInteger("http.proxyPort", 80).intValue();

    private String                proxyHost  = null;
    private int                   proxyPort  = 0;
    private URLConnection         connection = null;

    public ProxyConnection(URL url, String host, int port) {
        super(url);
        setProxyHost(host);
        setProxyPort(port);
    }

    public void connect() throws IOException {
        if (connected) {
            return;
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
        connection = getURL().openConnection(proxy);
        connection.setAllowUserInteraction(getAllowUserInteraction());
        connection.setDoInput(getDoInput());
        connection.setDoOutput(getDoOutput());
        connection.setUseCaches(getUseCaches());

        for (Map.Entry<String, List<String>> entry : getRequestProperties().entrySet()) {
            for (String value : entry.getValue()) {
                connection.addRequestProperty(entry.getKey(), value);
            }
        }
        connection.connect();
        connected = true;
    }

    public String fetchVersion() {
        return ProxyConnection.class + "=$Revision$\n";
    }

    public InputStream getInputStream() throws IOException {
        connect();
        return connection.getInputStream();
    }

    public void setProxyHost(String host) {
        this.proxyHost = host;
    }

    public void setProxyPort(int port) {
        this.proxyPort = port;
    }

}
