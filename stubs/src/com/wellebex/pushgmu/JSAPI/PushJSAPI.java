package com.wellebex.pushgmu.JSAPI;

import android.os.Bundle;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the push module's stand-in (see BroadcastPushManager): the JS API "push.*" of web pages.
 * push.addEventListener keeps the page's callback (one per page, GlobalJSCallbackManager's); every
 * push the push manager then delivers is answered on it as {data, extras}.
 */
public class PushJSAPI {

    private static final Map<String, IPluginCallback> sListeners = new LinkedHashMap<>();

    private IPluginCallback mPluginCallback;

    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void addEventListener(JSONObject params) {
        synchronized (sListeners) {
            sListeners.put(params.optString("pageid"), mPluginCallback);
        }
    }

    /** A push the push manager received: its data and extras go to every listening page. */
    public static void onPush(String data, Bundle extras) {
        JSONObject push = new JSONObject();
        try {
            JSONObject extra = new JSONObject();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    extra.put(key, JSONObject.wrap(extras.get(key)));
                }
            }
            push.putOpt("data", data).put("extras", extra);
        } catch (JSONException e) {
            return;
        }
        synchronized (sListeners) {
            for (IPluginCallback callback : sListeners.values()) {
                callback.sendSuccessInfoJavascript(push);
            }
        }
    }
}
