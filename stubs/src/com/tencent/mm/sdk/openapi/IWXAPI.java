package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK (not served): the API object of one app id. */
public interface IWXAPI {

    boolean isWXAppInstalled();

    /** Hands req to WeChat; false when WeChat is not installed. */
    boolean sendReq(BaseReq req);
}
