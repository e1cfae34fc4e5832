package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sends a JS API call's result back to the page that made it. */
public interface IPluginCallback {

    void sendSuccessInfoJavascript(JSONObject jsonObject);

    void sendSuccessInfoJavascript(JSONArray jsonArray);

    /** errorCode is a key of {@link JSErrors#ERROR_MAP}; errorExtInfo says what went wrong. */
    void sendFailInfoJavascript(JSONObject jsonObject, String errorCode, String errorExtInfo);
}
