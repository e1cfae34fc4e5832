/*
 * Exposes small system actions to Weex JavaScript, each run on the UI thread: a short toast, a
 * screen-orientation switch, and a debug scan on the current page. None of these methods invokes
 * its callback.
 */
package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * system module for weex
 *
 */
public class SystemModule extends WXModule {

    @JSMethod(uiThread = true)
    public void showTip(String message, JSCallback callback) {
        Log.d("SystemModule", "showTip message = " + message);
        Toast.makeText(mWXSDKInstance.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @JSMethod(uiThread = true)
    public void setLandscape(boolean landscape, JSCallback callback) {
        Log.d("SystemModule", "setLandscape landscape = " + landscape);
        // The instance context must be an Activity; landscape also requires a BaseActivity for the
        // immersive-mode cast.
        Activity activity = (Activity)mWXSDKInstance.getContext();

        if (landscape) {
            ((BaseActivity)activity).setImmersiveMode(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Switching back to portrait does not turn immersive mode off.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @JSMethod(uiThread = true)
    public void debug(JSCallback callback) {
        Log.d("SystemModule", "debug");

        // Only a CommonJsNativeFragment page can scan; any other current page makes this a no-op.
        if (PageManager.getInstance().getCurrentPage() instanceof CommonJsNativeFragment) {
            ((CommonJsNativeFragment)PageManager.getInstance().getCurrentPage()).scan();
        }
    }
}
