package com.wellebex.jsnative;

import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.findText;
import static com.wellebex.jsnative.WeexPages.idleUntil;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXFileUtils;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

/** The Weex page host renders its bundle (asset, file, http), with its error page and options. */
@RunWith(RobolectricTestRunner.class)
public class CommonJsNativeFragmentTest {

    @Test
    public void weexTabRendersItsLocalBundle() throws Exception {
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class).setup();
        // The activity gets window focus before the tab at index 2 is clicked, and the looper is
        // idled so the tab's page is shown.
        controller.windowFocusChanged(true);
        controller.get().getTabBarGroup().getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        CommonJsNativeFragment page = currentPage();
        WXSDKInstance instance = instance(page);
        // The bundle is read from assets at www/index.js, while bundleUrl keeps the short name.
        assertEquals(WXFileUtils.loadFileOrAsset("www/index.js", page.getActivity()), instance.getTemplate());
        assertEquals("index.js", instance.getOptions().get("bundleUrl"));
        // inputParam is a JSON object even when the start page has no query.
        assertTrue(instance.getOptions().get("inputParam") instanceof JSONObject);
        View container = page.findViewById(R.id.container);
        // The Weex root view is placed directly in the fragment's container.
        assertEquals(container, instance.getContainerView().getParent());
        assertEquals(Color.parseColor("#f7f7f7"), ((ColorDrawable) container.getBackground()).getColor());
        // With no "刷新" text in the container, no error page is shown.
        assertNull(findText(container, "刷新"));
        assertTrue(WeexPages.hasEvent(instance, "viewappear"));
    }

    @Test
    public void missingBundleShowsErrorPageAndRefreshRetries() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        // later.js is not yet in assets or files, so the page shows its error text.
        WeexPages.openPage(main, "gmu://jsnative?startPage=later.js");
        CommonJsNativeFragment page = currentPage();
        View container = page.findViewById(R.id.container);
        assertNotNull(findText(container, "页面加载失败，请检查你的\n网络环境重试"));

        // A later lookup finds the bundle under files/data, and bundleUrl becomes that file path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/later.js");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "// later".getBytes("UTF-8"));
        // Refresh loads the bundle again and removes the error page.
        findText(container, "刷新").performClick();
        ShadowLooper.idleMainLooper();

        assertNull(findText(container, "刷新"));
        assertEquals("// later", instance(page).getTemplate());
        assertEquals(file.getPath(), instance(page).getBundleUrl());
    }

    @Test
    public void httpBundleIsDownloadedOrTakenFromItsHeldCopy() throws Exception {
        String site = WeexPages.bundleSite();
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        WeexPages.openPage(main, "gmu://jsnative?startPage=" + site + "/weex/index.js?x=1");
        final CommonJsNativeFragment page = currentPage();
        // The http bundle is downloaded off the main thread, so the test idles until a template is
        // set.
        idleUntil(() -> instance(page).getTemplate() != null);
        assertEquals(WXFileUtils.loadFileOrAsset("www/index.js", page.getActivity()), instance(page).getTemplate());
        // The query x=1 reaches inputParam as the string "1".
        assertEquals("1", ((JSONObject) instance(page).getOptions().get("inputParam")).getString("x"));

        WeexPages.openPage(main, "gmu://jsnative?startPage=" + site + "/weex/none.js");
        final CommonJsNativeFragment missing = currentPage();
        // The site does not serve none.js, so the error page appears once the download fails.
        idleUntil(() -> findText(missing.getView(), "刷新") != null);
        assertNotNull(findText(missing.getView(), "刷新"));

        // A held copy of a page is shown instead (the site has none of it to update it with).
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "h5update/" + site.replace("://", "/") + "/weex/held.js");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), "// held".getBytes("UTF-8"));
        WeexPages.openPage(main, "gmu://jsnative?startPage=" + site + "/weex/held.js?v=2");
        // The held copy is used without idling, so no download is awaited.
        assertEquals("// held", instance(currentPage()).getTemplate());
        // bundleUrl points at the held file and keeps the query v=2.
        assertEquals("file://" + copy.getPath() + "?v=2", instance(currentPage()).getOptions().get("bundleUrl"));
    }

    @Test
    public void navigationBarShowFalseHidesTheHeaderInImmersiveMode() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        FragmentWrapperActivity activity = WeexPages.openPage(main, "gmu://jsnative?startPage=index.js").get();
        // Without navigationBarShow the header is shown.
        assertEquals(View.VISIBLE, currentPage().getHeader().getVisibility());

        activity = WeexPages.openPage(main, "gmu://jsnative?startPage=index.js&navigationBarShow=false").get();
        // navigationBarShow=false hides the header but leaves the status bar area visible.
        assertEquals(View.GONE, currentPage().getHeader().getVisibility());
        assertEquals(View.VISIBLE, activity.getBaseLayout().getStatusbarContent().getVisibility());
    }

    @Test
    public void scannedLinkOpensItsOwnTemplateAndDevtoolCodeNeedsADebuggableBuild() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        FragmentWrapperActivity activity = WeexPages.openPage(main, "gmu://jsnative?startPage=index.js").get();
        // handleScanUrl is private, so it is called through reflection.
        Method scanned = CommonJsNativeFragment.class.getDeclaredMethod("handleScanUrl", String.class);
        scanned.setAccessible(true);
        // The next assertion reads the first activity started, so this text must start none.
        scanned.invoke(currentPage(), "WIFI:S:home;T:WPA;P:secret;;");
        scanned.invoke(currentPage(), "http://127.0.0.1/a.js?_wx_tpl=http://127.0.0.1/t.js");
        assertEquals("gmu://jsnative?startPage=http://127.0.0.1/t.js",
                shadowOf(activity).getNextStartedActivity().getStringExtra("bundle_key_gmu_url"));

        // Clearing FLAG_DEBUGGABLE makes the app report itself as a release build.
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE; // a release build
        scanned.invoke(currentPage(), "http://127.0.0.1/devtool?_wx_devtool=ws://127.0.0.1:8088/debugProxy/native");
        // The devtool link leaves the debug server unconnectable in this build.
        assertFalse(WXEnvironment.sDebugServerConnectable);
    }

    @Test
    public void remoteButtonIconArrivingAfterThePageIsLeftDoesNoHarm() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        ActivityController<FragmentWrapperActivity> controller = WeexPages.openPage(main, "gmu://jsnative?startPage=index.js");
        CommonJsNativeFragment page = currentPage();
        // The icon reply is held until the latch opens, which happens only after the page is
        // destroyed.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and a reply is still sent.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(Base64.getDecoder().decode(HeadModuleTest.PNG));
            exchange.close();
        });
        icons.start();
        page.setLeftButtonCallback(JSON.parseObject("{icon:'http://127.0.0.1:" + icons.getAddress().getPort() + "/i.png'}"), null);
        // The whole lifecycle ends while the icon request is still waiting.
        controller.pause().stop().destroy();
        left.countDown();
        // The late icon is still set on the destroyed page's button, and the test fails if that
        // throws.
        idleUntil(() -> page.getHeader().getLeftBtn1().getBackground() instanceof BitmapDrawable);
        icons.stop(0);
        assertTrue(page.getHeader().getLeftBtn1().getBackground() instanceof BitmapDrawable);
    }
}
