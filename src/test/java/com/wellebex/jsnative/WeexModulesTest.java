/*
 * Drives the Weex tab of the main activity under Robolectric and calls into its Weex instance
 * directly: the "system" module's tip, orientation and debug methods, and LightJSBridge.call with
 * a complete, an incomplete and an unknown API call. Each test starts with openWeexTab, which sets
 * up GMUActivity, clicks the tab-bar child at index 2 and idles the main looper so that tab's page
 * is current before its WXSDKInstance is read by reflection through WeexPages. Module calls leave
 * their effects queued, so each batch of calls is followed by idling or polling before the
 * assertions.
 */
package com.wellebex.jsnative;

import static com.wellebex.jsnative.HeadModuleTest.assertJson;
import static com.wellebex.jsnative.HeadModuleTest.js;
import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.idleUntil;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.wellebex.frameworkgmu.GMUActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The "system" module and LightJSBridge.call, from the Weex tab of the main page. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {

    /**
     * Set by openWeexTab; the orientation and status-bar checks read the activity from here.
     */
    private GMUActivity mMain;

    private WXSDKInstance openWeexTab() throws Exception {
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class).setup();
        controller.windowFocusChanged(true);
        mMain = controller.get();
        // Child index 2 of the tab bar is the Weex tab; idling after the click lets the tab switch
        // finish, so currentPage returns that tab's fragment.
        mMain.getTabBarGroup().getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        return instance(currentPage());
    }

    @Test
    public void systemModuleShowsTipsAndTurnsThePage() throws Exception {
        WXSDKInstance instance = openWeexTab();
        // Neither call takes effect at once; the toast and orientation are only checked after
        // idleMainLooper below.
        instance.callModuleMethod("system", "showTip", "Hello from Weex");
        instance.callModuleMethod("system", "setLandscape", true);
        ShadowLooper.idleMainLooper();
        assertEquals("Hello from Weex", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mMain.getRequestedOrientation());
        assertEquals(View.VISIBLE, mMain.getBaseLayout().getStatusbarContent().getVisibility());

        // Turning back to portrait and calling debug are batched before one idle, so one assertion
        // pass covers both.
        instance.callModuleMethod("system", "setLandscape", false);
        // Without the scan module, debug does nothing.
        instance.callModuleMethod("system", "debug");
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mMain.getRequestedOrientation());
        // The page still being visible shows that debug put nothing over it.
        assertTrue(currentPage().isVisible());
    }

    @Test
    public void bridgeCallsJsApisAndAnswersTheirResults() throws Exception {
        WXSDKInstance instance = openWeexTab();
        // js returns the callback handed to the bridge, whose results fill in as the call
        // completes: this call supplies the message, the next omits it, and the third names an API
        // that does not exist.
        SimpleJSCallback logged = js(instance, "LightJSBridge", "call", "console.log", "{message:'hi'}");
        SimpleJSCallback missing = js(instance, "LightJSBridge", "call", "console.log", "{}");
        SimpleJSCallback unknown = js(instance, "LightJSBridge", "call", "nosuch.run", "{}");
        js(instance, "LightJSBridge", "call", "head.setTitle", "{title:'Weex tab'}");
        TextView title = (TextView) currentPage().getHeader().getTitleView().getChildAt(0);
        // The title change completes partly off the main thread, so the test polls for up to 5 s
        // instead of idling once; by then the earlier calls have answered too.
        idleUntil(() -> "Weex tab".equals(title.getText().toString()));

        assertJson("[{info:" + HeadModuleTest.OK + "}]", logged.getResults());
        // Omitting message gives error 10001, with error_extinfo naming the field that was absent.
        assertJson("[{info:{error_code:'10001',error_no:'10001',error_info:'缺少必要的参数',error_extinfo:'message'}}]",
                missing.getResults());
        // An unknown API name is not answered at all, not even with an error.
        assertTrue(unknown.getResults().isEmpty());
        assertEquals("Weex tab", title.getText().toString());
    }
}
