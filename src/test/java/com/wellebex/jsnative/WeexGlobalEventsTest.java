/*
 * Checks that screenshots and app visibility changes reach a Weex page as global events. A content
 * provider under the MediaStore authority answers every query with one freshly dated screenshot
 * path. Opening the tab at index 2 hosts the Weex page whose instance is observed. A change
 * notification on external images must fire onScreenShot with Base64 image data.
 * AppDidEnterBackground must wait for onTrimMemory(TRIM_MEMORY_UI_HIDDEN) rather than stop, and a
 * restart must fire AppWillEnterForeground.
 */
package com.wellebex.jsnative;

import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.hasEvent;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.taobao.weex.WXSDKInstance;
import com.wellebex.frameworkgmu.GMUActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Screenshots and the app going to the background and back reach JS as global events. */
@RunWith(RobolectricTestRunner.class)
public class WeexGlobalEventsTest {

    /** The media store, holding one screenshot just taken. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection; MatrixCursor rejects a row whose length
            // differs, so the query is expected to ask for the path and a time in seconds.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A time of now in seconds makes the row look like a screenshot that was just taken.
            cursor.addRow(new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotAndAppStateReachTheWeexTab() throws Exception {
        // Installs the provider under the MediaStore authority, so media queries from the app
        // reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ActivityController<GMUActivity> controller = Robolectric.buildActivity(GMUActivity.class).setup();
        GMUActivity main = controller.get();
        // The tab at index 2 opens the Weex page checked below; idling lets its instance render.
        main.getTabBarGroup().getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        WXSDKInstance instance = instance(currentPage());

        // A change notification on external images is what prompts the page to look up the newest
        // screenshot.
        main.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        WXSDKInstance.FiredEvent shot = null;
        // Keeps the last onScreenShot event, so a later shot wins over an earlier one.
        for (WXSDKInstance.FiredEvent event : instance.getFiredEvents()) {
            shot = "onScreenShot".equals(event.type) ? event : shot;
        }
        // The screenShot param is Base64 without line breaks and must decode to some bytes.
        assertTrue(Base64.decode((String) shot.params.get("screenShot"), Base64.NO_WRAP).length > 0);

        controller.pause().stop();
        // Pausing and stopping the activity alone does not count as going to the background.
        assertFalse(hasEvent(instance, "AppDidEnterBackground"));
        // A UI_HIDDEN trim is the signal that fires AppDidEnterBackground.
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(hasEvent(instance, "AppDidEnterBackground"));
        assertFalse(hasEvent(instance, "AppWillEnterForeground"));
        // Restarting the stopped activity fires AppWillEnterForeground.
        controller.restart();
        assertTrue(hasEvent(instance, "AppWillEnterForeground"));
    }
}
