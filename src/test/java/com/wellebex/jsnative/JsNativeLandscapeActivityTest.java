package com.wellebex.jsnative;

import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.wellebex.frameworkgmu.GMUActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** gmu://jsnativeLandscape opens the Weex page in the landscape activity. */
@RunWith(RobolectricTestRunner.class)
public class JsNativeLandscapeActivityTest {

    @Test
    public void landscapeGmuOpensTheWeexPageInLandscape() throws Exception {
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        JsNativeLandscapeActivity activity = (JsNativeLandscapeActivity) WeexPages.open(main,
                "gmu://jsnativeLandscape?startPage=index.js&navigationBarShow=false", null).get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        CommonJsNativeFragment page = currentPage();
        assertEquals(activity, page.getActivity());
        // The rendered index.js template is recognised by its call to weex.requireModule.
        assertTrue(instance(page).getTemplate().contains("weex.requireModule"));
        // The page's own navigation bar options (its config has none): no header, immersive.
        assertEquals(View.GONE, page.getHeader().getVisibility());
        // Immersive mode keeps the base layout's status bar content visible even though the header
        // is gone.
        assertEquals(View.VISIBLE, activity.getBaseLayout().getStatusbarContent().getVisibility());
        assertFalse(main.isFinishing());

        // closeGmu is expected to finish the landscape activity hosting the page.
        activity.closeGmu();
        assertTrue(activity.isFinishing());
    }
}
