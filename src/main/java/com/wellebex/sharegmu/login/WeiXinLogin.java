package com.wellebex.sharegmu.login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat sign-in through the WeChat SDK with the "share" GMU's wechat_appKey. WeChat answers a
 * sign-in at the app's wxapi.WXEntryActivity, which hands the answer to the JS callback kept here.
 */
public class WeiXinLogin {

    /** The page's callback while WeChat has its sign-in request. */
    private static IPluginCallback sCallback;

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
        sCallback = callback;
        boolean sent = mApi.sendReq(req);
        if (!sent && callback != null) {
            sCallback = null;
            callback.sendFailInfoJavascript(null, "10004", "请确认您手机上已安装微信");
        }
    }

    /** Reads WeChat's answer from the Intent that started the entry activity. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mApi.handleIntent(intent, handler);
    }

    /** WeChat's answer to the sign-in: its code (and what it echoes) to the page, or its error. */
    public static void onResp(BaseResp resp) {
        IPluginCallback callback = sCallback;
        if (!(resp instanceof SendAuth.Resp) || callback == null) {
            return;
        }
        sCallback = null;
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            callback.sendFailInfoJavascript(null, "10004", "微信登录失败:" + resp.errCode
                    + (resp.errStr == null ? "" : " " + resp.errStr));
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("code", ((SendAuth.Resp) resp).code).putOpt("state", ((SendAuth.Resp) resp).state)
                    .putOpt("transaction", resp.transaction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.sendSuccessInfoJavascript(data);
    }
}
