/*
 * Tests the bridge calls share, login and isAppInstalled of LightJSAPI. Each test installs fake
 * packages, calls the API, then reads the share sheet, toasts, started intents and the replies the
 * plugin callback receives. startProgram opens GMUActivity and turns every reply into text ("ok
 * <data>" or "<code> <info>"), so tests compare whole reply lists. share runs the call on a
 * separate thread and returns the sheet it showed. tap clicks a target by its label, found in the
 * order names returns.
 */
package com.wellebex.sharegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.hybridapp.wxapi.WXEntryActivity;
import com.wellebex.sharegmu.JSAPI.LightJSAPI;
import com.wellebex.sharegmu.login.WeiboLogin;
import com.wellebex.sharegmu.widget.QZoneShareWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** social.share, social.login, social.isAppInstalled, driven as the JS bridge drives them. */
@RunWith(RobolectricTestRunner.class)
public class ShareJSAPITest {

    /**
     * Every bridge reply as text, in arrival order.
     */
    private final List<String> mReplies = new ArrayList<>();
    private GMUActivity mActivity;
    private final LightJSAPI mApi = new LightJSAPI();

    @Before
    public void startProgram() {
        mActivity = Robolectric.buildActivity(GMUActivity.class).setup().get();
        shadowOf(mActivity).getNextStartedActivity(); // the launch ad
        // The callback is set through a static setter, so replies from this test's LightJSAPI
        // arrive here.
        LightJSAPI.setPluginCallback(new IPluginCallback() {
            @Override
            public void sendSuccessInfoJavascript(JSONObject data) {
                mReplies.add("ok " + data);
            }

            @Override
            public void sendSuccessInfoJavascript(JSONArray data) {
                mReplies.add("ok " + data);
            }

            @Override
            public void sendFailInfoJavascript(JSONObject data, String code, String extInfo) {
                mReplies.add(code + " " + extInfo);
            }
        });
    }

