/*
 * Launches the main activity, whose current page is a NavigationMenuFragment showing the config's
 * rows, taps the 更多 row and builds the FragmentWrapperActivity from the Intent that tap started.
 * That second page is another NavigationMenuFragment with its own title and rows, and it becomes
 * PageManager's current page once its host is set up. The params carried from the row's action are
 * read from the bundle_key_gmu_input_params JSON of the Intent.
 */
package com.wellebex.megmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.megmu.fragment.NavigationMenuFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The menu list page shows the config's rows, and a tap opens the row's action with its params. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuFragmentTest {

    @Test
    public void rowTapOpensItsActionWithItsParams() throws Exception {
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        // With no tab clicked, the main activity's current page is the menu list.
        NavigationMenuFragment menu = (NavigationMenuFragment) PageManager.getInstance().getCurrentPage();
        ListView list = (ListView) menu.findViewById(R.id.lh_list);
        // Sections: divider, "更多", "网页", divider, "关于".
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("更多", list.getAdapter().getItem(1).toString());

        // Position 1 is the 更多 row, since position 0 is a divider; idling lets the click's work
        // run.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The row's action opens another menu page in the shared fragment host.
        assertEquals(FragmentWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NavigationMenuFragment.class.getName(), next.getStringExtra("bundle_key_fragment_class"));
        // The row's params arrive in the input params JSON, here from set to home.
        assertEquals("home", new JSONObject(next.getStringExtra("bundle_key_gmu_input_params")).getString("from"));

        FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class, next).setup().get();
        NavigationMenuFragment more = (NavigationMenuFragment) PageManager.getInstance().getCurrentPage();
        // The new menu page belongs to the new host, not to the main activity.
        assertEquals(page, more.getActivity());
        // The second page's header takes the row's title.
        assertEquals("更多", ((TextView) more.getHeader().getTitleView().getChildAt(0)).getText().toString());
        ListView moreList = (ListView) more.findViewById(R.id.lh_list);
        assertEquals("关于", moreList.getAdapter().getItem(1).toString());
    }
}
