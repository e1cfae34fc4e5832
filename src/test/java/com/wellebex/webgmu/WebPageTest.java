/*
 * Robolectric tests that start the main activity, reach a web page either by tapping the web tab
 * or by a menu row that starts a wrapper activity, and then drive that page's shadowed web view.
 * Each test takes the current page from the shared PageManager singleton. It fires the page start
 * and finish callbacks through loaded, gets the bridge secret from the gap_init prompt, and then
 * calls Cordova's exposed JS API with that secret. exec parses replies into their info object, and
 * push tests read the queued messages instead.
 */
package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.megmu.fragment.NavigationMenuFragment;

import com.wellebex.plugin.ClassManager;
import com.wellebex.pushgmu.BroadcastPushManager;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The web tab's local page in the Cordova web view, and its JS bridge calls (push listeners too). */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /** The web tab of the started program, opened by a tap. */
    static WebGMUFragment openWebTab() {
        // setup() runs the activity through create, start and resume, so the tab bar exists; the
        // tapped child at index 1 then becomes the page manager's current page.
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        activity.getTabBarGroup().getChildAt(1).performClick();
        return (WebGMUFragment) PageManager.getInstance().getCurrentPage();
    }

    /** The web view tells its client (Cordova's) that the page started and finished loading. */
    public static void loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Started must come before finished, since the first test expects isLoading to be true
        // before this call and false after it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** What the page's window.prompt(message, defaultValue) gets back, as the web view asks Cordova. */
    public static String prompt(WebView web, String message, String defaultValue) {
        // The receiver is a no-op; the string result is read only after Cordova's chrome client
        // has confirmed the prompt.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, defaultValue, result);
        return result.getStringResult();
    }

    /** A cordova.exec call of the page: the reply Cordova hands back for the callback id. */
    static JSONObject exec(WebView web, int secret, String action, String args) throws Exception {
        // Cordova registers its JavaScript interface under the name _cordovaNative, so the shadow
        // hands back the same bridge the page would use.
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
        // The reply carries the callback id followed by its JSON, e.g. "... LightJSBridge7
        // {\"info\":{...}}"; the reply itself is the assert message, so a failure shows what came
        // back.
        String reply = bridge.exec(secret, "LightJSBridge", action, "LightJSBridge7", args);
        assertTrue(reply, reply.contains(" LightJSBridge7 {"));
        return new JSONObject(reply.substring(reply.indexOf('{'))).getJSONObject("info");
    }

    @Test
    public void webTabShowsLocalPageWhoseBridgeCallReachesItsJsApi() throws Exception {
        WebGMUFragment page = openWebTab();
        WebView web = page.getWebView();
        assertEquals("https://localhost/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("com.wellebex.frameworkgmu.GMUActivity.网页1", web.getTag());
        assertTrue(page.isLoading());
        loaded(web);
        assertFalse(page.isLoading());

        // The gap_init prompt answers the bridge secret as decimal text; every later exec and
        // retrieveJsMessages call must pass it.
        int secret = Integer.parseInt(prompt(web, "", "gap_init:0"));
        // Clearing first makes get(0) the console line written by this call.
        ShadowLog.clear();
        JSONObject info = exec(web, secret, "console.log", "[{\"message\":\"页面已加载\"}]");
        assertEquals("0", info.getString("error_code"));
        assertEquals("success", info.getString("error_message"));
        // The logged line is prefixed with the web view's tag in brackets.
        assertEquals("[com.wellebex.frameworkgmu.GMUActivity.网页1] 页面已加载",
                ShadowLog.getLogsForTag("ConsoleJSAPI").get(0).msg);
    }

    @Test
    public void pageOfItsOwnBacksThroughWebHistoryThenCloses() {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        // This drains the launch ad's intent, so the next started activity is the one the menu row
        // opens.
        shadowOf(main).getNextStartedActivity(); // the launch ad
        ListView rows = (ListView) ((NavigationMenuFragment) PageManager.getInstance().getCurrentPage())
                .findViewById(com.wellebex.megmu.R.id.lh_list);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FragmentWrapperActivity host = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        WebGMUFragment page = (WebGMUFragment) PageManager.getInstance().getCurrentPage();
        WebView web = page.getWebView();
        assertEquals("https://localhost/index.html", shadowOf(web).getLastLoadedUrl());
        // A page opened from the menu is tagged with the url extra of the intent that started it.
        assertEquals(intent.getStringExtra("bundle_key_gmu_url"), web.getTag());

        // Two history entries let the first back tap go back in web history instead of closing the
        // host.
        shadowOf(web).pushEntryToHistory("https://localhost/index.html");
        shadowOf(web).pushEntryToHistory("https://localhost/index.html#more");
        View back = page.getHeader().getBackBtn();
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // After one goBack the test expects no history left behind, so the second tap finishes the
        // wrapper activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(host.isFinishing());
        back.performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void eachListeningPageHearsEveryPushOnItsOneCallback() throws Exception {
        WebView tab = openWebTab().getWebView();
        GMUActivity main = (GMUActivity) tab.getContext();
        shadowOf(main).getNextStartedActivity(); // the launch ad
        ListView rows = (ListView) main.findViewById(com.wellebex.megmu.R.id.lh_list);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // Setting up the wrapper activity makes its web page current, which gives a second
        // listening web view besides the tab.
        Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WebView other = ((WebGMUFragment) PageManager.getInstance().getCurrentPage()).getWebView();
        List<ExposedJsApi> bridges = new ArrayList<>();
        List<Integer> secrets = new ArrayList<>();
        for (WebView web : new WebView[]{tab, other}) {
            loaded(web);
            int secret = Integer.parseInt(prompt(web, "", "gap_init:0"));
            ExposedJsApi bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
            // addEventListener answers null at once; push replies arrive later through the
            // bridge's message queue.
            assertNull(bridge.exec(secret, "LightJSBridge", "push.addEventListener", "Push1", "[{}]"));
            // A second registration on the same page is expected to go unused: the checks below
            // find no Push2 in the messages.
            assertNull(bridge.exec(secret, "LightJSBridge", "push.addEventListener", "Push2", "[{}]"));
            bridges.add(bridge);
            secrets.add(secret);
        }

        for (String data : new String[]{"first", "second"}) {
            main.sendBroadcast(new Intent(BroadcastPushManager.ACTION_PUSH).putExtra("data", data).putExtra("payload", "{}"));
        }
        // Broadcast receivers run on the main looper, so it is idled before the queued messages
        // are read.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 2; i++) {
            // The false argument asks for the messages by pull, on this page's own secret.
            String messages = bridges.get(i).retrieveJsMessages(secrets.get(i), false);
            assertFalse(messages, messages.contains("Push2"));
            int first = messages.indexOf(" Push1 {\"info\":{\"error_code\":\"0\"");
            // The first push's data must come after the first Push1 callback, which checks order
            // as well as presence.
            assertTrue(messages, first >= 0 && messages.indexOf("\"data\":{\"data\":\"first\",\"extras\":{") > first);
            // The search starts past the first callback, so this finds the reply to the second
            // broadcast.
            int second = messages.indexOf(" Push1 {", first + 1);
            assertTrue(messages, second > 0 && messages.indexOf("\"data\":\"second\"", second) > second);
            assertTrue(messages, messages.contains("\"payload\":\"{}\""));
        }
    }

    @Test
    public void pageWithoutIdListensForPushesToo() throws Exception {
        WebView web = openWebTab().getWebView();
        // A null tag stands for a page opened without an id; listening must still work.
        web.setTag(null); // a page opened without a page id
        loaded(web);
        int secret = Integer.parseInt(prompt(web, "", "gap_init:0"));
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
        assertNull(bridge.exec(secret, "LightJSBridge", "push.addEventListener", "Push1", "[{}]"));
        web.getContext().sendBroadcast(new Intent(BroadcastPushManager.ACTION_PUSH).putExtra("data", "first").putExtra("payload", "{}"));
        ShadowLooper.idleMainLooper();
        String messages = bridge.retrieveJsMessages(secret, false);
        assertTrue(messages, messages.contains(" Push1 {\"info\":{\"error_code\":\"0\""));
    }

    @Test
    public void unsupportedCallsAnswer10000AndMissingParams10001() throws Exception {
        WebView web = openWebTab().getWebView();
        loaded(web);
        int secret = Integer.parseInt(prompt(web, "", "gap_init:0"));

        JSONObject info = exec(web, secret, "nosuch.call", "[{}]");
        assertEquals("10000", info.getString("error_code"));
        // For an unknown namespace, error_extinfo quotes the whole action.
        assertEquals("不支持或未集成的API:nosuch.call", info.getString("error_extinfo"));
        // An action without a dot is also rejected with 10000, and this reply carries it under
        // error_no.
        assertEquals("10000", exec(web, secret, "nodot", "[]").getString("error_no"));
        info = exec(web, secret, "console.warn", "[{\"message\":\"x\"}]");
        // For a known namespace with an unknown method, only the part after the dot is quoted.
        assertEquals("不支持或未集成的API:warn", info.getString("error_extinfo"));
        info = exec(web, secret, "console.log", "[]");
        // console.log with an empty argument array answers 10001 for the missing parameter instead
        // of logging.
        assertEquals("10001", info.getString("error_code"));
        assertEquals("缺少必要的参数", info.getString("error_info"));
    }

    @Test
    public void classManagerCallsStaticAndVoidMethodsAndAnswersNullOnlyOnFailure() {
        // The static String.valueOf(int) is called through a String target and gives "7"; a void
        // method such as clear answers Boolean.TRUE.
        assertEquals("7", ClassManager.invoke("x", "valueOf", new Object[]{7}, new Class[]{int.class}));
        assertEquals(Boolean.TRUE, ClassManager.invoke(new ArrayList<String>(), "clear", new Object[0], new Class[0]));
        // String has no parseInt, so the lookup fails and null comes back.
        assertNull(ClassManager.invoke("x", "parseInt", new Object[]{"x"}, new Class[]{String.class}));
        // Integer.parseInt exists, but "x" makes it throw, so a failure inside the call also gives
        // null.
        assertNull(ClassManager.invoke(0, "parseInt", new Object[]{"x"}, new Class[]{String.class}));
        assertNull(ClassManager.invoke(null, "clear", new Object[0], new Class[0]));
        // An unknown class name is expected to yield null from both getClass and newInstance.
        assertNull(ClassManager.newInstance(ClassManager.getClass("com.wellebex.no.Such")));
    }
}
