package com.wellebex.sharegmu.login;

import android.app.Activity;
import android.content.Intent;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.sharegmu.utils.CheckClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo sign-in (the Weibo SDK can't be had: a plain request): the Weibo app is started for a result
 * with ACTION_LOGIN and the "share" GMU's weibo_appKey as "appKey"; the extras of its answer, which
 * comes through the page's activity result (handleOnActivityResult), go to the JS callback.
 */
public class WeiboLogin {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_LOGIN = "com.wellebex.sharegmu.action.WEIBO_LOGIN";
    public static final int REQUEST_LOGIN = 3102;

    private Activity mActivity;
    private IPluginCallback mCallback;

    public WeiboLogin() {
    }

    public WeiboLogin(Activity activity) {
        mActivity = activity;
    }

    public boolean isWeiboInstalled(Activity activity) {
        return CheckClientUtil.isWeiboInstall(activity);
    }

    public void login(IPluginCallback callback) {
        mCallback = callback;
        if (!isWeiboInstalled(mActivity)) {
            fail("请确认您手机上已安装微博");
            return;
        }
        String appKey = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig().optString("weibo_appKey");
        mActivity.startActivityForResult(new Intent(ACTION_LOGIN).setPackage(WEIBO_PACKAGE).putExtra("appKey", appKey), REQUEST_LOGIN);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN || mCallback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            fail("登录取消");
            return;
        }
        try {
            JSONObject result = new JSONObject();
            for (String key : data.getExtras().keySet()) {
                result.put(key, data.getExtras().get(key));
            }
            mCallback.sendSuccessInfoJavascript(result);
        } catch (JSONException e) {
            fail(e.getMessage());
        }
    }

    private void fail(String message) {
        if (mCallback != null) {
            mCallback.sendFailInfoJavascript(null, "10004", message);
        }
    }
}