    @Test
    public void shareSheetListsConfiguredTargetsAndWeChatGetsTheWebpage() throws Exception {
        // Only WeChat is installed, yet the default config still lists every target.
        install("com.tencent.mm", null);
        Dialog sheet = share("{\"title\":\"T\",\"content\":\"D\",\"url\":\"http://x/y\"}");
        // share replies with success and null data as soon as the sheet shows.
        assertEquals(Arrays.asList("ok null"), mReplies);
        assertEquals("分享到", ((TextView) sheet.findViewById(R.id.share_title)).getText().toString());
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "微博", "钉钉", "复制", "更多"), names(sheet));

        tap(sheet, "微信");
        // Picking a target dismisses the sheet before the intent starts.
        assertFalse(sheet.isShowing());
        Intent sent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(0, sent.getIntExtra("scene", -1));
        assertEquals("T", sent.getStringExtra("title"));
        assertEquals("D", sent.getStringExtra("description"));
        assertEquals("http://x/y", sent.getStringExtra("webpageUrl"));
        assertEquals("hybridapp", sent.getStringExtra("appid"));
    }

    @Test
    public void imageGoesToWeiboAndSystemShareAsProviderUri() throws Exception {
        install("com.sina.weibo", null);
        String image = "\"image\":\"base64://" + ImageTool.bitmapToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) + "\"";
        tap(share("{\"type\":\"image\",\"title\":\"T\"," + image + "}"), "微博");
        Intent weibo = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("T", weibo.getStringExtra(Intent.EXTRA_TEXT));
        // The image is saved to a file and handed over as a provider URI, not as inline data.
        assertProviderUri(weibo, "shot_weibo_share.png");

        tap(share("{\"type\":\"image\"," + image + "}"), "更多");
        Intent more = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("image/*", more.getType());
        assertProviderUri(more, "shot_more_share.png");
    }

    @Test
    public void missingAppsToastAndCopyPutsUrlOnClipboard() throws Exception {
        String image = "\"image\":\"base64://" + ImageTool.bitmapToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) + "\"";
        // With no app installed, each target answers with a toast, and copy puts the URL on the
        // clipboard.
        String[][] cases = {{"微信", "请确认您手机上已安装微信"}, {"QQ", "请确认您手机上已安装QQ"},
                {"微博", "请确认您手机上已安装微博"}, {"钉钉", "请确认您手机上已安装钉钉"}, {"复制", "已复制"}};
        for (String[] c : cases) {
            tap(share("{\"url\":\"http://x/y\"," + image + "}"), c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of these taps may start an activity.
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://x/y", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qzoneShareWithoutScreenshotStopsAtTheToast() throws Exception {
        install("com.tencent.mobileqq", null);
        // Built directly with a QQ app id and a null screenshot.
        QZoneShareWidget qzone = new QZoneShareWidget("QQ空间");
        qzone.init(mActivity, new JSONObject("{\"qq_appId\":\"k\"}"));
        qzone.setParams(mActivity, "T", "http://x/y", "D", null);
        qzone.share();
        ShadowLooper.idleMainLooper();
        assertEquals("获取分享截图失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void installedFilterOldDingTalkAndFilesInsideDownloadOnly() throws Exception {
        // A share.json in the files folder overrides the default config. It turns on the
        // installed-app filter and turns off the system share.
        File dir = new File(mActivity.getFilesDir(), "gmu/gmu_config");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "share.json"))) {
            out.write(("{\"config\":{\"wechat_appKey\":\"k\",\"qq_appId\":\"k\",\"weibo_appKey\":\"k\",\"dingtalk_appKey\":\"k\","
                    + "\"judgeAppIsInstalled\":true,\"disableSystemShare\":true}}").getBytes("UTF-8"));
        }
        // With nothing installed and system share off, no sheet is shown, yet the call still
        // replies with success.
        assertEquals(null, share("{\"url\":\"http://x/y\"}"));
        assertEquals(Arrays.asList("ok null"), mReplies);

        install("com.alibaba.android.rimet", "2.6.1");
        install("com.tencent.mm", null);
        Dialog sheet = share("{\"url\":\"http://x/y\"}");
        // Only installed targets are listed, and copy and more no longer appear.
        assertEquals(Arrays.asList("微信", "朋友圈", "钉钉"), names(sheet));
        tap(sheet, "钉钉");
        // A DingTalk version below 2.7 is refused with a toast.
        assertEquals("钉钉版本低于2.7，请升级到最新版本", ShadowToast.getTextOfLatestToast());
        install("com.alibaba.android.rimet", "2.7");
        tap(share("{\"url\":\"http://x/y\"}"), "钉钉"); // no screenshot to share
        assertEquals("获取分享截图失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());

        // A relative file path is resolved under the app's download folder.
        tap(share("{\"type\":\"file\",\"url\":\"/docs/a.pdf\"}"), "微信");
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getStringExtra("filePath").endsWith("/download/docs/a.pdf"));

        mReplies.clear();
        // A path that climbs out with ".." fails with code 10004.
        share("{\"type\":\"file\",\"url\":\"../a.pdf\"}");
        assertTrue(mReplies.get(0).startsWith("10004 API内部错误:"));
    }

    @Test
    public void loginHandsRequestToAppAndPassesItsResultBack() throws Exception {
        install("com.tencent.mobileqq", null);
        install("com.sina.weibo", null);
        install("com.tencent.mm", null);
        mApi.login(new JSONObject("{\"type\":\"QQ\"}"));
        ShadowActivity.IntentForResult qq = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        assertEquals(Tencent.ACTION_LOGIN, qq.intent.getAction());
        // The extras of the QQ result come back as the JSON reply.
        shadowOf(mActivity).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("openid", "o1"));
        assertEquals("ok {\"openid\":\"o1\"}", mReplies.get(0));

        mApi.login(new JSONObject("{\"type\":\"weibo\"}"));
        ShadowActivity.IntentForResult weibo = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(WeiboLogin.ACTION_LOGIN, weibo.intent.getAction());
        assertEquals("hybridapp", weibo.intent.getStringExtra("appKey"));
        // A cancelled result replies with 10004.
        shadowOf(mActivity).receiveResult(weibo.intent, Activity.RESULT_CANCELED, null);
        assertEquals("10004 登录取消", mReplies.get(1));

        mApi.login(new JSONObject("{\"type\":\"weixin\"}"));
        Intent weixin = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("snsapi_userinfo", weixin.getStringExtra("scope"));
        // WeChat login adds no reply until WeChat answers through the entry activity.
        assertEquals(2, mReplies.size());
        // WeChat answers at the app's entry activity: the sign-in code, then a cancel of the next sign-in.
        String transaction = weixin.getStringExtra("transaction");
        // Opens the entry activity the way WeChat would, with the sign-in code and the same
        // transaction.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("type", 1).putExtra("errCode", 0)
                .putExtra("code", "c1").putExtra("transaction", transaction)).setup();
        assertEquals("ok {\"code\":\"c1\",\"transaction\":\"" + transaction + "\"}", mReplies.get(2));

        mApi.login(new JSONObject("{\"type\":\"weixin\"}"));
        // A failed sign-in finishes the entry activity and replies with errCode and errStr.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("type", 1)
                .putExtra("errCode", -2).putExtra("errStr", "cancel")).setup().get().isFinishing());
        assertEquals(Arrays.asList("10004 微信登录失败:-2 cancel"), mReplies.subList(3, mReplies.size()));
    }

    @Test
    public void isAppInstalledAnswersEachType() throws Exception {
        install("com.tencent.mobileqq", null);
        install("com.tencent.mm", null);
        for (String type : new String[] {"qq", "weibo", "weixin"}) {
            mApi.isAppInstalled(new JSONObject().put("type", type));
        }
        // The expected text pins each type's form exactly, including whether status is a string or
        // a boolean.
        assertEquals(Arrays.asList("ok {\"status\":\"true\"}", "ok {\"status\":false}", "ok {\"status\":true}"), mReplies);
    }

    @Test
    public void missingOrBlankTypeAndMissingAppsAreFailures() throws Exception {
        // A missing type replies 10001, and a blank type replies 10002.
        mApi.login(new JSONObject());
        mApi.isAppInstalled(new JSONObject("{\"type\":\" \"}"));
        for (String type : new String[] {"qq", "weibo", "weixin"}) {
            mApi.login(new JSONObject().put("type", type));
        }
        ShadowLooper.idleMainLooper();
        mApi.isAppInstalled(new JSONObject("{\"type\":\"qq\"}"));
        assertEquals(Arrays.asList("10001 缺少必要的参数:[type]", "10002 参数格式不正确:[type]不能为空",
                "10004 请确认您手机上已安装QQ", "10004 请确认您手机上已安装微博", "10004 请确认您手机上已安装微信",
                "ok {\"status\":\"false\"}"), mReplies);
        // None of the failed logins may start an activity.
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
    }

    private void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // versionName is what the DingTalk check reads; null where the version does not matter.
        shadowOf(mActivity.getPackageManager()).installPackage(info);
    }

    /** Calls share on another thread, as the bridge does; the share sheet shown, or null. */
    private Dialog share(final String params) throws Exception {
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mApi.share(new JSONObject(params));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        bridge.start();
        // Waits up to 10 s for the call, then idles the main looper so the UI work it posted runs.
        bridge.join(10000);
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back to find the one that holds the share grid.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Other dialogs (the main page's notice) may show meanwhile.
            if (shown.get(i).findViewById(R.id.share_gridView) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static List<String> names(Dialog sheet) {
        GridView grid = (GridView) sheet.findViewById(R.id.share_gridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds each item view with no view to reuse, and reads its label.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    private static void tap(Dialog sheet, String name) {
        GridView grid = (GridView) sheet.findViewById(R.id.share_gridView);
        int i = names(sheet).indexOf(name);
        // Clicks the item at the label's index, with the id equal to the position.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        ShadowLooper.idleMainLooper();
    }

    private static void assertProviderUri(Intent intent, String file) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.wellebex.hybridapp.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + file));
        // The receiving app must be granted read access to the provider URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
