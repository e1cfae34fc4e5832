/*
 * Drives the Weex "navigator" module the way JS would: a module method is called on the instance
 * of the page on top, then the main looper is idled. push is checked through the Intent
 * Robolectric records and the pending transition on the pushing activity. That Intent then builds
 * a real second page, so pop, reload and a landscape push act on live activities. The second test
 * gives push malformed or url-less params and reads the error code handed to its callback.
 */
package com.wellebex.jsnative;

import static com.wellebex.jsnative.HeadModuleTest.assertJson;
import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The "navigator" module opens Weex pages (with their transitions), reloads and closes them. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorModuleTest {

    /**
     * Looks the anim up by name at run time; getIdentifier returns 0 for an unknown name, which is
     * why a non-zero id is asserted as well.
     */
    private static int anim(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "anim", activity.getPackageName());
    }

    /** JS calling the navigator module of the page on top. */
    private static void navigator(String method, Object... args) throws Exception {
        // The args are passed on unchanged, so a params string and a callback arrive as JS would
        // send them.
        instance(currentPage()).callModuleMethod("navigator", method, args);
        // Runs what the module posted to the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushOpensTheWeexPageWithItsAnimationsAndPopClosesIt() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        FragmentWrapperActivity first = WeexPages.openPage(main, "gmu://jsnative?startPage=index.js").get();
        SimpleJSCallback callback = new SimpleJSCallback();

        // Single-quoted JSON params: a url with a query, animationType top, and cache, which
        // becomes the bundle_key_need_cache extra.
        navigator("push", "{'url':'index.js?code=600570','animationType':'top','cache':true}", callback);
        assertJson("['WX_SUCCESS']", callback.getResults());
        ShadowActivity shadow = shadowOf(first);
        // animationType top gives the pushing activity hlgb_slide_in_top to enter and
        // hlgb_slide_out_null to exit.
        assertEquals(anim(first, "hlgb_slide_in_top"), shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(anim(first, "hlgb_slide_out_null"), shadow.getPendingTransitionExitAnimationResourceId());
        assertTrue(shadow.getPendingTransitionEnterAnimationResourceId() != 0);
        Intent next = shadow.getNextStartedActivity();
        assertEquals("gmu://jsnative?startPage=index.js%3Fcode%3D600570", next.getStringExtra("bundle_key_gmu_url"));
        assertTrue(next.getBooleanExtra("bundle_key_need_cache", false));

        // The pushed page renders its bundle with the url's params; it would close with its own
        // transition, but the transition pop asks for wins.
        ActivityController<FragmentWrapperActivity> second = Robolectric.buildActivity(FragmentWrapperActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        // The encoded query comes back decoded as the code field of the instance's inputParam
        // option.
        assertEquals("600570", ((com.alibaba.fastjson.JSONObject) instance(currentPage()).getOptions().get("inputParam")).getString("code"));
        assertEquals("hlgb_slide_out_top", new JSONObject(next.getStringExtra("bundle_key_gmu_input_params")).getString("anim_out"));
        SimpleJSCallback popped = new SimpleJSCallback();
        navigator("pop", "{'animationType':'left'}", popped);
        assertTrue(second.get().isFinishing());
        assertJson("['WX_SUCCESS']", popped.getResults());
        // pop's animationType left yields hlgb_slide_in_left and hlgb_slide_out_right, replacing
        // the top pair the pushed page carried.
        assertEquals(R.anim.hlgb_slide_in_left, shadowOf(second.get()).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.hlgb_slide_out_right, shadowOf(second.get()).getPendingTransitionExitAnimationResourceId());
        // Destroying the second page makes the first page the top one again for the calls below.
        second.destroy();

        // reload renders the open Weex pages again; a landscape push without animation; pop with an animation type.
        WXSDKInstance before = instance(currentPage());
        navigator("reload");
        // reload must destroy the old instance and leave a freshly rendered one on the page.
        assertTrue(before.isDestroyed() && instance(currentPage()).getTemplate() != null);
        // landscape true routes the push to JsNativeLandscapeActivity; animated false leaves no
        // transition, so the enter id stays 0. A null callback must also be accepted.
        navigator("push", "{'url':'index.js','landscape':true,'animated':false}", null);
        assertEquals(JsNativeLandscapeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadow.getPendingTransitionEnterAnimationResourceId());
        navigator("pop", "{'animationType':'right'}", null);
        assertTrue(first.isFinishing());
        assertEquals(anim(first, "hlgb_slide_in_right"), R.anim.hlgb_slide_in_right); // the R.java id names the anim
        assertEquals(R.anim.hlgb_slide_in_right, shadow.getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void pushAnswersErrorsForMissingParamOrUrl() throws Exception {
        WeexPages.openPage(Robolectric.buildActivity(GMUActivity.class).setup().get(), "gmu://jsnative?startPage=index.js");
        // Paired with answers by index: an empty params string gives WX_PARAM_ERR, an empty url or
        // no url gives WX_FAILED.
        String[] params = {"", "{'url':''}", "{'animated':true}"};
        String[] answers = {"WX_PARAM_ERR", "WX_FAILED", "WX_FAILED"};
        for (int i = 0; i < params.length; i++) {
            SimpleJSCallback callback = new SimpleJSCallback();
            navigator("push", params[i], callback);
            assertJson("['" + answers[i] + "']", callback.getResults());
        }
    }
}
