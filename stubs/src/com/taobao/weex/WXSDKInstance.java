// Stand-in for the Weex SDK (not served here): one Weex page. It runs no JS: see below.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * render() keeps the bundle text and options and builds the page's root view in the render
 * container, then reports through the render listener on the main thread (an empty bundle is an
 * exception); no JS runs. The bridge's two directions stand in for JS: what JS would receive
 * (global events, component events, lifecycle steps) is kept in getFiredEvents(); what JS would
 * call goes through callModuleMethod, createComponent and callComponentMethod to the registered
 * modules and components, with JS-style arguments.
 */
public class WXSDKInstance {

    private static final String TAG = "WXSDKInstance";
    /** The JS thread: @JSMethod(uiThread = false) methods run here. */
    private static final ExecutorService sJsThread = Executors.newSingleThreadExecutor();

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    /** An event as JS received it: ref null for page events (global events, lifecycle). */
    public static class FiredEvent {
        public final String ref;
        public final String type;
        public final Map<String, Object> params;

        FiredEvent(String ref, String type, Map<String, Object> params) {
            this.ref = ref;
            this.type = type;
            this.params = params;
        }
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final Map<String, WXComponent> mComponents = new HashMap<>();
    private final List<FiredEvent> mFiredEvents = new CopyOnWriteArrayList<>();
    private RenderContainer mRenderContainer;
    private FrameLayout mRootView;
    private IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInstanceInterceptor;
    private boolean mTrackComponent;
    private String mBundleUrl;
    private String mTemplate;
    private Map<String, Object> mOptions;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public void setBackgroudColor(int color) {
        mRenderContainer.setBackgroundColor(color);
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInstanceInterceptor = interceptor;
    }

    public void setTrackComponent(boolean track) {
        mTrackComponent = track;
    }

    public void setBundleUrl(String url) {
        mBundleUrl = url;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void render(String pageName, final String template, Map<String, Object> options,
                       String jsonInitData, WXRenderStrategy flag) {
        mTemplate = template;
        mOptions = options;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (TextUtils.isEmpty(template)) {
                    if (mRenderListener != null) {
                        mRenderListener.onException(WXSDKInstance.this, "wx_empty_bundle", "the bundle is empty");
                    }
                    return;
                }
                if (mRenderContainer == null) {
                    mRenderContainer = new RenderContainer(mContext);
                }
                // The root is an empty FrameLayout that only createComponent fills, whereas Weex
                // builds the page's views from what the bundle's JS creates.
                mRootView = new FrameLayout(mContext);
                mRenderContainer.addView(mRootView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mRenderListener != null) {
                    mRenderListener.onViewCreated(WXSDKInstance.this, mRenderContainer);
                    // Width and height are the container's current size, which is 0 until it has
                    // been laid out, while Weex reports the size of the rendered page.
                    mRenderListener.onRenderSuccess(WXSDKInstance.this, mRenderContainer.getWidth(), mRenderContainer.getHeight());
                }
            }
        });
    }

    /** The bundle text of the last render. */
    public String getTemplate() {
        return mTemplate;
    }

    /** The options of the last render (bundleUrl, inputParam, ...). */
    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public View getContainerView() {
        return mRenderContainer;
    }

    /** The rendered page's root view, inside the container. */
    public View getRootView() {
        return mRootView;
    }

    /** Ends the page: its container leaves its parent, its modules and components are dropped. */
    public void destroy() {
        mDestroyed = true;
        if (mRenderContainer != null && mRenderContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRenderContainer.getParent()).removeView(mRenderContainer);
        }
        mModules.clear();
        mComponents.clear();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        fireEvent(null, eventName, params);
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        mFiredEvents.add(new FiredEvent(ref, type, params));
    }

    /** Everything JS received, in order. */
    public List<FiredEvent> getFiredEvents() {
        return mFiredEvents;
    }

    public void onActivityCreate() {
        fireEvent(null, "activityCreate", null);
    }

    public void onActivityResume() {
        fireEvent(null, "activityResume", null);
    }

    public void onActivityPause() {
        fireEvent(null, "activityPause", null);
    }

    public void onActivityStop() {
        fireEvent(null, "activityStop", null);
    }

    public void onActivityDestroy() {
        fireEvent(null, "activityDestroy", null);
        destroy();
    }

    /**
     * Here the result only becomes a recorded page event and reaches no module, while Weex passes
     * it to the onActivityResult of each of the page's modules.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Map<String, Object> params = new HashMap<>();
        params.put("requestCode", requestCode);
        params.put("resultCode", resultCode);
        fireEvent(null, "activityResult", params);
    }

    /**
     * Likewise only recorded here, while Weex hands it to the onRequestPermissionsResult of the
     * page's modules.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Object> params = new HashMap<>();
        params.put("requestCode", requestCode);
        params.put("permissions", permissions);
        params.put("grantResults", grantResults);
        fireEvent(null, "requestPermissionsResult", params);
    }

    public void onViewAppear() {
        fireEvent(null, "viewappear", null);
    }

    public void onViewDisappear() {
        fireEvent(null, "viewdisappear", null);
    }

    /** JS's weex.requireModule(moduleName)[methodName](args...): one module object per page. */
    public void callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
            if (moduleClass == null) {
                WXLogUtils.e(TAG, "no module " + moduleName);
                return;
            }
            try {
                module = moduleClass.newInstance();
            } catch (Exception e) {
                WXLogUtils.e(TAG, "cannot create module " + moduleName + ": " + e);
                return;
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        callJSMethod(module, methodName, args);
    }

    /**
     * Builds the registered component of type with its ref and bound events, puts its view on
     * the rendered page and applies its attributes.
     */
    public WXComponent createComponent(String type, String ref, Map<String, Object> attrs, List<String> events) {
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(type);
        if (componentClass == null) {
            WXLogUtils.e(TAG, "no component " + type);
            return null;
        }
        WXDomObject dom = new WXDomObject(ref, events);
        WXComponent component;
        try {
            try {
                component = componentClass.getConstructor(WXSDKInstance.class, WXDomObject.class,
                        WXVContainer.class, boolean.class).newInstance(this, dom, null, false);
            } catch (NoSuchMethodException e) {
                component = componentClass.getConstructor(WXSDKInstance.class, WXDomObject.class,
                        WXVContainer.class).newInstance(this, dom, null);
            }
        } catch (Exception e) {
            WXLogUtils.e(TAG, "cannot create component " + type + ": " + e);
            return null;
        }
        mRootView.addView(component.getHostView());
        component.updateProperties(attrs);
        mComponents.put(ref, component);
        return component;
    }

    /** JS calling a @JSMethod of the component with ref. */
    public void callComponentMethod(String ref, String methodName, Object... args) {
        callJSMethod(mComponents.get(ref), methodName, args);
    }

    private void callJSMethod(final Object target, final String name, final Object[] args) {
        for (final Method method : target.getClass().getMethods()) {
            JSMethod jsMethod = method.getAnnotation(JSMethod.class);
            if (jsMethod == null || !method.getName().equals(name)) {
                continue;
            }
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(target, WXUtils.toJavaArgs(method.getParameterTypes(), args));
                    } catch (Exception e) {
                        WXLogUtils.e(TAG, name + " failed: " + (e.getCause() != null ? e.getCause() : e));
                    }
                }
            };
            if (jsMethod.uiThread()) {
                mMainHandler.post(call);
            } else {
                sJsThread.execute(call);
            }
            return;
        }
        WXLogUtils.e(TAG, "no @JSMethod " + name + " on " + target.getClass().getName());
    }
}
