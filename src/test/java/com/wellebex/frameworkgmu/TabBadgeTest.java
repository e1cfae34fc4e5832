/*
 * Checks GMUActivity's local badge broadcasts: the add action puts a number or a dot beside a
 * tab's button, and the remove action hides it. send wraps each broadcast in an Intent subclass
 * that counts getIntExtra calls, which shows how many receivers read it. sendBroadcastSync
 * delivers the intent before send returns.
 */
package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.hybrid.widget.TabBarButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The badge broadcasts put a number or a dot on a tab and remove it. */
@RunWith(RobolectricTestRunner.class)
public class TabBadgeTest {

    private static final String ADD = "com.wellebex.add_tabbarBadge";

    @Test
    public void badgesAppearOnTabsAndGo() {
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class).setup();
        GMUActivity activity = controller.get();
        int deliveries = send(activity, ADD, 1, "5");
        // Resuming again must not register the receiver a second time.
        controller.pause().resume();
        // The count is the same before and after pause and resume, so resume did not register
        // another receiver for the action.
        assertEquals(deliveries, send(activity, ADD, 1, "5"));

        FrameLayout tab = (FrameLayout) activity.getTabBarGroup().getChildAt(1);
        // Adding a badge wraps the tab in a FrameLayout, with the original content at index 0 and
        // the BadgeRedView at index 1.
        assertEquals(2, tab.getChildCount());
        BadgeRedView badge = (BadgeRedView) tab.getChildAt(1);
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // A null value still makes a badge, here on tab 0, whose text is "0" in the color #d3321b.
        send(activity, ADD, 0, null);
        BadgeRedView dot = (BadgeRedView) ((FrameLayout) activity.getTabBarGroup().getChildAt(0)).getChildAt(1);
        assertEquals("0", dot.getText().toString());
        assertEquals(Color.parseColor("#d3321b"), dot.getCurrentTextColor());

        // The wrapped tab still switches and highlights.
        activity.switchTab(1);
        // The button now sits one level down inside the wrapper's LinearLayout, and switchTab
        // still colors it as selected.
        TabBarButton button = (TabBarButton) ((LinearLayout) tab.getChildAt(0)).getChildAt(0);
        assertEquals(Color.parseColor("#e81f1f"), button.getCurrentTextColor());

        send(activity, "com.wellebex.remove_tabbarBadge", 1, null);
        // Remove hides the same badge view rather than taking it out of the tab.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** Sends a badge broadcast at once; returns how many receivers handled it. */
    private static int send(GMUActivity activity, String action, int tabIndex, String value) {
        final int[] handled = {0};
        // The subclass counts every getIntExtra call, including each receiver's read of the tab
        // index, so equal counts mean the same receivers ran.
        Intent intent = new Intent(action) {
            @Override
            public int getIntExtra(String name, int defaultValue) {
                handled[0]++;
                return super.getIntExtra(name, defaultValue);
            }
        };
        intent.putExtra("tabIndex", tabIndex).putExtra("bageValue", value);
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
        return handled[0];
    }
}
