package com.wellebex.jsnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.WeexBundleHandler;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** Test helpers for Weex pages: open a page as the program does, reach its Weex instance. */
final class WeexPages {

    private static HttpServer sBundleServer;

    private WeexPages() {
    }

    /**
     * The address of a server of the Weex bundles (the stand-in server's handler), on a port of
     * its own so that other test runs on the machine holding the stand-in server's port don't matter.
     */
    static synchronized String bundleSite() throws Exception {
        if (sBundleServer == null) {
            sBundleServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            sBundleServer.createContext("/weex/", new WeexBundleHandler());
            sBundleServer.start();
        }
        return "http://127.0.0.1:" + sBundleServer.getAddress().getPort();
    }

    /** Opens url from an activity and starts the activity it asked for. */
    static ActivityController<? extends Activity> open(Activity from, String url, Bundle args) throws Exception {
        GmuManager.getInstance().openGmu(from, url, null, args);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static ActivityController<FragmentWrapperActivity> openPage(Activity from, String url) throws Exception {
        return (ActivityController<FragmentWrapperActivity>) open(from, url, null);
    }

    static CommonJsNativeFragment currentPage() {
        return (CommonJsNativeFragment) PageManager.getInstance().getCurrentPage();
    }

    static WXSDKInstance instance(CommonJsNativeFragment page) throws Exception {
        Field field = CommonJsNativeFragment.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        return (WXSDKInstance) field.get(page);
    }

    /** Runs the main looper until condition holds (work on other threads included), at most 5 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static boolean hasEvent(WXSDKInstance instance, String type) {
        for (WXSDKInstance.FiredEvent event : instance.getFiredEvents()) {
            if (type.equals(event.type)) {
                return true;
            }
        }
        return false;
    }

    /** The shown TextView with this text under view, or null. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
