/*
 * Covers the login gate of GmuManager.openGmu, the web login page LoginWebGmuFragment and what
 * follows a login, under Robolectric. Activities are never started for real: each test takes the
 * Intent the shadow records as next started and builds its activity with host or main, so pages
 * become current in PageManager in that order. The page's JavaScript bridge is reached through
 * call, which first completes the Cordova bridge handshake and then invokes exec as page script
 * would. The effects of UserManager.login and logout are observed through broadcasts, finished
 * hosts, preferences and the URLs loaded into web views. loginConfig rewrites login.json's config
 * in the copied GMU configs before a test that needs forced login or another login URL.
 */
package com.wellebex.logingmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.megmu.R;
import com.wellebex.megmu.fragment.NavigationMenuFragment;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebPageTest;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/** The login gate, the web login page and what a login leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The started program's main page, past its launch ad. */
    private static GMUActivity main() {
        // The first activity the main page starts is the launch ad; taking it off the queue leaves
        // later getNextStartedActivity calls to see only what the test triggers.
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    /** A cordova.exec call of the page: the whole reply ({info, data}). */
    private static JSONObject call(WebView web, String action, String args) throws Exception {
        // Waits until the page has loaded, then answers the gap_init prompt; its reply is the
        // bridge secret that exec checks on every call.
        WebPageTest.loaded(web);
        int secret = Integer.parseInt(WebPageTest.prompt(web, "", "gap_init:0"));
        // LightJSBridge1 is the callback id; the args string is the JSON array the page would
        // send.
        String reply = ((ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative"))
                .exec(secret, "LightJSBridge", action, "LightJSBridge1", args);
        // The reply has a prefix before its JSON, so parsing starts at the first brace.
        return new JSONObject(reply.substring(reply.indexOf('{')));
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Action of the most recent broadcast; throws if none was sent.
        return sent.get(sent.size() - 1).getAction();
    }

    private static ActivityController<FragmentWrapperActivity> host(Intent intent) {
        return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
    }

    @Test
    public void gatedTabShowsLoginPageAndBridgeLoginReselectsIt() throws Exception {
        ActivityController<GMUActivity> main = Robolectric.buildActivity(GMUActivity.class).setup();
        GMUActivity activity = main.get();
        shadowOf(activity).getNextStartedActivity(); // the launch ad
        activity.getTabBarGroup().getChildAt(2).performClick(); // the Weex tab, which stays through the login
        Object home = PageManager.getInstance().getCurrentPage();
        TabBarButton mineTab = (TabBarButton) activity.getTabBarGroup().getChildAt(3);
        mineTab.performClick();
        // Tapping the gated tab leaves the current page unchanged and starts the login host
        // instead.
        assertSame(home, PageManager.getInstance().getCurrentPage());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent names the login fragment and carries the target page id, so a login can
        // reselect the mine tab; the extra params must not name a container.
        assertEquals(LoginWebGmuFragment.class.getName(), intent.getStringExtra("bundle_key_fragment_class"));
        assertEquals("mine", intent.getStringExtra("targetPageId"));
        assertFalse(intent.getStringExtra("targetExtraParams"), intent.getStringExtra("targetExtraParams").contains("containerId"));
        main.pause().stop(); // covered by the login page

        FragmentWrapperActivity host = host(intent).get();
        WebView web = ((LoginWebGmuFragment) PageManager.getInstance().getCurrentPage()).getWebView();
        // The login page loads with the device id appended as device_uid.
        assertEquals("https://localhost/login.html?device_uid=" + AppConfig.getDeviceUUID(), shadowOf(web).getLastLoadedUrl());

        // Without a uid the login is refused with 10001, nobody is logged in and the login host
        // stays open.
        JSONObject info = call(web, "user.login", "[{\"nickname\":\"小明\"}]").getJSONObject("info");
        assertEquals("10001", info.getString("error_code"));
        assertFalse(UserManager.isLogin());
        assertFalse(host.isFinishing());

        // With a uid the login succeeds with error_code 0 and the login host finishes.
        assertEquals("0", call(web, "user.login", "[{\"uid\":\"u1\",\"nickname\":\"小明\"}]")
                .getJSONObject("info").getString("error_code"));
        assertTrue(host.isFinishing());
        // Main is brought back to the front, as when the login page closes.
        main.restart().resume();
        assertFalse(activity.isFinishing());
        assertEquals("ONLOGINSUCCESS", lastBroadcast());
        // The nickname given to the bridge is stored in the hybrid-config preferences.
        assertEquals("小明", mApp.getSharedPreferences("hybrid-config", 0).getString("user.nickname", null));
        Object mine = PageManager.getInstance().getCurrentPage();
        // The current page is the one registered under GMUActivity's name with the mine tab's
        // suffix, and it is the menu page.
        assertSame(mine, PageManager.getInstance().getPage(GMUActivity.class.getName() + ".我的3"));
        assertTrue(mine instanceof NavigationMenuFragment);
        assertEquals(Color.parseColor("#e81f1f"), mineTab.getCurrentTextColor());
    }

    @Test
    public void userPageShowsUserAndLogoutSendsOnLoginOut() throws Exception {
        UserManager.login("u1", "小明");
        GMUActivity activity = main();
        activity.getTabBarGroup().getChildAt(3).performClick();
        // Already logged in, tapping the mine tab starts no login page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        NavigationMenuFragment mine = (NavigationMenuFragment) PageManager.getInstance().getCurrentPage();
        ListView rows = (ListView) mine.findViewById(R.id.lh_list);
        // Row 1 of the mine menu opens the user web page in a new host.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        host(shadowOf(activity).getNextStartedActivity());
        WebView web = ((WebGMUFragment) PageManager.getInstance().getCurrentPage()).getWebView();
        assertEquals("https://localhost/user.html", shadowOf(web).getLastLoadedUrl());

        // getUserInfo answers with the logged-in user in data.
        JSONObject user = call(web, "user.getUserInfo", "[{}]").getJSONObject("data");
        assertEquals("u1", user.getString("uid"));
        assertEquals("小明", user.getString("nickname"));
        call(web, "user.logout", "[{}]");
        assertEquals("ONLOGINOUT", lastBroadcast());
        assertFalse(UserManager.isLogin());
        // After logout, getUserInfo answers without a data field.
        assertFalse(call(web, "user.getUserInfo", "[{}]").has("data"));
    }

    @Test
    public void shallowLoginOpensSavedTargetWithItsParams() throws Exception {
        Bundle args = new Bundle();
        args.putString("arg", "kept");
        // nav_menu is gated: with nobody logged in openGmu returns -12 and starts the login host
        // instead of the page.
        int res = GmuManager.getInstance().openGmu(mApp, "gmu://nav_menu?from=push#mine",
                new JSONObject().put("a", 1), args);
        assertEquals(-12, res);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // The URL's query params are merged first, then the JSON params passed in.
        assertEquals("{\"from\":\"push\",\"a\":1}", intent.getStringExtra("targetExtraParams"));
        FragmentWrapperActivity host = host(intent).get();

        // Logging in while the login host is up finishes it and starts the saved target.
        UserManager.login("u1", null);
        assertTrue(host.isFinishing());
        Intent target = shadowOf(host).getNextStartedActivity();
        // The target URL loses its query, whose params travel in the input params with
        // isFromLoginWebPage, while the Bundle's extras are passed on unchanged.
        assertEquals("gmu://nav_menu#mine", target.getStringExtra("bundle_key_gmu_url"));
        assertEquals("kept", target.getStringExtra("arg"));
        JSONObject input = new JSONObject(target.getStringExtra("bundle_key_gmu_input_params"));
        assertTrue(input.getBoolean("isFromLoginWebPage"));
        assertEquals("push", input.getString("from"));
        // Logged in, the gate lets the page open.
        assertEquals(0, GmuManager.getInstance().openGmu(mApp, "gmu://nav_menu#mine", null, null));
    }

    /** Opens the login page from the page on top of main, logs in; the login page's host. */
    private ActivityController<FragmentWrapperActivity> login(Activity main, int mode, String callback) {
        // callback is URL-encoded since it can carry its own query and braces.
        GmuManager.getInstance().openGmu(main, "gmu://login?callbackMode=" + mode + "&callback=" + Uri.encode(callback));
        ActivityController<FragmentWrapperActivity> host = host(shadowOf(main).getNextStartedActivity());
        UserManager.login("u1", "n");
        // Idles the main looper so work queued by the login runs before the caller's checks.
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void callbackModesLoadCallbackHereInPreviousPageOrOpenIt() throws Exception {
        GMUActivity activity = main();
        // Tab 1 holds a web page, which modes 1 and 2 treat as the previous page.
        activity.getTabBarGroup().getChildAt(1).performClick();
        WebView prev = ((WebGMUFragment) PageManager.getInstance().getCurrentPage()).getWebView();

        // Mode 0 loads the callback in the login page itself through a location.replace script and
        // keeps the host open.
        ActivityController<FragmentWrapperActivity> host = login(activity, 0, "https://localhost/index.html");
        WebView own = ((LoginWebGmuFragment) PageManager.getInstance().getCurrentPage()).getWebView();
        assertEquals("javascript:window.location.replace(" + JSONObject.quote("https://localhost/index.html") + ")",
                shadowOf(own).getLastLoadedUrl());
        assertFalse(host.get().isFinishing());
        host.destroy();

        // Mode 1 loads the callback in the previous page as a plain URL, filling {user.uid} with
        // u1 and leaving the unknown {none} as it is, then finishes the host.
        host = login(activity, 1, "https://localhost/index.html?uid={user.uid}&x={none}");
        assertEquals("https://localhost/index.html?uid=u1&x={none}", shadowOf(prev).getLastLoadedUrl());
        assertTrue(host.get().isFinishing());
        host.destroy();

        // Mode 2 with a web URL replaces the previous page's location by script and finishes the
        // host.
        host = login(activity, 2, "https://localhost/ad.html");
        assertEquals("javascript:window.location.replace(" + JSONObject.quote("https://localhost/ad.html") + ")",
                shadowOf(prev).getLastLoadedUrl());
        assertTrue(host.get().isFinishing());
        host.destroy();

        // Mode 2 with a gmu URL opens that GMU instead: for main, switchTabIndex is set to 0 and
        // GMUActivity is started.
        host = login(activity, 2, "gmu://main");
        assertEquals("0", AppConfig.getConfig("switchTabIndex"));
        assertEquals(GMUActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.get().isFinishing());
    }

    /** The shipped GMU configs put where updated GMU files go, login.json's config changed by config. */
    private void loginConfig(JSONObject config) throws Exception {
        // The configs are copied out of the assets so login.json can be changed on disk, leaving
        // the assets as they are.
        File dir = new File(mApp.getFilesDir(), "gmu/gmu_config");
        dir.mkdirs();
        for (String name : mApp.getAssets().list("gmu/gmu_config")) {
            try (InputStream in = mApp.getAssets().open("gmu/gmu_config/" + name)) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                // The loop condition also tests the file name, so only login.json takes the keys;
                // every other config is copied unchanged.
                for (Iterator<String> k = config.keys(); name.equals("login.json") && k.hasNext(); ) {
                    String key = k.next();
                    // Each key replaces or adds an entry in the file's config object.
                    json.getJSONObject("config").put(key, config.get(key));
                }
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
            }
        }
    }

    @Test
    public void jsnativeLoginUrlHandsTargetToThatPage() throws Exception {
        // Forced login, with the login URL pointing at a jsnative page.
        loginConfig(new JSONObject().put("loginUrl", "gmu://jsnative?startPage=login.js").put("mustForcedToLogin", true));
        try (FileOutputStream out = new FileOutputStream(new File(mApp.getFilesDir(), "gmu/gmu_config/jsnative.json"))) {
            out.write("{\"page\":\"com.wellebex.webgmu.WebGMUFragment\"}".getBytes("UTF-8"));
        }
        // The gate answers -12 and starts the login host, as for the default login page.
        assertEquals(-12, GmuManager.getInstance().openGmu(mApp, "gmu://nav_menu#mine", null, null));
        FragmentWrapperActivity host = host(shadowOf(mApp).getNextStartedActivity()).get();
        // With a gmu login URL the host hands off at once: it finishes and starts that URL,
        // passing the target GMU and page id along with mCanNotBack set.
        assertTrue(host.isFinishing());
        Intent weex = shadowOf(host).getNextStartedActivity();
        assertEquals("gmu://jsnative?startPage=login.js", weex.getStringExtra("bundle_key_gmu_url"));
        assertTrue(weex.getBooleanExtra("mCanNotBack", false));
        assertEquals("nav_menu", weex.getStringExtra("targetGmuName"));
        assertEquals("mine", weex.getStringExtra("targetPageId"));
    }

    @Test
    public void forcedLoginBackWalksHistoryThenAsksTwiceBeforeExit() throws Exception {
        loginConfig(new JSONObject().put("mustForcedToLogin", true));
        GmuManager.getInstance().openGmu(mApp, "gmu://login");
        FragmentWrapperActivity host = host(shadowOf(mApp).getNextStartedActivity()).get();
        LoginWebGmuFragment page = (LoginWebGmuFragment) PageManager.getInstance().getCurrentPage();
        View back = page.getHeader().getBackBtn();
        // Under forced login the back button starts hidden.
        assertEquals(View.GONE, back.getVisibility());
        shadowOf(page.getWebView()).pushEntryToHistory("https://localhost/login.html");
        shadowOf(page.getWebView()).pushEntryToHistory("https://localhost/login.html#step2");
        // onPageFinished makes the page check its web history again; with two entries, back
        // becomes visible.
        page.onMessage("onPageFinished", null);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // Back walks the web history once; at its first entry the button is hidden again.
        assertEquals(1, shadowOf(page.getWebView()).getGoBackInvocations());
        assertEquals(View.GONE, back.getVisibility());

        // A running push service is stopped before the exit, which is not let happen here.
        GmuManager.getInstance().getPushManager().initPushService(mApp);
        GmuManager.getInstance().getPushManager().startPushService();
        // With no history left, the first back press shows the exit prompt.
        host.onBackPressed();
        assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2200); // the window closes: the next press asks again
        // After the wait, this press counts as a first press again, giving a second toast.
        host.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        // A press within the window leads to the exit: the push service is stopped and message 1
        // is queued on the page's handler, while the host is not finished.
        host.onBackPressed();
        assertTrue(GmuManager.getInstance().getPushManager().isStop());
        assertTrue(page.mCheckPushStatusHandler.hasMessages(1));
        // Removed so the queued message does not run after the test ends.
        page.mCheckPushStatusHandler.removeMessages(1);
        assertFalse(host.isFinishing());
    }
}
