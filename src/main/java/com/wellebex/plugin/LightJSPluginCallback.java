/*
 * Sends results from native API classes back to the JavaScript callback that started the call,
 * through Cordova's plugin result channel. Success and failure both wrap their content in an
 * "info" object carrying an error code, with success payloads placed under "data". Each result
 * keeps the JS callback alive, so one instance can report more than once. Nothing is sent if the
 * callback id is empty or the web view is missing.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSPluginCallback implements IPluginCallback {
    /**
     * Cordova callback id that routes each result to the matching JS callback.
     */
    private String callbackId;

    private CordovaWebView webView;

    public CordovaWebView getWebView() {
        return webView;
    }

    public LightJSPluginCallback(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            // A null object, or one that serializes to "{}", leaves out "data", so the page sees
            // only the info block.
            if (null != jsonObject && !jsonObject.toString().equals("{}")) {
                result.put("data", jsonObject);
            }
            if (!TextUtils.isEmpty(this.callbackId) && this.webView != null) {
                PluginResult r = new PluginResult(PluginResult.Status.OK, result);
                // Keeping the callback lets listeners such as push events get repeated results on
                // the same id.
                r.setKeepCallback(true);
                this.webView.sendPluginResult(r, this.callbackId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray jsonArray) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            // Unlike the object form, an empty array is still sent as "data".
            if (null != jsonArray) {
                result.put("data", jsonArray);
            }
            if (!TextUtils.isEmpty(this.callbackId) && this.webView != null) {
                PluginResult r = new PluginResult(PluginResult.Status.OK, result);
                r.setKeepCallback(true);
                this.webView.sendPluginResult(r, this.callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(JSONObject jsonObject, String errorCode, String errorExtInfo) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            // An unknown code maps to null, and org.json's put drops the key for a null value, so
            // "error_info" is then absent. The same applies to "error_extinfo" when the extra text
            // is null.
            info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_extinfo", errorExtInfo);
            result.put("info", info);
            if (!TextUtils.isEmpty(this.callbackId) && this.webView != null) {
                // ERROR status routes the result to the page's failure handler. The callback is
                // kept, so a later success on the same id can still arrive.
                PluginResult r = new PluginResult(PluginResult.Status.ERROR, result);
                r.setKeepCallback(true);
                this.webView.sendPluginResult(r, this.callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
