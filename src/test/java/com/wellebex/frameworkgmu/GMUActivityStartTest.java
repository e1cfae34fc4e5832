/*
 * Checks that the application in use is a CommonApplication, and that GMUActivity after setup
 * shows the configured tab bar with a NavigationMenuFragment as the current page. A second test
 * covers the failure paths of GmuManager and GmuConfig: unknown gmu names and schemes, missing or
 * unparsable style colors, and a url that is not a gmu url.
 */
package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.hybrid.widget.TabBarGroup;
import com.wellebex.megmu.fragment.NavigationMenuFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts and the main GMU page builds its tab bar and first tab. */
@RunWith(RobolectricTestRunner.class)
public class GMUActivityStartTest {

    @Test
    public void startShowsConfiguredTabsAndOpensFirstTab() {
        // FreshApplication extends CommonApplication, so this holds for the test application too.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CommonApplication);
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().get();

        TabBarGroup tabBar = activity.getTabBarGroup();
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        TabBarButton first = (TabBarButton) tabBar.getChildAt(0);
        TabBarButton second = (TabBarButton) tabBar.getChildAt(1);
        assertEquals("首页", first.getText().toString());
        assertEquals("网页", second.getText().toString());
        // The selected first tab and the unselected second tab take two different text colors from
        // the tab configuration.
        assertEquals(Color.parseColor("#e81f1f"), first.getCurrentTextColor());
        assertEquals(Color.parseColor("#838383"), second.getCurrentTextColor());
        // Index 1 of getCompoundDrawables is the top drawable, so the first tab has its icon above
        // its text.
        assertTrue(first.getCompoundDrawables()[1] != null);
        assertEquals("Weex", ((TabBarButton) tabBar.getChildAt(2)).getText().toString());
        assertEquals("我的", ((TabBarButton) tabBar.getChildAt(3)).getText().toString());
        // Any children past the four configured tabs must be gone, not just invisible.
        for (int i = 4; i < tabBar.getChildCount(); i++) {
            assertEquals(View.GONE, tabBar.getChildAt(i).getVisibility());
        }

        Object page = PageManager.getInstance().getCurrentPage();
        assertTrue(page instanceof NavigationMenuFragment);
        assertEquals(activity, ((NavigationMenuFragment) page).getActivity());
    }

    @Test
    public void unknownGmuOpensNothingAndUnsetStyleColorIsMinValue() throws Exception {
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        // openGmu returns -1 both for a gmu name with no config and for a scheme it does not
        // handle.
        assertEquals(-1, GmuManager.getInstance().openGmu(activity, "gmu://no_such_gmu", null, null));
        assertEquals(-1, GmuManager.getInstance().openGmu(activity, "nothing://x", null, null));

        GmuConfig config = new GmuConfig("x", null, new JSONObject("{\"style\":{\"a\":\"#ff0000\",\"bad\":\"red-ish\"}}"));
        assertEquals(Color.RED, config.getStyleColor("a"));
        // Integer.MIN_VALUE means no color: a missing key, a value that is not a color string, and
        // a two-level key under an absent menu object all return it.
        assertEquals(Integer.MIN_VALUE, config.getStyleColor("missing"));
        assertEquals(Integer.MIN_VALUE, config.getStyleColor("bad"));
        assertEquals(Integer.MIN_VALUE, config.getStyleColor("menu", "backgroundColor"));
        // parseGmuUrl gives null for the ftp scheme.
        assertNull(GmuManager.getInstance().parseGmuUrl("ftp://x"));
    }
}
