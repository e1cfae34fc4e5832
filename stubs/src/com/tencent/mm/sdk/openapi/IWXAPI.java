package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK (not served): the API object of one app id. */
public interface IWXAPI {

    boolean isWXAppInstalled();

    /** Hands req to WeChat; false when WeChat is not installed. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the Intent it started the entry activity with; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
