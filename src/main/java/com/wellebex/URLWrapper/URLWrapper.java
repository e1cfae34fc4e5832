package com.wellebex.URLWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A URL that opens a configured HttpURLConnection in one call. The caller connects (or reads the
 * input stream) itself.
 */
public class URLWrapper {

    private final URL mUrl;

    public URLWrapper(String url) throws MalformedURLException {
        mUrl = new URL(url);
    }

    /**
     * Every null argument keeps HttpURLConnection's default.
     *
     * @param method             request method; null means GET
     * @param connectTimeout     connect timeout in ms
     * @param readTimeout        read timeout in ms
     * @param requestProperties  request headers
     * @param proxy              proxy to go through
     * @param followRedirects    whether redirects are followed
     * @param sslSocketFactory   socket factory for https
     * @param doOutput           true when a body is written (POST)
     * @param doInput            whether the response is read
     */
    public HttpURLConnection openConnection(String method, Integer connectTimeout, Integer readTimeout,
                                           Map<String, String> requestProperties, Proxy proxy,
                                           Boolean followRedirects, SSLSocketFactory sslSocketFactory,
                                           Boolean doOutput, Boolean doInput) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) (proxy == null ? mUrl.openConnection() : mUrl.openConnection(proxy));
        if (method != null)
            conn.setRequestMethod(method);
        if (connectTimeout != null)
            conn.setConnectTimeout(connectTimeout);
        if (readTimeout != null)
            conn.setReadTimeout(readTimeout);
        if (requestProperties != null) {
            for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (followRedirects != null)
            conn.setInstanceFollowRedirects(followRedirects);
        if (sslSocketFactory != null && conn instanceof HttpsURLConnection)
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
        if (doOutput != null)
            conn.setDoOutput(doOutput);
        if (doInput != null)
            conn.setDoInput(doInput);
        return conn;
    }
}
