// Stand-in for the Weex SDK (not served here): base of the components a page is built from.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObject;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
        mDomObject = dom;
    }

    protected abstract T initComponentHostView(Context context);

    /** Applies one attribute; false when the key is not handled here. */
    protected boolean setProperty(String key, Object param) {
        return false;
    }

    /** The component's view, built on first use. */
    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    /** Each attribute goes to setProperty, else to the @WXComponentProp method of its name. */
    public void updateProperties(Map<String, Object> attrs) {
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            if (setProperty(attr.getKey(), attr.getValue())) {
                continue;
            }
            for (Method method : getClass().getMethods()) {
                WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(attr.getKey())) {
                    try {
                        method.invoke(this, WXUtils.toJavaArgs(method.getParameterTypes(), new Object[]{attr.getValue()}));
                    } catch (Exception e) {
                        WXLogUtils.e("WXComponent", attr.getKey() + ": " + e);
                    }
                }
            }
        }
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public WXDomObject getDomObject() {
        return mDomObject;
    }

    public String getRef() {
        return mDomObject.getRef();
    }

    /** Sends the event to the JS handler bound on this component. */
    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }
}
