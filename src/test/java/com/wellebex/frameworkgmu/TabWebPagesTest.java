/*
 * Checks how GMUActivity's tabs create, cache, preload and show their pages, how the splash
 * overlay and the launch ad cover the start, and how the web tab works with the tab bar. idle runs
 * the main looper forward in virtual time, loaded fakes a page load by calling the WebViewClient's
 * start and finish callbacks, and lastEvent reads the newest InformationCollection log line.
 * overlays counts the overlay image windows. webTabFirst copies the shipped GMU configs into the
 * files folder with the first two menus swapped, so a test can start with the web tab first.
 */
package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.wellebex.ad.fragment.AdWebGmuFragment;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The main page's tabs with the web page behind the second one. */
@RunWith(RobolectricTestRunner.class)
public class TabWebPagesTest {

    /**
     * Tab pages are keyed by the activity's class name, the tab title and the tab index; the web
     * tab is the second, index 1.
     */
    private static final String WEB_TAB = GMUActivity.class.getName() + ".网页1";

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs everything due in that span, so
        // delays are tested without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void loaded(WebView web) {
        // The shadow web view loads nothing, so the client's callbacks are called directly with
        // the last url that was requested.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("InformationCollection");
        // Throws when nothing was logged under the tag, since get(-1) fails on an empty list.
        return logs.get(logs.size() - 1).msg;
    }

    /** The overlay windows (splash_bg images) over the app. */
    private static int overlays(Activity activity) {
        int n = 0;
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            // Only ImageViews with a background are counted, which is how the splash_bg overlay
            // windows are told apart from the other windows.
            n += v instanceof ImageView && v.getBackground() != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tabTapsOpenCachedPagesAndRecordEvents() throws Exception {
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        Fragment home = (Fragment) PageManager.getInstance().getCurrentPage();
        View homeTab = activity.getTabBarGroup().getChildAt(0);
        View webTab = activity.getTabBarGroup().getChildAt(1);

        // The first tap creates the web page and hides the home page instead of replacing it.
        webTab.performClick();
        WebGMUFragment web = (WebGMUFragment) PageManager.getInstance().getPage(WEB_TAB);
        assertSame(web, PageManager.getInstance().getCurrentPage());
        assertTrue(home.isHidden());
        assertFalse(web.isHidden());
        // Each tab tap logs an enter event naming the page and the tab position, for example
        // menu_tab_1 for the second tab.
        assertEquals("event=enter_web,params={\"position\":\"menu_tab_1\"}", lastEvent());
        // The tapped tab stays disabled until the looper has run 300 ms, so a fast second tap does
        // nothing.
        assertFalse(webTab.isEnabled());
        idle(300);
        assertTrue(webTab.isEnabled());

        homeTab.performClick();
        assertSame(home, PageManager.getInstance().getCurrentPage());
        assertFalse(home.isHidden());
        assertTrue(web.isHidden());
        assertEquals("event=enter_nav_menu,params={\"position\":\"menu_tab_0\"}", lastEvent());
        idle(300);
        webTab.performClick();
        assertSame(web, PageManager.getInstance().getCurrentPage());
        // Tapping the web tab again reuses the cached page: the fragment manager still holds only
        // one WebGMUFragment.
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof WebGMUFragment).count());

        // An http(s) url opens as a web page.
        JSONObject ext = new JSONObject().put("containerId", web.getId()).put("pageid", "http-page");
        // openGmu returns 0 once it has opened a page; an https url opens as a WebGMUFragment
        // registered under the given pageid.
        assertEquals(0, GmuManager.getInstance().openGmu(activity, "https://localhost/ad.html", ext, null));
        WebGMUFragment page = (WebGMUFragment) PageManager.getInstance().getPage("http-page");
        assertEquals("https://localhost/ad.html", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void firstFocusPreloadsOtherTabsHidden() {
        // The main page opened as the program opens gmu:// urls, here without the splash (and so without the ad).
        Application app = RuntimeEnvironment.getApplication();
        // openGmu on the application context starts the main activity by intent, and that intent
        // is then passed to buildActivity so the query parameter reaches the page.
        GmuManager.getInstance().openGmu(app, "gmu://main?splash_overlay_webview_till_load_finish=false");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class, intent).setup();
        Object home = PageManager.getInstance().getCurrentPage();
        // No web tab page exists before the first focus.
        assertNull(PageManager.getInstance().getPage(WEB_TAB));

        // The first focus preloads the web tab: the page is created hidden, marked as preloaded,
        // and loads its start page, while home stays the current page.
        controller.windowFocusChanged(true);
        WebGMUFragment web = (WebGMUFragment) PageManager.getInstance().getPage(WEB_TAB);
        assertTrue(web.isPreLoad());
        assertTrue(web.isHidden());
        assertEquals("https://localhost/index.html", shadowOf(web.getWebView()).getLastLoadedUrl());
        assertSame(home, PageManager.getInstance().getCurrentPage());

        // Tapping the tab shows the preloaded page rather than creating a new one.
        controller.get().getTabBarGroup().getChildAt(1).performClick();
        assertSame(web, PageManager.getInstance().getCurrentPage());
        assertFalse(web.isHidden());
    }

    /** The GMU configs as shipped, put where updated GMU files go, with the web tab first. */
    private static void webTabFirst() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "gmu/gmu_config");
        // mkdirs creates the folder for updated GMU configs under the app's files folder, and each
        // asset file is written there under its own name.
        dir.mkdirs();
        for (String name : ctx.getAssets().list("gmu/gmu_config")) {
            try (InputStream in = ctx.getAssets().open("gmu/gmu_config/" + name)) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                JSONArray menus = json.optJSONArray("menus");
                if (menus != null) {
                    // The first two menus swap places, so the web tab becomes index 0; files
                    // without menus are written back with the same content.
                    json.put("menus", new JSONArray().put(menus.get(1)).put(menus.get(0)));
                }
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
            }
        }
    }

    @Test
    public void splashCoversFirstWebTabUntilLoadedOrFiveSeconds() throws Exception {
        webTabFirst();
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        WebGMUFragment web = (WebGMUFragment) PageManager.getInstance().getPage(GMUActivity.class.getName() + ".网页0");
        // With the web tab first, the splash overlay is still up after setup.
        assertEquals(1, overlays(activity));
        loaded(web.getWebView());
        // After the page finishes loading, the overlay stays another 500 ms: it is still there at
        // 499 ms and gone at 500.
        idle(499);
        assertEquals(1, overlays(activity));
        idle(1);
        assertEquals(0, overlays(activity));

        GMUActivity unloaded = Robolectric.buildActivity(GMUActivity.class).setup().get();
        assertEquals(1, overlays(unloaded));
        // A page that never finishes loading loses its overlay after 5000 ms.
        idle(5000);
        assertEquals(0, overlays(unloaded));
    }

    @Test
    public void launchAdOpensOnceAndClosesAfterItsDuration() throws Exception {
        ActivityController<GMUActivity> main = Robolectric.buildActivity(GMUActivity.class).setup();
        // Setup starts exactly one activity, the ad, whose intent names AdWebGmuFragment as the
        // fragment class to host.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(AdWebGmuFragment.class.getName(), intent.getStringExtra("bundle_key_fragment_class"));
        // An opened ad cancels the preload.
        main.windowFocusChanged(true);
        assertNull(PageManager.getInstance().getPage(WEB_TAB));

        // The ad's intent is built into its own activity here because Robolectric only records
        // started intents.
        FragmentWrapperActivity host = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        // The ad page is registered in PageManager under a fixed id.
        AdWebGmuFragment ad = (AdWebGmuFragment) PageManager.getInstance().getPage("adWebGMUFragmentInstance");
        assertSame(host, ad.getActivity());
        assertEquals("https://localhost/ad.html", shadowOf(ad.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, ad.getHeader().getVisibility());
        assertEquals(1, overlays(host));
        loaded(ad.getWebView());
        idle(500);
        assertEquals(0, overlays(host));

        // The configured 3000 ms run on the ad's own timer thread.
        long start = System.currentTimeMillis();
        // The ad closes from its own timer thread, not from the looper, so the loop waits real
        // time, up to 6 s, and idles the looper every 50 ms to run what that thread posts.
        while (!host.isFinishing() && System.currentTimeMillis() - start < 6000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.isFinishing());
        // More than 2500 ms must pass, so the ad did not close well before its configured 3000 ms.
        assertTrue(System.currentTimeMillis() - start > 2500);
    }

    @Test
    public void adWithoutUrlClosesWithItsOverlay() {
        ActivityController<GMUActivity> main = Robolectric.buildActivity(GMUActivity.class).setup();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // With no adUrl in its config, the host finishes during setup without finishing the main
        // page.
        intent.putExtra("bundle_key_gmu_config", new GmuConfig("ad", null, null)); // no adUrl
        ActivityController<FragmentWrapperActivity> host = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        assertTrue(host.get().isFinishing());
        assertFalse(main.get().isFinishing());
        // Destroying the host must also remove its overlay window.
        host.pause().stop().destroy();
        assertEquals(0, overlays(host.get()));
    }

    @Test
    public void switchTabIndexIsUsedUpByTheResumeAfterTheLaunchAd() {
        // switchTabIndex 2 names the third tab, the Weex page, which is selected only when the
        // page resumes after the ad.
        AppConfig.setConfig("switchTabIndex", "2");
        ActivityController<GMUActivity> main = Robolectric.buildActivity(GMUActivity.class).setup();
        assertNotNull(shadowOf(main.get()).getNextStartedActivity()); // the ad covers the main page
        // pause, stop, restart and resume reproduce coming back from the ad, and the focus that
        // follows is the one that also preloads.
        main.pause().stop().restart().resume().windowFocusChanged(true);
        assertSame(PageManager.getInstance().getPage(GMUActivity.class.getName() + ".Weex2"), PageManager.getInstance().getCurrentPage());
        // Once the index is used, the setting reads as the text null.
        assertEquals("null", AppConfig.getConfig("switchTabIndex"));
    }

    @Test
    public void preloadLeavesTheTabThatSelectIndexNamesShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        webTabFirst(); // the shipped configs where updated GMU files go; the tabs are the shipped four
        File dir = new File(app.getFilesDir(), "gmu/gmu_config");
        JSONObject main = new JSONObject(new String(app.getAssets().open("gmu/gmu_config/main.json").readAllBytes(), "UTF-8"));
        // The shipped menus are moved into a menu_tab page config, and main.json's homepage action
        // opens that page with selectIndex=2.
        JSONObject homepage = new JSONObject().put("pageid", "homepage").put("config", new JSONObject().put("tab", main.get("menus")));
        Files.write(new File(dir, "menu_tab.json").toPath(), new JSONObject().put("pages", new JSONArray().put(homepage)).toString().getBytes("UTF-8"));
        Files.write(new File(dir, "main.json").toPath(), main.put("homepage", new JSONObject().put("action", "gmu://menu_tab?selectIndex=2")).toString().getBytes("UTF-8"));

        GmuManager.getInstance().openGmu(app, "gmu://main?splash_overlay_webview_till_load_finish=false");
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The tab at selectIndex 2 already exists after setup, before the focus that preloads the
        // others.
        Fragment weex = (Fragment) PageManager.getInstance().getPage(GMUActivity.class.getName() + ".Weex2");
        controller.windowFocusChanged(true);
        // Preloading on focus adds the hidden web tab but leaves the selected Weex tab current and
        // shown.
        assertSame(weex, PageManager.getInstance().getCurrentPage());
        assertFalse(weex.isHidden());
        assertTrue(((Fragment) PageManager.getInstance().getPage(WEB_TAB)).isHidden());
    }

    @Test
    public void fullscreenWebContentHidesTabBar() throws Exception {
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class).setup();
        GMUActivity activity = controller.get();
        activity.getTabBarGroup().getChildAt(1).performClick();
        // Back from the ad page, the main page hands its tab bar to the web page in front.
        controller.pause().resume();
        WebView web = ((WebGMUFragment) PageManager.getInstance().getCurrentPage()).getWebView();

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A fullscreen custom view from the web page hides the tab bar, and hiding that view shows
        // the bar again.
        chrome.onShowCustomView(new View(activity), () -> { });
        assertEquals(View.GONE, activity.getTabBarGroup().getVisibility());
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, activity.getTabBarGroup().getVisibility());
    }

    @Test
    public void tabPopupWindowShowsAtItsTab() {
        // visible() attaches the activity's window, so the popup has an attached tab view to show
        // at.
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().visible().get();
        View tab = activity.getTabBarGroup().getChildAt(1);
        activity.showTabbarPopupWindow(tab, 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }
}
