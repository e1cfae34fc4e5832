package com.wellebex.sharegmu.login;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;

/**
 * WeChat sign-in through the WeChat SDK with the "share" GMU's wechat_appKey. WeChat answers a
 * sign-in at a &lt;package&gt;.wxapi entry activity, which this app has not, so the JS callback
 * hears whether the request was handed to WeChat.
 */
public class WeiXinLogin {

    private final IWXAPI mApi;

    public WeiXinLogin(Activity activity) {
        String appKey = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig().optString("wechat_appKey");
        mApi = WXAPIFactory.createWXAPI(activity, appKey);
    }

    public boolean isWXAppInstalled() {
        return mApi.isWXAppInstalled();
    }

    public void login(Activity activity, IPluginCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scope = "snsapi_userinfo";
        boolean sent = mApi.sendReq(req);
        if (callback != null && sent) {
            callback.sendSuccessInfoJavascript((JSONObject) null);
        } else if (callback != null) {
            callback.sendFailInfoJavascript(null, "10004", "请确认您手机上已安装微信");
        }
    }
}
