package com.wellebex.jsnative.https;

/** The answer of a WXHttpTask. */
public class WXHttpResponse {

    public int code;
    public byte[] data;
}
