/*
 * Tests the offline packages listed in the stub server's deploy.json. A full pack (type "2") is
 * downloaded to fullpack.zip and unpacked under data at the next application start. A stream pack
 * (type "1") is downloaded into streamzip and unpacked into stream/<h5AppId>/<version>, after
 * which H5OfflinePackManager serves its pages from files. OfflineUpdateManager keeps its files
 * path in a static field and itself in a static instance. So setUp links that path to this test's
 * files folder, and restart drops the instance to act as a new process. Downloads run on
 * AsyncTask's serial executor, and waitForDownloads queues a marker task behind them.
 */
package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.wellebex.app.FreshApplication;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.offlinepackmanager.H5OfflinePackManager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.StubServer;

/** The offline packages the deploy server lists, downloaded, applied at the next start and served. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class OfflineUpdateManagerTest {

    /**
     * A page on the stream pack's virtual domain. Its query must survive into the matched file URL
     * as "?tab=1".
     */
    private static final String PAGE = "light://news.vhost.light.com/index.js?tab=1";

    @Rule
    public TemporaryFolder mDeploy = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted(StubServer.PORT);
        System.setProperty("deploy.dir", mDeploy.getRoot().getPath());
        // Must run before anything creates the manager, so that every instance sees this test's
        // files folder.
        joinFilesFolders();
    }

    @After
    public void tearDown() {
        System.clearProperty("deploy.dir");
    }

    @Test
    public void fullPackIsAppliedAtNextStartAndStreamPageServedFromFiles() throws Exception {
        hold(fullPack("2", "资讯"), streamPack("1"));
        ActivityController<GMUActivity> first = Robolectric.buildActivity(GMUActivity.class).setup();
        // Done when offline_version is "2" and the stream zip is as long as the served file,
        // meaning the download is complete.
        await(() -> "2".equals(prefs().getString("offline_version", null))
                && new File(mApp.getFilesDir(), "streamzip/news-1.zip").length() == new File(mDeploy.getRoot(), "news-1.zip").length());
        // Lets the queued download tasks end before the asserts and the restart.
        waitForDownloads();
        // Before the next start the stream pack is not unpacked yet, so the page still resolves to
        // "download".
        assertEquals("download", H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(PAGE).get(0));

        first.pause().stop().destroy();
        restart();
        // The application start has unpacked fullpack.zip and removed it.
        assertFalse(new File(mApp.getFilesDir(), "fullpack.zip").exists());
        GMUActivity next = Robolectric.buildActivity(GMUActivity.class).setup().get();
        // The first tab shows the title swapped into main.json, which proves the full pack was
        // applied.
        assertEquals("资讯", ((TabBarButton) next.getTabBarGroup().getChildAt(0)).getText().toString());
        File page = new File(mApp.getFilesDir(), "stream/news/1/index.js");
        // A page from an unpacked stream pack resolves to "useLocal" and a file URL that keeps the
        // query.
        assertEquals(Arrays.asList("useLocal", "file://" + page.getPath() + "?tab=1"),
                H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(PAGE));
        assertEquals("// news 1", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
    }

    @Test
    public void upToDateFullPackDoesNotSkipTheEntriesAfterIt() throws Exception {
        hold(fullPack("2", "资讯"), streamPack("1"));
        // Marks full pack 2 as applied already, so only the stream pack entry after it has work to
        // do.
        prefs().edit().putString("offline_version", "2").commit();
        restart();
        Robolectric.buildActivity(GMUActivity.class).setup();
        // The stream pack that follows a current full pack in the list must still be downloaded.
        await(() -> new File(mApp.getFilesDir(), "streamzip/news-1.zip").exists());
        waitForDownloads();
        assertFalse(new File(mApp.getFilesDir(), "fullpack.zip").exists());
        // An empty offline_url means no full pack download was started.
        assertEquals("", prefs().getString("offline_url", null));
    }

    @Test
    public void unservedPacksLeaveNothingToApplyAndPagesAreDownloaded() throws Exception {
        JSONObject full = fullPack("3", "资讯");
        JSONObject stream = streamPack("2");
        // Deletes both zips, so deploy.json lists files the server cannot serve.
        new File(mDeploy.getRoot(), full.getString("file")).delete();
        new File(mDeploy.getRoot(), stream.getString("file")).delete();
        hold(full, stream);
        Robolectric.buildActivity(GMUActivity.class).setup();
        // offline_url is recorded when the download starts, even though it fails.
        await(() -> prefs().getString("offline_url", "").endsWith("fullpack-3.zip"));
        waitForDownloads();

        // A failed full pack leaves nothing to apply and no offline_version.
        assertFalse(OfflineUpdateManager.getInstance().checkOfflinePack());
        assertEquals("", prefs().getString("offline_version", ""));
        assertFalse(new File(mApp.getFilesDir(), "streamzip/news-2.zip").exists());
        // With no stream pack, the page resolves to "download" with its original URL, as does a
        // page on any other domain.
        assertEquals(Arrays.asList("download", PAGE), H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(PAGE));
        assertEquals("download", H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles("light://other.vhost.light.com/a.js").get(0));
    }

    @Test
    public void droppedDownloadsLeaveNoPackBehind() throws Exception {
        // A raw socket server that answers one connection per download, two in all.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                for (int i = 0; i < 2; i++) {
                    try (Socket s = server.accept()) { // the connection drops inside the first chunk
                        s.getInputStream().read(new byte[4096]);
                        // Announces a chunk of 0x400 bytes and sends only two, so each download
                        // ends early.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPK".getBytes("UTF-8"));
                    } catch (Exception e) {
                        // A failure to accept or write ends the thread; the server socket closes
                        // when the try block exits.
                        return;
                    }
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/pack.zip";
            OfflineUpdateManager.getInstance().applyFullPack(url);
            OfflineUpdateManager.getInstance().applyStreamPack(url, "3", "news");
            // Waits inside the try block so the server stays open while both downloads run.
            waitForDownloads();
        }
        // A cut-off download must not leave a fullpack.zip to apply or a stream zip behind.
        assertFalse(OfflineUpdateManager.getInstance().checkOfflinePack());
        assertFalse(new File(mApp.getFilesDir(), "streamzip/news-3.zip").exists());
    }

    @Test
    public void brokenFullPackKeepsTheAppliedOneAndPacksWithoutFolderEntriesUnzip() throws Exception {
        // Stands for a file of the pack already applied; a broken unzip must leave it in place.
        File mine = new File(mApp.getFilesDir(), "gmu/mine.json");
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), "{}".getBytes("UTF-8"));
        byte[] whole = Files.readAllBytes(new File(mDeploy.getRoot(), fullPack("4", "资讯").getString("file")).toPath());
        File full = new File(mApp.getFilesDir(), "fullpack.zip");
        // The first half of a valid pack, which cannot be read as a whole zip.
        Files.write(full.toPath(), Arrays.copyOf(whole, whole.length / 2));
        assertFalse(OfflineUpdateManager.getInstance().unzip());
        assertTrue(mine.exists());

        // A single entry with no folder entries, so unzip must create the parent folders itself.
        zipOf(full, "www/js/lib/a.js");
        assertTrue(OfflineUpdateManager.getInstance().unzip());
        // Entries under www/ are unpacked under data/.
        assertTrue(new File(mApp.getFilesDir(), "data/js/lib/a.js").exists());
        File stream = new File(mApp.getFilesDir(), "streamzip/news-5.zip");
        stream.getParentFile().mkdirs();
        zipOf(stream, "js/lib/a.js");
        // news-5.zip is unpacked into stream/news/5, and the zip is removed afterwards.
        OfflineUpdateManager.getInstance().unzipStream();
        assertTrue(new File(mApp.getFilesDir(), "stream/news/5/js/lib/a.js").exists());
        assertFalse(stream.exists());
    }

    /** A zip of one file, with no folder entries. */
    private static void zipOf(File zip, String entry) throws Exception {
        // Closing the stream writes the zip's central directory; without it the file would not
        // unzip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("// a".getBytes("UTF-8"));
        }
    }

    /** A full pack: the app's GMU files (dirs listed before their files), main.json's first tab retitled. */
    private JSONObject fullPack(String version, String firstTab) throws Exception {
        String name = "fullpack-" + version + ".zip";
        Path assets = Paths.get("src/main/assets");
        // The zip is written into the deploy folder under the name deploy.json will list.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mDeploy.getRoot(), name)));
             Stream<Path> files = Files.walk(assets.resolve("gmu"))) {
            // Entry names are relative to the assets folder, so they start with gmu/. Folders get
            // a trailing slash.
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                boolean dir = Files.isDirectory(p);
                zip.putNextEntry(new ZipEntry(assets.relativize(p) + (dir ? "/" : "")));
                if (!dir) {
                    byte[] data = Files.readAllBytes(p);
                    // Swaps the tab title in main.json for firstTab, which is what the restart
                    // test looks for on the tab bar.
                    zip.write(p.endsWith("main.json") ? new String(data, "UTF-8").replace("首页", firstTab).getBytes("UTF-8") : data);
                }
            }
        }
        return new JSONObject().put("type", "2").put("version", version).put("network", "wifi,wwan").put("file", name);
    }

    /** A stream pack of the news.vhost.light.com pages: index.js. */
    private JSONObject streamPack(String version) throws Exception {
        String name = "news-" + version + ".zip";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mDeploy.getRoot(), name)))) {
            zip.putNextEntry(new ZipEntry("index.js"));
            zip.write(("// news " + version).getBytes("UTF-8"));
        }
        // virtualDomain decides which page URLs match the pack, and h5AppId with the version names
        // its folder under stream.
        return new JSONObject().put("type", "1").put("version", version).put("network", "wifi,wwan")
                .put("virtualDomain", "news.vhost.light.com").put("h5AppId", "news").put("file", name);
    }

    private void hold(JSONObject... packages) throws Exception {
        // Lists the packages in the order given, which the up-to-date test relies on.
        Files.write(new File(mDeploy.getRoot(), "deploy.json").toPath(),
                new JSONObject().put("packages", new JSONArray(Arrays.asList(packages))).toString().getBytes("UTF-8"));
    }

    private SharedPreferences prefs() {
        return mApp.getSharedPreferences("gmu", Context.MODE_PRIVATE);
    }

    /** The next start of the program: a new OfflineUpdateManager, then the application start. */
    private void restart() throws Exception {
        dropManager();
        // Removes PageManager's lifecycle callbacks from the running application before onCreate
        // runs again.
        mApp.unregisterActivityLifecycleCallbacks(PageManager.getInstance());
        mApp.onCreate();
    }

    /**
     * OfflineUpdateManager keeps the files folder of the first app in the JVM in static finals (a
     * device has one per install); Robolectric gives each test its own: link the first to this
     * one, and drop the manager made before.
     */
    private void joinFilesFolders() throws Exception {
        // Reading the static field loads the class, and with it the path it kept from the first
        // application in this JVM.
        Field path = OfflineUpdateManager.class.getDeclaredField("OFFLINE_PATH");
        path.setAccessible(true);
        Path first = Paths.get((String) path.get(null));
        Path mine = mApp.getFilesDir().toPath();
        if (!first.equals(mine)) {
            // The path is checked without following links. Files.walk does not follow links
            // either, so an old link is removed without touching the folder it points to. A real
            // folder is deleted deepest first, so each folder is empty when it is removed.
            if (Files.exists(first, LinkOption.NOFOLLOW_LINKS)) {
                try (Stream<Path> old = Files.walk(first)) {
                    old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(first.getParent());
            // From now on the manager's static path reaches this test's files folder.
            Files.createSymbolicLink(first, mine);
        }
        dropManager();
    }

    private static void dropManager() throws Exception {
        // Clears the singleton so that the next getInstance builds a new manager.
        Field instance = OfflineUpdateManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits for the downloads started so far: AsyncTask runs them one after another. */
    private static void waitForDownloads() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order, so this marker runs only after
        // every earlier download.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
    }

    /** Runs the main looper (where the answers arrive) until done, 10 s at most. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition before each pass, then idles the main looper every 20 ms. It fails
        // with "timed out" after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
