/*
 * Drives the app's request helper against a local stub server and checks that GET, POST and file
 * upload each answer their callback on the main looper. holdTask registers a log task on the stub
 * server with a plain HTTP POST. awaitAnswers then pumps the main looper until the shared answer
 * list reaches the expected size. The last test only opens the main activity and lets the app
 * fetch its held tasks, zip each matching hour of log, list the zips and upload them. It then
 * checks what the stub's LogTaskService recorded. Answers pile up in mAnswers for each test
 * instance, so index n is the (n+1)th answer in that test.
 */
package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.LogUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import stubs.server.LogTaskService;
import stubs.server.StubServer;

/** The signed gateway client, and the server's log tasks uploading the hourly app logs. */
@RunWith(RobolectricTestRunner.class)
public class AppLogManagerTest {

    /**
     * Robolectric's application context; its files folder holds the zips and the log folders the
     * tests write.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds every callback result in the order it arrived; tests read it by position, so the order
     * of requests in a test fixes the expected indices.
     */
    private final List<JSONObject> mAnswers = new ArrayList<JSONObject>();
    private final LightRequestCallback mCallback = new LightRequestCallback() {
        @Override
        public void onResult(JSONObject result) {
            // An answer delivered on any thread but the main one fails the test. The callback runs
            // while await idles the main looper, so the assertion error comes out of that call.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            mAnswers.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the helper and holdTask both reach this server at
        // StubServer.PORT.
        StubServer.ensureStarted(StubServer.PORT);
    }

    @Test
    public void signedGetPostAndUploadAnswerOnTheMainThread() throws Exception {
        // Gives the stub a task for user u-s6 with a tiny time range, so that get_log_task has one
        // entry to return.
        holdTask(601, "u-s6", 0, 1);
        LightRequestHelper helper = LightRequestHelper.getInstance();

        helper.requestGet("/cs/v1/applog/get_log_task", new JSONObject().put("userId", "u-s6"), mCallback);
        awaitAnswers(1);
        assertEquals(601, mAnswers.get(0).getJSONArray("data").getJSONObject(0).getLong("taskId"));

        // Lists file id 42 as a.zip on task 601. The upload below names id 42, and an unlisted id
        // is refused (see the next test), so this list must be saved first.
        helper.request("/cs/v1/applog/save_log_list/601", new JSONObject("{\"appLogFiles\":[{\"id\":42,\"name\":\"a.zip\"}]}"), mCallback);
        awaitAnswers(2);
        assertEquals(0, mAnswers.get(1).getInt("err_no"));

        File zip = new File(mApp.getFilesDir(), "a.zip");
        // Three known bytes, so the copy the stub stores can be compared byte for byte.
        Files.write(zip.toPath(), new byte[]{1, 2, 3});
        helper.upload("/cs/v1/applog/upload_log/42", zip.getPath(), null, mCallback);
        awaitAnswers(3);
        assertEquals(0, mAnswers.get(2).getInt("err_no"));
        // LogTaskService.ZIPS is keyed by task id and then by file name.
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, LogTaskService.ZIPS.get(601L).get("a.zip")));
    }

    @Test
    public void wrongAppKeyIsRefused() throws Exception {
        // Replaces the app key that the helper reads from the "gmu" preferences. The stub then
        // refuses both the POST and the GET with err_no -1.
        mApp.getSharedPreferences("gmu", Context.MODE_PRIVATE).edit().putString("light_appkey", "not-the-app-key").commit();
        holdTask(602, "u-refused", 0, 1);

        LightRequestHelper.getInstance().request("/cs/v1/applog/save_log_list/602", new JSONObject(), mCallback);
        awaitAnswers(1);
        assertEquals(-1, mAnswers.get(0).getInt("err_no"));
        // The refused save must not have stored a list for task 602.
        assertNull(LogTaskService.LISTS.get(602L));
        LightRequestHelper.getInstance().requestGet("/cs/v1/applog/get_log_task", new JSONObject().put("userId", "u-refused"), mCallback);
        awaitAnswers(2);
        assertEquals(-1, mAnswers.get(1).getInt("err_no"));
    }

    @Test
    public void getEncodesItsParamsAndUploadFetchesItsToken() throws Exception {
        // This user id contains a space, an ampersand and an equals sign. Task 603 comes back
        // below only if the GET encodes the id so that it arrives as one intact parameter.
        holdTask(603, "u 6&x=1", 0, 1);
        File zip = new File(mApp.getFilesDir(), "b.zip");
        Files.write(zip.toPath(), new byte[]{4});
        LightRequestHelper.getInstance().upload("/cs/v1/applog/upload_log/43", zip.getPath(), null, mCallback);
        awaitAnswers(1);
        // The refusal names the unlisted file. This shows that the upload fetched its token and
        // passed signing before being turned away.
        assertEquals("signed, file unknown", "no listed file 43", mAnswers.get(0).getString("err_info"));

        LightRequestHelper.getInstance().requestGet("/cs/v1/applog/get_log_task", new JSONObject().put("userId", "u 6&x=1"), mCallback);
        awaitAnswers(2);
        assertEquals(603, mAnswers.get(1).getJSONArray("data").getJSONObject(0).getLong("taskId"));
    }

    @Test
    public void failedRequestsAnswerTheirCallback() throws Exception {
        // Port 0 takes any free port. /token answers with a body whose data is null, and every
        // other path answers with text that is not JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = (ex.getRequestURI().getPath().equals("/token") ? "{\"err_no\":500,\"data\":null}" : "not json").getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        LightRequestHelper helper = LightRequestHelper.getInstance();
        try {
            // The token and page requests are sent back to back. The second answer must carry the
            // 500 from the token answer without data, not a parse of the page.
            helper.getToken(new URL(base + "/token"), mCallback);
            helper.requestGet(new URL(base + "/page"), null, mCallback);
            awaitAnswers(2);
            assertEquals("token answer without data", 500, mAnswers.get(1).getInt("err_no"));

            // The stub server's own token endpoint, so the next page request does get to read the
            // non-JSON body.
            helper.getToken(new URL("http://127.0.0.1:" + StubServer.PORT + "/api/token"), mCallback);
            helper.requestGet(new URL(base + "/page"), null, mCallback);
            awaitAnswers(4);
            assertEquals("response is not json!", mAnswers.get(3).getString("err_info"));
            // Nothing is expected to listen on loopback port 1, so the connection fails and the
            // answer reports an IOException.
            helper.requestGet(new URL("http://127.0.0.1:1/closed"), null, mCallback);
            awaitAnswers(5);
            assertEquals("IOException!", mAnswers.get(4).getString("err_info"));
            // Uploading a file that does not exist gives the same IOException answer.
            helper.upload("/cs/v1/applog/upload_log/44", new File(mApp.getFilesDir(), "missing.zip").getPath(), null, mCallback);
            awaitAnswers(6);
            assertEquals("IOException!", mAnswers.get(5).getString("err_info"));
            // With no active network, the helper answers without trying to connect.
            shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            helper.requestGet(new URL(base + "/page"), null, mCallback);
            awaitAnswers(7);
            assertEquals("network is not connected!", mAnswers.get(6).getString("err_info"));
        } finally {
            // Stops the local server even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void heldTasksGetTheZipsOfTheirHoursOfAppLog() throws Exception {
        // The user id the app sends when it asks for its tasks; every task held below belongs to
        // this user.
        mApp.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("user.uid", "u-s3").commit();
        // Writes a line into the current hour's log, which must later appear inside the zip
        // uploaded for task 702.
        LogUtils.d("S3", "an hour of app log");
        Calendar hour = Calendar.getInstance();
        // Truncates to the start of the hour, so that task 702 covers exactly this hour.
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        File logs = new File(mApp.getFilesDir(), "logs/file");
        File today = new File(logs, new SimpleDateFormat("yyyy-MM-dd").format(hour.getTime()));
        // Two-digit hour of day, used as the log file name inside the day folder (for example 9
        // becomes "09").
        String hh = String.format("%02d", hour.get(Calendar.HOUR_OF_DAY));
        new File(logs, "2020-01-02").mkdirs();
        Files.write(new File(logs, "2020-01-02/10.log").toPath(), "an older hour".getBytes());
        // An hour from a past day, with its log file written by hand above.
        long older = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-02 10:00").getTime();
        holdTask(701, "u-s3", older, older + 3600000); // ends on the hour: 10 only
        // Covers the current hour from minute 0 to minute 59, so only the hh.log written by
        // LogUtils applies.
        holdTask(702, "u-s3", hour.getTimeInMillis(), hour.getTimeInMillis() + 59 * 60000);
        new File(logs, "2021-03-05").mkdirs();
        Files.write(new File(logs, "2021-03-05/12.log").toPath(), "a day in between".getBytes());
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Spans 23:00 on the 4th to 01:00 on the 6th. Only 2021-03-05/12.log exists in that range,
        // so the zip set holds 12.log.zip alone.
        holdTask(703, "u-s3", at.parse("2021-03-04 23:00").getTime(), at.parse("2021-03-06 01:00").getTime());

        // Starting the main activity is what triggers the fetch, zip and upload; the test makes no
        // direct call.
        Robolectric.buildActivity(GMUActivity.class).setup();
        // Also waits until the local zips of the current and older hours are gone, so the app must
        // delete each zip after uploading it.
        await(() -> LogTaskService.ZIPS.containsKey(701L) && LogTaskService.ZIPS.containsKey(702L) && LogTaskService.ZIPS.containsKey(703L)
                && !new File(today, hh + ".log.zip").exists() && !new File(logs, "2020-01-02/10.log.zip").exists());

        assertEquals("[10.log.zip]", LogTaskService.ZIPS.get(701L).keySet().toString());
        assertEquals("[12.log.zip]", LogTaskService.ZIPS.get(703L).keySet().toString());
        JSONObject list = LogTaskService.LISTS.get(701L);
        // The saved list must carry the device UUID from AppConfig as appInfo.udid.
        assertEquals(AppConfig.getDeviceUUID(), list.getJSONObject("appInfo").getString("udid"));
        assertEquals(4000000007010210L, list.getJSONArray("appLogFiles").getJSONObject(0).getLong("id"));
        // The bytes uploaded for the current hour are a zip whose first entry is the raw hh.log.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(LogTaskService.ZIPS.get(702L).get(hh + ".log.zip")));
        assertEquals(hh + ".log", zip.getNextEntry().getName());
        assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("D/S3: an hour of app log"));
    }

    private static void holdTask(long taskId, String userId, long start, long end) throws Exception {
        // Posts straight to the stub's /stub/log_task, outside the helper, so this setup call is
        // not signed.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/stub/log_task").openConnection();
        c.setDoOutput(true);
        // Sends the app's own appId so the stub matches the task against the app's later requests.
        c.getOutputStream().write(new JSONObject().put("appId", AppConfig.getAppId()).put("userId", userId)
                .put("taskId", taskId).put("startTime", start).put("endTime", end).toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    private void awaitAnswers(int count) throws Exception {
        // Uses at least rather than exactly, so an extra answer does not stall the wait.
        await(() -> mAnswers.size() >= count);
    }

    /** Runs the main looper (where the answers arrive) until done, 10 s at most. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition before each pass, then idles the main looper every 20 ms so that
        // posted callbacks run. It fails with "timed out" after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
