/*
 * These tests drive LightJSAPI's chooseImage and imagePreview under Robolectric, much as the web
 * bridge would call them. The plugin callback installed in startApp records every reply in
 * mReplies, in the order the replies are sent. The chooseImage tests show the sheet dialog and
 * click one of its rows. They then act as the camera, crop, album or multi-select screen: each
 * test reads the intent that was started from the GMUActivity, writes PNG files into external
 * storage and answers with receiveResult, or builds the started activity. The preview tests serve
 * images from a loopback HttpServer and inspect the pager. MediaStoreBeforeQ stands in for the
 * "media" provider so that rows can be inserted by file path.
 */
package com.wellebex.imageacquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.imageacquisition.JSAPI.LightJSAPI;
import com.wellebex.imageacquisition.mutilimagechoose.GalleryPriviewFragment;
import com.wellebex.imageacquisition.mutilimagechoose.activity.AlbumActivity;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** native.chooseImage and native.imagePreview, driven as the web bridge drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJSAPITest {

    /**
     * Success objects and arrays are stored as they are, and a failure is stored as its code
     * string only. A test tells the kind of reply by casting the element it reads.
     */
    private final List<Object> mReplies = new ArrayList<Object>();
    private GMUActivity mActivity;
    private LightJSAPI mApi;

    @Before
    public void startApp() {
        // A device's shared storage is never empty (the menu deletes "<storage>/" + no file name).
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // The API starts its intents from this activity, so later tests read them with
        // shadowOf(mActivity).
        mActivity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        mApi = new LightJSAPI();
        // The callback is static on LightJSAPI, and @Before runs before each test, so each test
        // gets a fresh recorder on the shared slot.
        LightJSAPI.setPluginCallback(new IPluginCallback() {
            public void sendSuccessInfoJavascript(JSONObject o) { mReplies.add(o); }
            public void sendSuccessInfoJavascript(JSONArray a) { mReplies.add(a); }
            public void sendFailInfoJavascript(JSONObject o, String code, String info) { mReplies.add(code); }
        });
    }

    @Test
    public void menuOffersTheItemsOfEachType() throws Exception {
        // Each case gives the type, followed by the labels expected in row order: camera, single
        // album, multi album. An empty type offers the camera and single-album rows.
        String[][] cases = { { "camera_mutil-album", "拍照", "多选相册" }, { "camera", "拍照" },
                { "album", "从手机相册选择" }, { "mutil-album", "多选相册" }, { "", "拍照", "从手机相册选择" } };
        // These ids are in the same order as the labels in each case.
        int[] ids = { R.id.qii_btn_camera, R.id.qii_btn_photos, R.id.qii_btn_photos_mutil };
        for (String[] c : cases) {
            Dialog sheet = choose("{\"type\":\"" + c[0] + "\"}");
            int shown = 0;
            for (int id : ids) {
                TextView row = sheet.findViewById(id);
                // A row the type does not offer is absent from the sheet, so findViewById returns
                // null and the row is skipped.
                if (row != null) {
                    // The shown counter selects the next expected label. For "mutil-album" the
                    // first two rows are null, so the multi row is compared with c[1].
                    assertEquals(c[1 + shown++], row.getText().toString());
                }
            }
            // The message is the type, so a failure names its case. For "camera_mutil-album"
            // exactly 2 rows must be found.
            assertEquals(c[0], c.length - 1, shown);
        }
    }

    @Test
    public void cameraPhotoIsCroppedAndSentAsListWhenMultiSelectIsOffered() throws Exception {
        // The camera path is taken only after the storage reports that it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera code inserts the photo by its file path, which this provider accepts.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreBeforeQ());
        choose("{\"type\":\"camera_mutil-album\",\"maxSideLength\":100}").findViewById(R.id.qii_btn_camera).performClick();
        Intent camera = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo location is a content URI from the app's provider, and its last segment is
        // used below as the file name under the storage root.
        assertEquals("com.wellebex.hybridapp.provider", output.getAuthority());
        // The test acts as the camera and writes a 40x30 photo to the file the intent names.
        writeImage(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 40, 30);
        // The result carries no data, so the code must read back its own EXTRA_OUTPUT file.
        shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The photo's path was the first row inserted into MediaStoreBeforeQ, so it got id 1.
        assertEquals("content://media/external/images/media/1", crop.getData().toString());
        // The crop size requested equals maxSideLength.
        assertEquals(100, crop.getIntExtra("outputX", 0));
        Uri cropOut = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped result is 400x200, which is larger than the 100 allowed.
        writeImage(new File(cropOut.getPath()), 400, 200);
        shadowOf(mActivity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The reply is an array because the type also offers multi-select.
        JSONObject image = ((JSONArray) mReplies.get(0)).getJSONObject(0);
        assertTrue(image.getString("image").startsWith("base64://"));
        // 400x200 scaled so that its longest side is 100 gives 100x50.
        assertEquals(100, image.getInt("width"));
        assertEquals(50, image.getInt("height"));
        // The next menu removes the last crop file.
        choose("{}");
        // The new menu removes the crop file during choose, so it must be gone here.
        assertFalse(new File(cropOut.getPath()).exists());
    }

    @Test
    public void cameraTapWithoutRoomForThePhotoFileStartsNoCamera() throws Exception {
        // Mounted storage makes the click try to create the photo file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog sheet = choose("{\"type\":\"camera\"}");
        File storage = Environment.getExternalStorageDirectory();
        // File.delete removes only empty directories, so DCIM must go before the storage root can.
        new File(storage, "DCIM").delete();
        assertTrue(storage.delete()); // the photo file cannot be made
        // Earlier starts are cleared, so a null below shows that the click itself started nothing.
        shadowOf(mActivity).clearNextStartedActivities();
        sheet.findViewById(R.id.qii_btn_camera).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void multiSelectSendsUpToMaxCountPicksDecodedOrAsPaths() throws Exception {
        // The store is filled by hand with three rows: a 20x10 PNG, an empty file and a path with
        // no file.
        MediaStoreBeforeQ store = new MediaStoreBeforeQ();
        ShadowContentResolver.registerProviderInternal("media", store);
        File bad = new File(Environment.getExternalStorageDirectory(), "m2.jpg");
        // An empty file cannot be decoded as an image.
        new FileOutputStream(bad).close();
        store.mPaths.add(writeImage(new File(Environment.getExternalStorageDirectory(), "m1.png"), 20, 10).getPath());
        store.mPaths.add(bad.getPath());
        // No file is written at this path.
        store.mPaths.add(bad.getPath() + ".x");
        choose("{\"type\":\"mutil-album\",\"maxCount\":2}").findViewById(R.id.qii_btn_photos_mutil).performClick();
        Intent album = shadowOf(mActivity).getNextStartedActivity();
        // maxCount is passed on to the album screen.
        assertEquals(2, album.getIntExtra("maxCount", 0));

        AlbumActivity page = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        // The grid is child 1 of the content root and the top bar is child 0.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        for (int i = 0; i < 3; i++) {
            // Three picks are made against a limit of 2, so the third is refused with the toast.
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        // The done button is the third child of the top bar, and its label shows picked/max.
        TextView done = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(2);
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();
        assertTrue(page.isFinishing());
        JSONArray images = (JSONArray) mReplies.get(0);
        // Only the first two rows were taken. The PNG is sent decoded, while the empty file is
        // sent as its path.
        assertEquals(2, images.length());
        assertEquals(20, images.getJSONObject(0).getInt("width"));
        assertEquals(bad.getPath(), images.getJSONObject(1).getString("path"));
    }

    @Test
    public void imagePreviewPagesFileBase64HttpAndGifImagesUnderTheTitle() throws Exception {
        final byte[] png = pngBytes(30, 20);
        // Port 0 binds a free loopback port. Only /img.png is handled, so the other paths get the
        // server's not-found reply.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = writeImage(new File(Environment.getExternalStorageDirectory(), "p.png"), 10, 10);
            // Five sources go in: a file, base64 data, a served PNG, a missing URL and a gif URL.
            mApi.imagePreview(new JSONObject().put("title", "预览").put("images", new JSONArray()
                    .put("file://" + file.getPath()).put("base64://" + Base64.encodeToString(png, 0))
                    .put(base + "/img.png").put(base + "/missing.png").put(base + "/a.gif")));
            // The API answers once, at once, with a null success payload, before the page is
            // opened.
            assertEquals(1, mReplies.size());
            assertNull(mReplies.get(0));

            Intent next = shadowOf(mActivity).getNextStartedActivity();
            // The page is started from the intent the API sent, and PageManager then holds its
            // fragment.
            Robolectric.buildActivity(FragmentWrapperActivity.class, next).setup();
            GalleryPriviewFragment preview = (GalleryPriviewFragment) PageManager.getInstance().getCurrentPage();
            ViewPager pager = (ViewPager) preview.findViewById(R.id.gallery01);
            // The images are read off the main thread, so the test polls for at most 200 x 50 ms =
            // 10 s, idling the looper so that the adapter can be set.
            for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper(); // the title is posted to the UI thread
            // Five sources yield four pages, so one source is dropped.
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals("预览", ((TextView) preview.getHeader().getTitleView().getChildAt(0)).getText().toString());
            assertTrue(pager.getChildAt(0) instanceof SubsamplingScaleImageView);
            // The last page is drawn by some view other than SubsamplingScaleImageView.
            assertFalse(((MyPageAdapter) pager.getAdapter()).instantiateItem(pager, 3) instanceof SubsamplingScaleImageView);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void imagePreviewLeftBeforeItsImagesLoadShowsNothing() throws Exception {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Async tasks are only queued here, so no image is read until the loop below runs them.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        File file = writeImage(new File(Environment.getExternalStorageDirectory(), "p.png"), 10, 10);
        mApi.imagePreview(new JSONObject().put("images", new JSONArray().put("file://" + file.getPath())));
        ActivityController<FragmentWrapperActivity> page = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup();
        page.get().finish(); // the user goes back before the images are read
        // The page is torn down fully before any of its loads finish.
        page.pause().stop().destroy();
        // The delayed loads run after destroy, and the test fails if any of them throws.
        for (Runnable task : tasks) {
            task.run();
        }
        ShadowLooper.idleMainLooper();
        // A queued task shows that the late path was really exercised.
        assertFalse(tasks.isEmpty());
    }

    @Test
    public void albumPhotoUncroppedIsSentAndUndecodableOneAsItsPath() throws Exception {
        File good = writeImage(new File(Environment.getExternalStorageDirectory(), "a.png"), 60, 80);
        File bad = new File(Environment.getExternalStorageDirectory(), "b.txt");
        new FileOutputStream(bad).close();
        for (File picked : new File[] { good, bad }) {
            // With crop false, the pick result is answered directly and no crop intent is started.
            choose("{\"type\":\"album\",\"crop\":false}").findViewById(R.id.qii_btn_photos).performClick();
            Intent pick = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // With no multi-select, each reply is a single object. The decodable image gives its 60x80
        // size, and the empty .txt gives its path.
        assertEquals(60, ((JSONObject) mReplies.get(0)).getInt("width"));
        assertEquals(bad.getPath(), ((JSONObject) mReplies.get(1)).getString("path"));
    }

    /**
     * Each call opens a fresh sheet, and the latest dialog must be showing.
     */
    private Dialog choose(String params) throws Exception {
        mApi.chooseImage(new JSONObject(params));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static File writeImage(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pngBytes(width, height));
        }
        return file;
    }

    /**
     * With native graphics mode set on the class, the blank bitmap is encoded as a real PNG, so
     * the code under test decodes it to these sizes.
     */
    private static byte[] pngBytes(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The media store of the Android versions the camera code is written for (before 10): rows
     * are added by file path (_data), which Robolectric's own media store refuses.
     */
    static class MediaStoreBeforeQ extends ContentProvider {
        /**
         * Row i of the store has _id i + 1 and the path at index i.
         */
        final List<String> mPaths = new ArrayList<String>();

        public boolean onCreate() { return true; }
        /**
         * With null args every row is returned; otherwise only rows whose path equals args[0].
         * Each _id column gets the row number, and every other column gets the path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < mPaths.size(); i++) {
                if (args == null || args[0].equals(mPaths.get(i))) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < row.length; c++) {
                        row[c] = "_id".equals(projection[c]) ? (Object) (i + 1) : mPaths.get(i);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
        public Uri insert(Uri uri, ContentValues values) {
            // The id returned is the new size, so the first insert yields .../1.
            mPaths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, mPaths.size());
        }
        public String getType(Uri uri) { return null; }
        /**
         * Deletes and updates change nothing and report 0 rows.
         */
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
