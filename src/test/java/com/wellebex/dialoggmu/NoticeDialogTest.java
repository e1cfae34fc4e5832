/*
 * Checks the main GMU page's notice flow against a local stub server. holdNotice stores a notice
 * on the server before each test, and clearNotice posts an empty object afterward. Each test
 * starts GMUActivity through startAndAwaitNotice, which brings the page back to resume, joins the
 * page's own threads and then idles the main looper, so any posted dialog exists before the
 * assertions. The tests cover a mode "1" notice shown only once, app id filtering, the noticeUrl
 * setting, and a quote notice set through DialogUtils.
 */
package com.wellebex.dialoggmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import stubs.server.StubServer;

/** The notice the notice server holds opens as the gmu://dialog page; the quote notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    @Before
    public void holdNotice() throws Exception {
        // Runs before every post, so the server is listening on StubServer.PORT before the notice
        // is stored.
        StubServer.ensureStarted(StubServer.PORT);
        // hybridapp is the app id that the wrong-app-id test sets back to get this notice shown,
        // and href is the page that the dialog's bottom bar must open.
        post("{\"app_id\":\"hybridapp\",\"platform\":\"android\",\"data\":{\"id\":\"7\",\"mode\":\"1\","
                + "\"title\":\"公告\",\"content\":\"内容\",\"href\":\"gmu://nav_menu#about\"}}");
    }

    @After
    public void clearNotice() throws Exception {
        // The empty object is posted after every test, so the next test's holdNotice posts onto a
        // cleared notice.
        post("{}");
    }

    @Test
    public void heldNoticeOpensAsDialogOnceAndItsBarOpensHref() throws Exception {
        GMUActivity activity = startAndAwaitNotice();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("公告", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        // Clicking the bottom bar must both dismiss the dialog and start the page named by href;
        // idling runs the work the click posted before the checks.
        dialog.findViewById(R.id.linear_bom).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("gmu://nav_menu#about", next.getStringExtra("bundle_key_gmu_url"));

        // Mode "1": a restarted main page does not show notice 7 again.
        activity.finish();
        startAndAwaitNotice();
        // The shown list still holds only the first start's dialog: the second start waited for
        // its notice thread but showed nothing for the same id 7.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wrongAppIdIsRefusedThenRightOneShowsAndCloseDismisses() throws Exception {
        // With an app id that differs from the notice's hybridapp, the page shows no dialog at
        // all, so getLatestDialog stays null.
        AppConfig.setConfig("app_id", "other");
        startAndAwaitNotice();
        assertNull(ShadowDialog.getLatestDialog());

        // Setting the id back and starting a new page shows the same held notice, so the earlier
        // refusal did not use the notice up.
        AppConfig.setConfig("app_id", "hybridapp");
        startAndAwaitNotice();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeUrlSettingNamesTheNoticeServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back for the noticeUrl
        // setting.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/notice", exchange -> {
            byte[] reply = "{\"data\":{\"title\":\"设置的公告\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        other.start();
        try {
            // The dialog title then comes from this server's reply and not from the stub's held
            // notice, so noticeUrl is what picks the server.
            AppConfig.setConfig("noticeUrl", "http://127.0.0.1:" + other.getAddress().getPort() + "/notice");
            startAndAwaitNotice();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("设置的公告", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void quoteNoticeArrivingLaterOpensInDialog() throws Exception {
        startAndAwaitNotice();
        try {
            // Set after the page has started, the message must reach an alert dialog without any
            // further idling.
            DialogUtils.getInstance().setMsgContent("行情公告");
            assertEquals("行情公告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // The handler and the message are reset in finally, so the DialogUtils instance does
            // not carry this quote notice into other tests.
            DialogUtils.getInstance().setDialogUtilsHandler(null);
            DialogUtils.getInstance().setMsgContent(null);
        }
    }

    /** Starts the main page and comes back to it, waits for its notice request thread, then runs what it posted. */
    private static GMUActivity startAndAwaitNotice() throws Exception {
        // The launch ad opens first and the notice waits for the page's next resume.
        GMUActivity activity = Robolectric.buildActivity(GMUActivity.class).setup().pause().resume().get();
        // Threads are matched by class name prefix, which catches anonymous and inner thread
        // classes declared in GMUActivity; each join waits at most 10 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(GMUActivity.class.getName())) {
                thread.join(10000);
            }
        }
        // Work the notice thread posted to the main looper runs only here.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void post(String notice) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT
                + "/data/flatservice/nativeapp/notice.json").openConnection();
        // With output enabled, writing the body makes the connection send it as a POST.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(notice.getBytes("UTF-8"));
        }
        // Reading the response code sends the request; any answer other than 200 fails the test
        // during setup.
        assertEquals(200, conn.getResponseCode());
    }
}
