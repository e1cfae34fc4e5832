/*
 * Receives each Cordova call from the web page and resolves the action to an implementing class.
 * It creates an instance and calls two methods on it by reflection: setPluginCallback with an
 * IPluginCallback, then the method named by the action's last segment with a JSONObject of
 * parameters. Any step that fails is reported to the page as error code 10000 through the same
 * callback id. The page id, read from the web view's tag, is added to the parameters and, for push
 * listeners, used to keep one shared callback per page.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSBridgePlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false lets Cordova report the action as invalid; every other path returns true
        // because errors are delivered through the callback.
        if(TextUtils.isEmpty(action)){
            return false;
        }
        String className = ClassUtil.getClassFromName(action);
        if(className != null){
            Class <?> cls = ClassManager.getClass(className);
            if(cls == null){
                LightJSPluginCallback callback =
                        new LightJSPluginCallback(callbackContext.getCallbackId(), this.webView);
                callback.sendFailInfoJavascript(null, "10000"
                        , "不支持或未集成的API:" + action);
            }else{
                Object instance = ClassManager.newInstance(cls);
                String pageid = null;
                if (this.webView != null) {
                    //获取pageid
                    pageid = (String) this.webView.getView().getTag();
                }
                Object value;
                // For "push.addEventListener" the method name is "addEventListener", and an action
                // with no dot is used whole.
                String methodname = action.substring(action.lastIndexOf(".") + 1);
                // Push listeners go through the page-keyed manager, so later push events reach the
                // callback registered first for that page. Other calls get a fresh callback bound
                // to this call's id.
                if (action.equals("push.addEventListener")) {
                    value = ClassManager.invoke(instance, "setPluginCallback",
                            new Object[]{GlobalJSCallbackManager.getInstance().getJSCallback(pageid, methodname, callbackContext, this.webView)},
                            new Class[]{IPluginCallback.class});
                } else {
                    value = ClassManager.invoke(instance, "setPluginCallback",
                            new Object[]{new LightJSPluginCallback(callbackContext.getCallbackId(), this.webView)},
                            new Class[]{IPluginCallback.class});
                }
                // A null result is reported, but execution continues, so the target method is
                // still invoked.
                if(value == null){
                    LightJSPluginCallback callback =
                            new LightJSPluginCallback(callbackContext.getCallbackId(), this.webView);
                    callback.sendFailInfoJavascript(null, "10000"
                            , "不支持或未集成的API:" + action + "未实现setPluginCallback方法!");
                }
                // Only the first argument is used, and only if it is a JSON object; otherwise an
                // empty object is passed, so the target never gets null.
                JSONObject params = null;
                if(args != null)
                    params = args.optJSONObject(0);
                if(params == null)
                    params = new JSONObject();
                // This writes into the object taken from args, so the caller's argument gains a
                // "pageid" key.
                if(!TextUtils.isEmpty(pageid))
                    params.put("pageid", pageid);
                value = ClassManager.invoke(instance, methodname, new Object[]{params}, new Class[]{JSONObject.class});
                if(value == null){
                    LightJSPluginCallback callback =
                            new LightJSPluginCallback(callbackContext.getCallbackId(), this.webView);
                    callback.sendFailInfoJavascript(null, "10000"
                            , "不支持或未集成的API:" + methodname);
                }
            }
        }else{
            LightJSPluginCallback callback =
                    new LightJSPluginCallback(callbackContext.getCallbackId(), this.webView);
            callback.sendFailInfoJavascript(null, "10000"
                    , "不支持或未集成的API:" + action);
        }
        return true;
    }

}
