package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK (not served): hears WeChat's answers that IWXAPI.handleIntent reads. */
public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
