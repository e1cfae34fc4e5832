/*
 * Dispatches a JavaScript call named like "prefix.method" to a native plugin class. The class
 * comes from a fixed name for "head." actions, or from ClassUtil otherwise. It is created and
 * given a callback wrapper through setPluginCallback, and then the method named after the last dot
 * is invoked reflectively with the parsed JSON args.
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;
import com.wellebex.plugin.ClassManager;
import com.wellebex.plugin.ClassUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsbridge for weex
 *
 */
public class LightJSBridge extends WXModule {

    private String TAG = "LightJSBridge";

    /**
     * uiThread=false, so the call and any plugin work it starts run off the UI thread.
     */
    @JSMethod(uiThread = false)
    public void call(String action, String args, JSCallback callback) {
        WXLogUtils.d(TAG, "call action = " + action + ",args=" + args);

        String className;

        // An empty action logs and returns without invoking the callback.
        if (TextUtils.isEmpty(action)) {
            WXLogUtils.e(TAG, "param action is null");
            return;
        } else if (action.startsWith("head.")) {
            className = "com.wellebex.jsnative.extend.module.HeadModule";
        } else {
            className = ClassUtil.getClassFromName(action);
        }

        if (className != null) {
            Class classObj = ClassManager.getClass(className);
            Object objInstance = ClassManager.newInstance(classObj);

            ClassManager.invoke(objInstance, "setPluginCallback",
                    new Object[] { new LightJSAPICallback(callback) },
                    new Class<?>[] { IPluginCallback.class });

            // Args that fail to parse leave argsJson null, and the action method is still invoked
            // with null.
            JSONObject argsJson = null;
            try {
                argsJson = new JSONObject(args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, "head.setTitle" yields "setTitle"; an action with no dot gives
            // lastIndexOf -1 + 1 = 0, so the whole string is used.
            String actionName = action.substring(action.lastIndexOf(".")+1);
            ClassManager.invoke(objInstance, actionName,
                new Object[] { argsJson },
                new Class<?>[] { JSONObject.class });

        }
    }

}
