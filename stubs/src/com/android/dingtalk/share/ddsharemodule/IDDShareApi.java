package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/** Stand-in for the DingTalk share SDK (not served): the API object of one app id. */
public interface IDDShareApi {

    boolean isDDAppInstalled();

    /** True when the installed DingTalk is version 2.7 or later. */
    boolean isDDSupportAPI();

    /** Hands req to DingTalk; false when it is not installed. */
    boolean sendReq(SendMessageToDD.Req req);
}
