package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS API "user.*" of web pages: user.login({uid, nickname}) logs the user in, user.logout() logs
 * out, user.getUserInfo() answers {uid, nickname} of the logged-in user ({} when there is none).
 */
public class UserJSAPI {

    private IPluginCallback mPluginCallback;

    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void login(JSONObject params) {
        String uid = params.optString("uid");
        if (TextUtils.isEmpty(uid)) {
            mPluginCallback.sendFailInfoJavascript(null, "10001", "uid");
            return;
        }
        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        UserManager.login(uid, params.optString("nickname", null));
    }

    public void logout(JSONObject params) {
        UserManager.logout();
        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
    }

    public void getUserInfo(JSONObject params) throws JSONException {
        JSONObject user = new JSONObject();
        if (UserManager.isLogin()) {
            user.put("uid", UserManager.getUid()).putOpt("nickname", UserManager.getNickname());
        }
        mPluginCallback.sendSuccessInfoJavascript(user);
    }
}
