/*
 * Sets up Weex at most once per process. init starts the engine, then walks two tables of {JS
 * name, class name} pairs. It loads each class by name and registers it as a module or a component
 * under its JS name. A class that fails to load is logged and skipped.
 */
package com.wellebex.jsnative;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

/**
 * Starts the Weex engine once and registers the project's Weex modules and components under the
 * names JS uses (weex.requireModule(name), component tags; listed in the README). A class that is
 * not in the build is left out.
 */
public class JsNativeManager {

    private static final String EXTEND = "com.wellebex.jsnative.extend.";
    /**
     * Each row is {name JS uses, fully qualified class}; a module row whose class is not a
     * WXModule makes asSubclass throw ClassCastException in init.
     */
    private static final String[][] MODULES = {
            {"navigator", EXTEND + "module.NavigatorModule"},
            {"head", EXTEND + "module.HeadModule"},
            {"system", EXTEND + "module.SystemModule"},
            {"LightJSBridge", EXTEND + "module.LightJSBridge"}};
    private static final String[][] COMPONENTS = {
            {"web", EXTEND + "component.WXWebEx"},
            {"fragment", EXTEND + "component.WxFragmentComponent"}};

    private static final JsNativeManager sInstance = new JsNativeManager();

    private boolean mInitialized;

    public static JsNativeManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application) {
        if (mInitialized) {
            return;
        }
        // The flag is set before the work starts, so a later call returns at once even if
        // registration below throws partway.
        mInitialized = true;
        WXSDKEngine.initialize();
        for (String[] module : MODULES) {
            Class<?> cls = load(module[1]);
            if (cls != null) {
                WXSDKEngine.registerModule(module[0], cls.asSubclass(WXModule.class));
            }
        }
        for (String[] component : COMPONENTS) {
            Class<?> cls = load(component[1]);
            if (cls != null) {
                WXSDKEngine.registerComponent(component[0], cls.asSubclass(WXComponent.class));
            }
        }
    }

    /**
     * Returns null instead of throwing when the class is absent, which is what lets init skip it.
     */
    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            WXLogUtils.e("JsNativeManager", className + " is not in the build");
            return null;
        }
    }
}
