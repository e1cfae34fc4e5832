/*
 * Tests the version check that runs when GMUActivity opens. The stub server reads its release from
 * a deploy.json in a fresh temporary folder that is named through the deploy.dir system property.
 * hold writes that single release, and optionally its apk. Each test then starts the activity and
 * uses await to pump the main looper until a dialog, toast, intent or logged result appears. The
 * tests pair upgrade mode 1 with a prompt shown once per version, mode 2 with an ordinary prompt
 * and mode 3 with a forced alert that cannot be dismissed.
 */
package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.wellebex.app.FreshApplication;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.network.LightRequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The app version check when the main page opens, against the releases the deploy server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class LiveUpdateManagerTest {

    /**
     * A new folder for each test, removed afterwards, so no test sees another test's deploy.json
     * or apk.
     */
    @Rule
    public TemporaryFolder mDeploy = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted(StubServer.PORT);
        // Points deploy.dir at this test's folder; tearDown clears it again.
        System.setProperty("deploy.dir", mDeploy.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("deploy.dir");
    }

    @Test
    public void newerVersionAsksAndUpdateGoesToTheInstaller() throws Exception {
        // Mode 2 with the apk served; the returned bytes are compared later with the downloaded
        // file.
        byte[] apk = hold("1.1.0", 2, true);
        Robolectric.buildActivity(GMUActivity.class).setup();
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("更新介绍：\n新功能", shadowOf(dialog).getMessage().toString());
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Tapping update downloads the apk and then starts a VIEW intent for the installer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll takes the next started activity off the queue. Starts that are not VIEW (such
        // as the launch ad) yield null and are skipped on the next pass.
        Intent install = await(() -> {
            Intent started = shadowOf(mApp).getNextStartedActivity(); // after the launch ad
            return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's file provider authority, not a file
        // path.
        assertEquals("com.wellebex.hybridapp.provider", install.getData().getAuthority());
        // The download is saved in the external Downloads folder as app-<version>.apk.
        File saved = new File(mApp.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-1.1.0.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // Holds the version the app is expected to report, so the check logs DONT_UPDATE once and
        // shows no dialog.
        hold("1.0.0", 2, true);
        Robolectric.buildActivity(GMUActivity.class).setup();
        await(() -> results(LiveUpdateManager.DONT_UPDATE) == 1 ? true : null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onceModeAsksOnlyOncePerVersion() throws Exception {
        hold("1.2.0", 1, true);
        Robolectric.buildActivity(GMUActivity.class).setup();
        AlertDialog first = await(ShadowAlertDialog::getLatestAlertDialog);
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 暂不更新
        // Declining in mode 1 stores "once" in updateType, which makes the next start skip the
        // prompt for this version.
        assertEquals("once", prefs().getString("updateType", null));

        // Clears the recorded dialogs so that the null check below only sees what the second start
        // shows.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(GMUActivity.class).setup();
        // ShadowLog keeps the log lines of both starts, so a count of 2 means the second start has
        // also finished its check with OK.
        await(() -> results(LiveUpdateManager.OK) == 2 ? true : null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateStaysAndAnUnservedFileFails() throws Exception {
        // Mode 3 with no apk in the folder, so the download that follows must fail.
        hold("2.0.0", 3, false);
        Robolectric.buildActivity(GMUActivity.class).setup();
        // Waits for the dialog that holds the custom notification button, because the forced alert
        // is not an AlertDialog.
        Dialog alert = await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.system_notification_button) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("当前版本过低", text(alert, R.id.system_notification_title));
        assertEquals("更新介绍：\n新功能", text(alert, R.id.system_notification_content));
        assertFalse(shadowOf(alert).isCancelable());

        alert.findViewById(R.id.system_notification_button).performClick();
        // Tapping the button replaces the alert with a progress dialog before the download starts.
        assertEquals("下载中...", text(ShadowDialog.getLatestDialog(), R.id.message));
        assertEquals("下载失败", await(ShadowToast::getTextOfLatestToast));
        // Drains every started activity; none of them may be the installer, because nothing was
        // downloaded.
        for (Intent started; (started = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction()); // no installer
        }
    }

    @Test
    public void answerWithoutADataObjectFails() throws Exception {
        List<Integer> results = new ArrayList<Integer>();
        LiveUpdateManager.getInstance().setLiveUpdateCallback(results::add);
        // Reads the private callback field by reflection, under its name as it stands, to feed
        // answers without the server.
        Field answer = LiveUpdateManager.class.getDeclaredField("mRequstCallback");
        answer.setAccessible(true);
        LightRequestCallback callback = (LightRequestCallback) answer.get(LiveUpdateManager.getInstance());
        // Two answers whose data is not an object (null, then a string); each must produce
        // UPDATE_FAILED.
        callback.onResult(new JSONObject("{\"err_no\":500,\"data\":null}"));
        callback.onResult(new JSONObject("{\"err_no\":500,\"data\":\"\"}"));
        // Results reach the registered callback through the main looper, so it is idled before the
        // list is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(LiveUpdateManager.UPDATE_FAILED, LiveUpdateManager.UPDATE_FAILED), results);
    }

    /** The server holds one release (with its file when served); returns the file's bytes. */
    private byte[] hold(String version, int mode, boolean served) throws Exception {
        // Content that differs per version, so the saved download can be matched to its release.
        byte[] apk = ("release " + version).getBytes("UTF-8");
        if (served) {
            Files.write(new File(mDeploy.getRoot(), "app-" + version + ".apk").toPath(), apk);
        }
        // The file name ties the release to the apk written above; when served is false that file
        // is absent.
        JSONObject release = new JSONObject().put("curVersion", version).put("versionDesc", "新功能")
                .put("upgradeMode", mode).put("file", "app-" + version + ".apk");
        Files.write(new File(mDeploy.getRoot(), "deploy.json").toPath(),
                new JSONObject().put("releases", new JSONArray().put(release)).toString().getBytes("UTF-8"));
        return apk;
    }

    /** How often the main page's version check logged result. */
    private static long results(int result) {
        // Counts the exact log lines on tag GMUActivity, across every start in the test.
        return ShadowLog.getLogsForTag("GMUActivity").stream().filter(l -> l.msg.equals("live update result " + result)).count();
    }

    private SharedPreferences prefs() {
        return mApp.getSharedPreferences("gmu", Context.MODE_PRIVATE);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (where the answers arrive) until value gives non-null, 10 s at most. */
    private static <T> T await(Callable<T> value) throws Exception {
        // Unlike a plain done-check, this idles first, then returns the first non-null value,
        // failing after 10 s.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            T v = value.call();
            if (v != null) {
                return v;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
