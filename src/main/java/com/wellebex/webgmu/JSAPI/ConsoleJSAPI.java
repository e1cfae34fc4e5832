/*
 * Lets a web page write to the app log: log takes the page's JSON params and answers the page
 * through the plugin callback, which setPluginCallback must supply before any log call.
 */
package com.wellebex.webgmu.JSAPI;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

/**
 * JS API "console.*" of web pages: console.log({message}) writes the page's message to the app log.
 */
public class ConsoleJSAPI {

    private static final String TAG = "ConsoleJSAPI";

    private IPluginCallback mPluginCallback;

    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void log(JSONObject params) {
        // Only the presence of message is checked, and a failure returns before anything is
        // logged.
        if (!params.has("message")) {
            mPluginCallback.sendFailInfoJavascript(null, "10001", "message");
            return;
        }
        // A missing pageid does not fail the call; only message is required.
        LogUtils.d(TAG, "[" + params.optString("pageid") + "] " + params.optString("message"));
        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
    }
}
