// Stand-in for the Weex SDK (not served here): the built-in "navigator" module.
package com.taobao.weex.appfram.navigator;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/** push and pop go to the app's IActivityNavBarSetter; JS gets WX_SUCCESS when it handled them. */
public class WXNavigatorModule extends WXModule {

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        answer(setter != null && setter.push(param), callback);
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        answer(setter != null && setter.pop(param), callback);
    }

    private static void answer(boolean handled, JSCallback callback) {
        if (callback != null) {
            callback.invoke(handled ? "WX_SUCCESS" : "WX_FAILED");
        }
    }
}
