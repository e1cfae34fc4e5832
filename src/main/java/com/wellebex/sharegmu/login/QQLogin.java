/*
 * Signs in with QQ through the QQ SDK. login stores the JS callback, reads qq_appId from the
 * "share" GMU config, creates the Tencent instance and starts the sign-in with one shared
 * listener. The host page must pass its onActivityResult to handleOnActivityResult, where the SDK
 * decodes QQ's answer and calls that listener, which sends success or failure to the callback.
 */
package com.wellebex.sharegmu.login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ SDK with the "share" GMU's qq_appId. QQ answers through the page's
 * activity result (handleOnActivityResult); the answer goes to the JS callback.
 */
public class QQLogin {

    private final Activity mActivity;
    private Tencent mTencent;
    private IPluginCallback mCallback;

    /**
     * One listener serves both starting the login and reading the result, so whatever the SDK
     * reports reaches mCallback.
     */
    private final IUiListener mListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (mCallback != null) {
                // The SDK's success response is cast to JSONObject and sent as-is.
                mCallback.sendSuccessInfoJavascript((JSONObject) response);
            }
        }

        @Override
        public void onError(UiError e) {
            if (mCallback != null) {
                // Errors and cancels both report code 10004; only the message tells them apart.
                mCallback.sendFailInfoJavascript(null, "10004", e.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (mCallback != null) {
                mCallback.sendFailInfoJavascript(null, "10004", "登录取消");
            }
        }
    };

    public QQLogin(Activity activity) {
        mActivity = activity;
    }

    public void login(Activity activity, IPluginCallback callback) {
        mCallback = callback;
        // The app id is read again on each login, so config changes apply to the next attempt.
        String appId = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig().optString("qq_appId");
        mTencent = Tencent.createInstance(appId, mActivity);
        mTencent.login(activity, "all", mListener);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before any login find mTencent null and are ignored.
        if (mTencent != null) {
            mTencent.onActivityResultData(requestCode, resultCode, data, mListener);
        }
    }
}
