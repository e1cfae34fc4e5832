/*
 * Sends app-wide broadcasts through the Robolectric application and idles the main looper so a
 * Weex page's receivers run. The page's WXSDKInstance is compared before and after each one.
 * DEBUG_INSTANCE_REFRESH re-renders at once, while ONLOGINOUT only marks the page to reload on its
 * next resume. ONLOGINSUCCESS leaves an ordinary page open, but a page opened with target
 * arguments opens that target and finishes itself. The last test checks that a page opened with
 * mCanNotBack=true consumes the back key and shows a toast instead of finishing.
 */
package com.wellebex.jsnative;

import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.taobao.weex.WXSDKInstance;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The broadcasts a Weex page listens for, and the back key of a forced-login page. */
@RunWith(RobolectricTestRunner.class)
public class WeexBroadcastsTest {

    /**
     * Receivers are called on the main looper, so idling it delivers the broadcast before the
     * caller asserts.
     */
    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refreshReloadsAtOnceAndLogoutOnTheNextShow() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        ActivityController<FragmentWrapperActivity> controller = WeexPages.openPage(main, "gmu://jsnative?startPage=index.js");
        CommonJsNativeFragment page = currentPage();
        WXSDKInstance first = instance(page);
        // Every registered receiver is scanned, but the flag check applies to those whose filter
        // has ONLOGINSUCCESS.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("ONLOGINSUCCESS")) { // other apps can't reach it
                // Masking with the flag ignores any other bits set at registration.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }

        broadcast("DEBUG_INSTANCE_REFRESH");
        WXSDKInstance second = instance(page);
        assertNotSame(first, second);
        assertTrue(first.isDestroyed());
        assertNotNull(second.getTemplate());

        broadcast("ONLOGINOUT");
        // A logout while the page is showing keeps the current instance.
        assertSame(second, instance(page));
        // pause then resume replays the page's next show, which carries out the reload logout
        // asked for.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame(second, instance(page));
        assertNotNull(instance(page).getTemplate());

        broadcast("ONLOGINSUCCESS"); // a login made on another page
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void loginSuccessOpensTheTargetAndClosesTheLoginPage() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("targetGmuName", "nav_menu");
        args.putString("targetPageId", "about");
        args.putString("targetExtraParams", "{\"from\":\"login\"}");
        args.putBoolean("mCanNotBack", false); // as the web login page hands it on
        // openGmu records the Intent on main instead of creating the activity, so the login page
        // is built below from getNextStartedActivity.
        GmuManager.getInstance().openGmu(main, "gmu://jsnative?startPage=index.js", null, args);
        PageManager.getInstance().clearAllPages(); // the login page is the app's first page
        FragmentWrapperActivity login = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        broadcast("ONLOGINSUCCESS");
        // The login page finishes itself and starts the target, flagging the input as coming from
        // the login web page.
        assertTrue(login.isFinishing());
        Intent target = shadowOf(login).getNextStartedActivity();
        assertEquals("gmu://nav_menu#about", target.getStringExtra("bundle_key_gmu_url"));
        JSONObject input = new JSONObject(target.getStringExtra("bundle_key_gmu_input_params"));
        assertTrue(input.getBoolean("isFromLoginWebPage"));
        assertEquals("login", input.getString("from"));
    }

    @Test
    public void forcedLoginPageAsksBeforeBackExits() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putBoolean("mCanNotBack", true);
        FragmentWrapperActivity login = (FragmentWrapperActivity) WeexPages.open(main, "gmu://jsnative?startPage=index.js", args).get();

        // dispatchKeyEvent returning true means the page consumed the back key rather than letting
        // the activity close.
        assertTrue(currentPage().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The toast text must match exactly, including its trailing space.
        assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
