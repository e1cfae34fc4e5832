/*
 * Exercises the log collector's crash handler and upload manager against the HTTP server
 * StubServer runs on StubServer.PORT. crash() hands an exception straight to the installed
 * CrashHandler's handleException, which writes a JSON record <crashTime>.log and a stack trace
 * <crashTime>.txt under files/logs, taking startTime from the launch time kept in the "gmu"
 * preferences. Uploads run on the manager's own HandlerThread, so finishUploadPass idles that
 * thread's looper before any assertion. serve swaps a server path's handler to make the server
 * reply with failures and later puts the server's own handler back; mine picks this device's entry
 * out of what the server recorded.
 */
package com.wellebex.logcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.logcollector.capture.CrashHandler;
import com.wellebex.logcollector.upload.UploadLogManager;
import com.wellebex.logcollector.utils.CollectorParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.LogCollectorService;
import stubs.server.StubServer;

/** Crash capture and upload of launch times and crashes to the log collector. */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * CrashHandler writes its record and trace pairs here; a successful upload deletes the pair.
     */
    private final File mLogs = new File(mApp.getFilesDir(), "logs");
    /**
     * Holds startTime, the tempStartTime set of launch times not yet uploaded, and light_appkey,
     * which decides whether the token request is accepted.
     */
    private final SharedPreferences mGmu = mApp.getSharedPreferences("gmu", Context.MODE_PRIVATE);
    /**
     * This device's UDID; mine matches the server's recorded entries by it, since those lists can
     * hold other entries.
     */
    private String mUdid;

    @Before
    public void setUp() throws Exception {
        // serve later fetches the same running server through this call.
        StubServer.ensureStarted(StubServer.PORT);
        mUdid = CollectorParams.getHSUDID(mApp).getString("UDID");
    }

    @Test
    public void uncaughtExceptionIsSavedAsRecordAndStackTrace() throws Exception {
        String start = mGmu.getString("startTime", null);
        // Right after launch, the current start time is the only pending launch time.
        assertEquals(Collections.singleton(start), mGmu.getStringSet("tempStartTime", null));

        // The returned base name of the files is the crash time, as the record's crashTime field
        // confirms.
        String crashTime = crash();
        JSONObject record = new JSONObject(read(crashTime + ".log"));
        assertEquals(Long.parseLong(start), record.getLong("startTime"));
        assertEquals(Long.parseLong(crashTime), record.getLong("crashTime"));
        assertEquals(1, record.getInt("buildNo"));
        assertEquals(mUdid, record.getString("udid"));
        // crashFile is empty in the saved record; after upload it holds the key the server stored
        // the trace under, as the next test reads it.
        assertEquals("", record.getString("crashFile"));
        assertTrue(read(crashTime + ".txt").contains("IllegalStateException: boom"));
    }

    @Test
    public void nextStartUploadsLaunchTimesAndCrashThenDeletesThem() throws Exception {
        String start = mGmu.getString("startTime", null);
        String crashTime = crash();
        Files.write(new File(mLogs, "1.log").toPath(), "{}".getBytes()); // its stack trace is gone: kept

        // Launching the main activity again starts an upload pass.
        Robolectric.buildActivity(GMUActivity.class).setup();
        finishUploadPass();

        // Listing only names with a dot leaves out folders; the uploaded pair is gone while 1.log,
        // with no trace beside it, remains.
        assertEquals("[1.log]", Arrays.toString(mLogs.list((dir, name) -> name.contains("."))));
        // Uploaded launch times are removed from the pending set.
        assertTrue(mGmu.getStringSet("tempStartTime", null).isEmpty());
        assertEquals(start, mine(LogCollectorService.LAUNCHES).getString("startTime"));
        JSONObject crash = mine(LogCollectorService.CRASHES);
        assertEquals(Long.parseLong(crashTime), crash.getLong("crashTime"));
        assertTrue(LogCollectorService.TRACES.get(crash.getString("crashFile")).contains("IllegalStateException: boom"));
    }

    @Test
    public void refusedTokenKeepsFilesAndLaunchTimes() throws Exception {
        String crashTime = crash();
        // With a wrong app key the token request is refused, so nothing after it is sent.
        mGmu.edit().putString("light_appkey", "not-the-app-key").commit();

        Robolectric.buildActivity(GMUActivity.class).setup();
        finishUploadPass();

        // Both files of the crash survive the refused pass.
        assertTrue(new File(mLogs, crashTime + ".log").exists() && new File(mLogs, crashTime + ".txt").exists());
        assertEquals(1, mGmu.getStringSet("tempStartTime", null).size());
        // No launch entry reached the server for this device.
        assertEquals(null, mine(LogCollectorService.LAUNCHES));
    }

    @Test
    public void failedTokenOrCrashRecordKeepsTheCrashForTheNextPass() throws Exception {
        String crashTime = crash();
        File log = new File(mLogs, crashTime + ".log"), trace = new File(mLogs, crashTime + ".txt");
        // Each path in turn answers err_no 500; the crash pair must survive either failure, and a
        // final pass with both paths restored uploads and deletes it.
        for (String path : new String[]{"/api/token", "/cs/v1/applog/save_applog_info"}) {
            serve(path, ex -> {
                byte[] answer = "{\"err_no\":500,\"data\":null}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            });
            try {
                // Queues an upload pass on the manager's thread; finishUploadPass then runs it.
                UploadLogManager.getInstance(mApp).uploadLogFile();
                finishUploadPass();
            } finally {
                // In finally so an exception cannot leave the failing handler on the shared server
                // for the next path or later tests.
                serve(path, null);
            }
            assertTrue(path, log.exists() && trace.exists());
        }
        UploadLogManager.getInstance(mApp).uploadLogFile();
        finishUploadPass();
        assertFalse(log.exists() || trace.exists());
        assertEquals(Long.parseLong(crashTime), mine(LogCollectorService.CRASHES).getLong("crashTime"));
    }

    /** Puts handler on path of the stub server; null: the stand-in's own. */
    @SuppressWarnings("unchecked")
    private static void serve(String path, HttpHandler handler) throws Exception {
        HttpServer server = StubServer.ensureStarted(StubServer.PORT);
        // HttpServer.createContext throws if the path is already bound, so the existing context is
        // removed first.
        server.removeContext(path);
        if (handler == null) {
            // handlers is a private static method of StubServer returning its path-to-handler map;
            // invoke takes null as the receiver because it is static.
            Method own = StubServer.class.getDeclaredMethod("handlers");
            own.setAccessible(true);
            handler = ((Map<String, HttpHandler>) own.invoke(null)).get(path);
        }
        server.createContext(path, handler);
    }

    /** Hands an exception to the installed handler's own handling (its caller then ends the process). */
    private String crash() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler must already be a CrashHandler, installed when the app started.
        assertTrue(handler instanceof CrashHandler);
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        // handleException is called instead of uncaughtException so the process is not ended; it
        // must return true.
        assertEquals(true, handle.invoke(handler, new IllegalStateException("boom")));
        // Assumes the new record is the only .log file at this point; dropping the 4 characters of
        // ".log" leaves the crash time.
        String log = mLogs.list((dir, name) -> name.endsWith(".log"))[0];
        return log.substring(0, log.length() - 4);
    }

    private void finishUploadPass() throws Exception {
        Field thread = UploadLogManager.class.getDeclaredField("mHandlerThread");
        thread.setAccessible(true);
        // Idles the looper of the manager's private HandlerThread, running the upload work queued
        // there before returning.
        shadowOf(((HandlerThread) thread.get(UploadLogManager.getInstance(mApp))).getLooper()).idle();
    }

    /**
     * Returns null when no entry carries this device's UDID, which the refused-token test uses to
     * show no launch was sent.
     */
    private JSONObject mine(List<JSONObject> held) {
        for (JSONObject o : held) {
            if (mUdid.equals(o.optString("udid"))) return o;
        }
        return null;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(mLogs, name).toPath()), "UTF-8");
    }
}
