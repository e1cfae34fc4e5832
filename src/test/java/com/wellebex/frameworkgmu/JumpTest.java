/*
 * Checks two ways GMUActivity is told to open another page: a push broadcast carrying a payload
 * url, and a url stored under jumpto in the gmu shared preferences. Each test first pops the
 * launch ad's intent, so later getNextStartedActivity calls see only pages opened by jumps. The
 * push test also checks that finish waits for the push manager to stop. The jumpto test checks
 * that the stored value is used once, and that a tab url selects a tab instead of starting an
 * activity.
 */
package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import com.wellebex.gmubase.Interface.IHLPushManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.pushgmu.BroadcastPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Push jumps and the stored "jumpto". */
@RunWith(RobolectricTestRunner.class)
public class JumpTest {

    private static final String ABOUT = "gmu://nav_menu#about";

    @Test
    public void pushOpensItsPageOnlyInFrontAndFinishWaitsForPushStop() {
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class).setup();
        GMUActivity activity = controller.get();
        shadowOf(activity).getNextStartedActivity(); // the launch ad
        IHLPushManager push = GmuManager.getInstance().getPushManager();
        assertFalse(push.isStop());

        // A paused page must ignore the push, so no activity is started.
        controller.pause();
        sendPush(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.resume();
        // A push without the payload key opens nothing and does not crash.
        activity.sendBroadcast(new Intent(BroadcastPushManager.ACTION_PUSH).putExtra("data", "news"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        sendPush(activity);
        assertEquals(ABOUT, shadowOf(activity).getNextStartedActivity().getStringExtra("bundle_key_gmu_url"));

        // finish does not take effect at once; the activity is finishing only after the looper
        // runs and the push manager reports stopped.
        activity.finish();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(push.isStop());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedJumptoOpensOnceOnFocusAndTabUrlSelectsTab() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("gmu", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the activity reads it.
        prefs.edit().putString("jumpto", ABOUT).commit();
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class).setup();
        GMUActivity activity = controller.get();
        shadowOf(activity).getNextStartedActivity(); // the launch ad
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertEquals(ABOUT, shadowOf(activity).getNextStartedActivity().getStringExtra("bundle_key_gmu_url"));

        // A second focus gain opens nothing, so the first one used up the stored url.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This url names the second tab's web page, so focus selects that tab instead of starting
        // an activity; the selected color shows it.
        prefs.edit().putString("jumpto", "gmu://web?startPage=https://localhost/index.html").commit();
        controller.windowFocusChanged(true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView tab = (TextView) activity.getTabBarGroup().getChildAt(1);
        assertEquals(Color.parseColor("#e81f1f"), tab.getCurrentTextColor());
        // The tab url is used up too: a later focus leaves the tab the user picked.
        activity.switchTab(0);
        controller.windowFocusChanged(true);
        // After switching back to tab 0, another focus leaves tab 1 in the unselected color, and
        // the stored jumpto is left blank.
        assertEquals(Color.parseColor("#838383"), tab.getCurrentTextColor());
        assertEquals("", prefs.getString("jumpto", null));
    }

    private static void sendPush(Context ctx) {
        // The push carries the target url as JSON under the payload extra; a data extra alone
        // opens nothing.
        ctx.sendBroadcast(new Intent(BroadcastPushManager.ACTION_PUSH).putExtra("data", "news")
                .putExtra("payload", "{\"url\":\"" + ABOUT + "\"}"));
        ShadowLooper.idleMainLooper();
    }
}
