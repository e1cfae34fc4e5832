package com.wellebex.app;

import android.support.v4.content.FileProvider;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.pushgmu.JSAPI.PushJSAPI;

import java.lang.reflect.Field;

/**
 * The app's application in tests (robolectric.properties). Robolectric keeps static fields from
 * test to test in one JVM, so the singletons and open pages an earlier test's app made (with its
 * context, files folder and token) are dropped first; then the app starts as it does.
 */
public class FreshApplication extends CommonApplication {

    private static final String[] STATICS = {
            "com.wellebex.logcollector.LogCollector.isInit", "com.wellebex.logcollector.LogCollector.mContext",
            "com.wellebex.logcollector.capture.CrashHandler.sInstance",
            "com.wellebex.logcollector.capture.LogFileStorage.sInstance",
            "com.wellebex.logcollector.upload.UploadLogManager.sInstance",
            "com.wellebex.gmubase.network.LightRequestHelper.mInstance",
            "com.wellebex.gmubase.network.LightRequestHelper.LIGHT_TOKEN", "com.wellebex.gmubase.network.LightRequestHelper.TOKEN_SERVERURL",
            "com.wellebex.servicegmu.AppLogManager.mInstance",
            "com.wellebex.gmubase.manager.GmuManager.sInstance",
            "com.wellebex.servicegmu.LiveUpdateManager.mInstance",
            "com.wellebex.offlinepackmanager.H5OfflinePackManager.sInstance",
            "com.wellebex.plugin.GlobalJSCallbackManager.mInstance"};

    @Override
    public void onCreate() {
        try {
            for (String name : STATICS) {
                int dot = name.lastIndexOf('.');
                Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
            // Collections kept in statics: the open pages, FileProvider's roots (folders of an earlier test),
            // and the pages listening for pushes.
            Object[][] kept = {{PageManager.class, "mPages", PageManager.getInstance()},
                    {PageManager.class, "mPageIds", PageManager.getInstance()},
                    {FileProvider.class, "sCache", null}, {PushJSAPI.class, "sListeners", null}};
            for (Object[] k : kept) {
                Field f = ((Class<?>) k[0]).getDeclaredField((String) k[1]);
                f.setAccessible(true);
                Object collection = f.get(k[2]);
                collection.getClass().getMethod("clear").invoke(collection);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
