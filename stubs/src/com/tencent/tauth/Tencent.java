package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (not served). Shares go to the installed QQ app (com.tencent.mobileqq)
 * as an ACTION_SEND Intent whose extras are the share's fields and "appid"; the sign-in is an
 * ACTION_LOGIN Intent started for a result, which onActivityResultData hands to the listener (the
 * result's extras as a JSONObject). Without QQ the listener's onError is called.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, Intent.ACTION_SEND, params, -1, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, Intent.ACTION_SEND, params, -1, listener);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        send(activity, ACTION_LOGIN, params, REQUEST_LOGIN, listener);
    }

    /** Hands a sign-in result to listener; false for other requests. */
    public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            listener.onCancel();
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            for (String key : data.getExtras().keySet()) {
                response.put(key, data.getExtras().get(key));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
            return true;
        }
        listener.onComplete(response);
        return true;
    }

    private void send(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        try {
            mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError("请确认您手机上已安装QQ"));
            return;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", mAppId);
        activity.startActivityForResult(intent, requestCode);
    }
}
