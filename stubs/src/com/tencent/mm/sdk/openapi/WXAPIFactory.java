package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK (not served): requests go to the installed WeChat app
 * (com.tencent.mm) as an ACTION_SEND Intent whose extras are the request's fields and "appid";
 * WeChat answers a sign-in by starting &lt;package&gt;.wxapi.WXEntryActivity with the extras
 * "type" (int 1), "errCode" (int, 0 = success), "errStr", "transaction", "code" and "state".
 */
public class WXAPIFactory {

    public static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString("appid", appId);
                context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE).putExtras(bundle));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                SendAuth.Resp resp = new SendAuth.Resp();
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("type") != resp.getType()) {
                    return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
