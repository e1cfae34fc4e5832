package com.wellebex.jsnative.https;

/** A GET of url; response holds the body once it succeeded. */
public class WXHttpTask {

    public String url;
    public WXRequestListener requestListener;
    public WXHttpResponse response;
}
