/*
 * Creates "web" and "fragment" components directly on the instance of an opened Weex page, then
 * plays the WebView's callbacks through Robolectric shadows. The tests read the events the
 * component fires to JS, the urls it loads, and the Intents its activity starts. mActivity is
 * shared by the helpers: openWeexPage sets it, openedStartPage pops Intents from it, and the video
 * test builds a view with it. Web tests cover the user agent, page events, url routing by scheme,
 * links in a new page, loading decided by JS, and fullscreen video. The fragment test covers the
 * toast shown when the quotation component is asked for.
 */
package com.wellebex.jsnative;

import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.jsnative.extend.component.WXWebEx;
import com.wellebex.jsnative.extend.component.WxFragmentComponent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The "web" and "fragment" components on a Weex page. */
@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {

    /**
     * The FragmentWrapperActivity hosting the page; openedStartPage reads the Intents it starts.
     */
    private FragmentWrapperActivity mActivity;

    private WXSDKInstance openWeexPage() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        mActivity = WeexPages.openPage(main, "gmu://jsnative?startPage=index.js").get();
        // getNextStartedActivity removes one recorded Intent per call, so draining them here
        // leaves only Intents the components start for later assertions.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the pages the app opened at its start
        }
        return instance(currentPage());
    }

    private static WebView webView(WXSDKInstance instance, String ref, Map<String, Object> attrs, String... events) {
        WXWebEx web = (WXWebEx) instance.createComponent("web", ref, attrs, Arrays.asList(events));
        // The component's host view is a FrameLayout whose first child is the WebView, which is
        // where the shadows are attached.
        return (WebView) ((FrameLayout) web.getHostView()).getChildAt(0);
    }

    /** The n-th last event JS got: "ref type params". */
    private static String lastEvent(WXSDKInstance instance, int n) {
        // Counts from the end: n=1 is the newest event, n=2 the one before it.
        WXSDKInstance.FiredEvent event = instance.getFiredEvents().get(instance.getFiredEvents().size() - n);
        return event.ref + " " + event.type + " " + event.params;
    }

    private String openedStartPage() throws Exception {
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("gmu://web", next.getStringExtra("bundle_key_gmu_url"));
        return new JSONObject(next.getStringExtra("bundle_key_gmu_input_params")).getString("startPage");
    }

    @Test
    public void webComponentReportsPagesAndRoutesUrls() throws Exception {
        WXSDKInstance instance = openWeexPage();
        // A mutable map, because openInNewPage is added to it further down.
        Map<String, Object> attrs = new HashMap<>(Collections.singletonMap("src", "http://127.0.0.1:18080/a.html"));
        WebView web = webView(instance, "w1", attrs, "pagestart", "pagefinish");
        String ua = web.getSettings().getUserAgentString();
        // The user agent carries the system tag, the device UUID, fwv/1.0.0 and rt/, and ends with
        // the web marker checked next.
        assertTrue(ua.contains(" sys/android sysv/") && ua.contains(" did/" + AppConfig.getDeviceUUID() + " fwv/1.0.0 rt/"));
        assertTrue(ua.endsWith(" (LightOS/Web)"));
        assertEquals("http://127.0.0.1:18080/a.html", shadowOf(web).getLastLoadedUrl());

        // Invoking the client callbacks by hand stands in for a real load; each fires the event
        // the component registered.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:18080/a.html", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:18080/a.html");
        assertEquals("w1 pagestart {url=http://127.0.0.1:18080/a.html}", lastEvent(instance, 2));
        assertTrue(lastEvent(instance, 1).startsWith("w1 pagefinish {"));
        // A page listening for its height alone: once loaded, its height changes are told.
        WXWebEx sized = (WXWebEx) instance.createComponent("web", "w4", attrs, Collections.singletonList("changeheight"));
        WebView sizedWeb = (WebView) ((FrameLayout) sized.getHostView()).getChildAt(0);
        shadowOf(sizedWeb).getWebViewClient().onPageFinished(sizedWeb, "http://127.0.0.1:18080/a.html");
        // Reads the private isFinished flag reflectively; onPageFinished must set it for a page
        // listening only to changeheight.
        Field finished = WXWebEx.class.getDeclaredField("isFinished");
        finished.setAccessible(true);
        assertTrue(finished.getBoolean(sized));

        // Urls the page navigates to: http in place, androidnews:// and other schemes elsewhere.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/b.html");
        assertEquals("http://127.0.0.1:18080/b.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "androidnews://https//news.example/1");
        assertEquals("https://news.example/1", openedStartPage());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "androidnews://http//news.example/2");
        assertEquals("http://news.example/2", openedStartPage());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "androidnews://http://news.example/3");
        assertEquals("http://news.example/3", openedStartPage());
        // With nothing able to handle tel:, no activity is started.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = dialer.activityInfo.name = "dialer";
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"));
        // Registering a resolver for the ACTION_VIEW tel: Intent makes the same url start an
        // activity carrying that data.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals(dial.getData(), shadowOf(mActivity).getNextStartedActivity().getData());

        // A page that opens links in a new page, and one whose JS decides (shouldstartload).
        attrs.put("openInNewPage", "true");
        WebView newPage = webView(instance, "w2", attrs);
        shadowOf(newPage).getWebViewClient().shouldOverrideUrlLoading(newPage, "http://127.0.0.1:18080/c.html");
        assertEquals("http://127.0.0.1:18080/c.html", openedStartPage());
        WebView asking = webView(instance, "w3", Collections.<String, Object>emptyMap(), "shouldstartload");
        // A page listening for shouldstartload holds the load and asks JS, so nothing is loaded
        // yet.
        shadowOf(asking).getWebViewClient().shouldOverrideUrlLoading(asking, "http://127.0.0.1:18080/d.html");
        assertTrue(lastEvent(instance, 1).startsWith("w3 shouldstartload {"));
        assertNull(shadowOf(asking).getLastLoadedUrl());
        // JS answering true through shouldOverrideUrl lets the held url load once the main looper
        // runs.
        instance.callComponentMethod("w3", "shouldOverrideUrl", "http://127.0.0.1:18080/d.html", true);
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:18080/d.html", shadowOf(asking).getLastLoadedUrl());
    }

    @Test
    public void webComponentPlaysVideoFullscreenAndBack() throws Exception {
        WXSDKInstance instance = openWeexPage();
        WebView web = webView(instance, "w1", Collections.<String, Object>emptyMap());
        ViewGroup container = (ViewGroup) instance.getContainerView();
        View video = new View(mActivity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // Fullscreen video takes the container's first slot, hides the header and turns the
        // activity to landscape.
        chrome.onShowCustomView(video, () -> { });
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.GONE, currentPage().getHeader().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());

        chrome.onHideCustomView();
        // Hiding the video puts the root view back at full width, shows the header and returns to
        // portrait.
        assertEquals(instance.getRootView(), container.getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, instance.getRootView().getLayoutParams().width);
        assertEquals(View.VISIBLE, currentPage().getHeader().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
    }

    @Test
    public void fragmentComponentWithoutTheQuotationModuleSaysSo() throws Exception {
        WXSDKInstance instance = openWeexPage();
        // An unknown fragmentname produces no toast.
        instance.createComponent("fragment", "f1", Collections.<String, Object>singletonMap("fragmentname", "other"), null);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Asking for globalquote shows a toast when the quotation component is absent.
        instance.createComponent("fragment", "f2", Collections.<String, Object>singletonMap("fragmentname", "globalquote"), null);
        assertEquals("请编译配置中加载行情组件！", ShadowToast.getTextOfLatestToast());
        ((WxFragmentComponent) instance.createComponent("fragment", "f3", Collections.<String, Object>emptyMap(), null)).showFragment(true);
    }
}
