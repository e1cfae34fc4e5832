// Stand-in for the Weex SDK (not served here): the engine's registry of modules and components.
package com.taobao.weex;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXWeb;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the module and component classes that JS names reach (weex.requireModule(name), a
 * component tag), starting with the built-in "navigator" module and "web" component; a later
 * registration under the same name replaces the earlier one.
 */
public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static IActivityNavBarSetter sActivityNavBarSetter;

    public static synchronized void initialize() {
        registerModule("navigator", WXNavigatorModule.class);
        registerComponent("web", WXWeb.class);
    }

    public static synchronized void registerModule(String name, Class<? extends WXModule> moduleClass) {
        sModules.put(name, moduleClass);
    }

    public static synchronized void registerComponent(String type, Class<? extends WXComponent> componentClass) {
        sComponents.put(type, componentClass);
    }

    static synchronized Class<? extends WXModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    static synchronized Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sActivityNavBarSetter = setter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sActivityNavBarSetter;
    }

    /** Restarts the JS framework; with sDebugServerConnectable it then runs through the devtool proxy. */
    public static void reload() {
        WXLogUtils.d("WXSDKEngine", "JS framework reloaded" + (WXEnvironment.sDebugServerConnectable
                ? ", debugging through " + WXEnvironment.sRemoteDebugProxyUrl : ""));
    }
}
