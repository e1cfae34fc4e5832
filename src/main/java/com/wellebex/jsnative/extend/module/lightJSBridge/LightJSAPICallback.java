package com.wellebex.jsnative.extend.module.lightJSBridge;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.bridge.JSCallback;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a JS API called from a Weex page (LightJSBridge.call) with the results web pages get
 * from LightJSPluginCallback: {info: {error_code, ...}, data}. The JS callback is kept alive, as a
 * JS API may answer more than once (e.g. a header button's clicks).
 */
public class LightJSAPICallback implements IPluginCallback {

    private final JSCallback mCallback;

    public LightJSAPICallback(JSCallback callback) {
        mCallback = callback;
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject jsonObject) {
        send(success(null != jsonObject && !jsonObject.toString().equals("{}") ? jsonObject : null));
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray jsonArray) {
        send(success(jsonArray));
    }

    @Override
    public void sendFailInfoJavascript(JSONObject jsonObject, String errorCode, String errorExtInfo) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_extinfo", errorExtInfo);
            result.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(result);
    }

    private static JSONObject success(Object data) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            result.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** JS gets the result as an object (fastjson), not as text. */
    private void send(JSONObject result) {
        if (mCallback != null) {
            mCallback.invokeAndKeepAlive(JSON.parseObject(result.toString()));
        }
    }
}
