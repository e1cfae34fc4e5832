package com.wellebex.gmubase.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IAppLogManager;
import com.wellebex.gmubase.Interface.IHLPushManager;
import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.manager.PageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens GMU pages. A GMU is named by its config file gmu/gmu_config/NAME.json (in the GMU file
 * path when files hold them, else in assets), whose "page" names the class that shows it: an
 * Activity, a Fragment (put into a container of an activity, or into a FragmentWrapperActivity),
 * or a class with a static openGMU(Context, JSONObject, Bundle). Pages are addressed by urls
 * gmu://NAME?inputParam=value#pageid; an http(s) url is shown by the "web" GMU.
 */
public class GmuManager {

    private static GmuManager sInstance;

    private GmuConfig mMainGmuConfig;

    public static synchronized GmuManager getInstance() {
        if (sInstance == null) {
            sInstance = new GmuManager();
        }
        return sInstance;
    }

    private Context getContext() {
        return HybridCore.getInstance().getContext();
    }

    /** The folder that holds the GMU files, ending in "/", or "" when they come from assets. */
    public String getGmuFilePath() {
        File dir = new File(getContext().getFilesDir(), "gmu/gmu_config");
        return dir.isDirectory() ? getContext().getFilesDir().getAbsolutePath() + "/" : "";
    }

    /** The raw config of a GMU, or null when there is none. */
    public JSONObject loadGmuConfig(String gmuName) {
        String path = "gmu/gmu_config/" + gmuName + ".json";
        String base = getGmuFilePath();
        try {
            InputStream in = TextUtils.isEmpty(base) ? getContext().getAssets().open(path)
                    : new FileInputStream(base + path);
            try {
                byte[] data = new byte[in.available()];
                int n = 0;
                while (n < data.length) {
                    n += in.read(data, n, data.length - n);
                }
                return new JSONObject(new String(data, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The config of a GMU page: the GMU's config, overlaid by its "pages" entry for pageId, with
     * inputParams added to its input params. Never null.
     */
    public GmuConfig parseGmuConfig(String gmuName, String pageId, JSONObject inputParams) {
        JSONObject json = loadGmuConfig(gmuName);
        if (json == null) {
            json = new JSONObject();
        }
        try {
            JSONArray pages = json.optJSONArray("pages");
            for (int i = 0; pageId != null && pages != null && i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                if (page != null && pageId.equals(page.optString("pageid"))) {
                    putAll(page, json);
                }
            }
            JSONObject params = json.optJSONObject("inputParams");
            if (params == null) {
                params = new JSONObject();
                json.put("inputParams", params);
            }
            putAll(inputParams, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new GmuConfig(gmuName, pageId, json);
    }

    private static void putAll(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    public synchronized GmuConfig getMainGmuConfig() {
        if (mMainGmuConfig == null) {
            mMainGmuConfig = parseGmuConfig("main", null, null);
        }
        return mMainGmuConfig;
    }

    public JSONArray getMainMenus() {
        JSONArray menus = getMainGmuConfig().getMainMenus();
        return menus != null ? menus : new JSONArray();
    }

    /** The path of a GMU icon, for GmuUtils.getDrawable. */
    public String getGMUIconDirectory(String iconName) {
        return getGmuFilePath() + "gmu/gmu_icon/" + iconName + ".png";
    }

    /**
     * Splits gmu://NAME?query#pageid into {"name": NAME, "pageid": pageid, "args": {query}}; an
     * http(s) url becomes the "web" GMU with the url as its startPage. Null for anything else.
     */
    public JSONObject parseGmuUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            JSONObject args = new JSONObject();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                result.put("name", "web");
                args.put("startPage", url);
            } else if (url.startsWith("gmu://")) {
                Uri uri = Uri.parse(url);
                result.put("name", uri.getAuthority());
                result.putOpt("pageid", uri.getFragment());
                for (String key : uri.getQueryParameterNames()) {
                    args.put(key, uri.getQueryParameter(key));
                }
            } else {
                return null;
            }
            result.put("args", args);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The arguments of the page that url opens: its url, config and input params. */
    public Bundle getGmuBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_gmu_url", url);
        JSONObject info = parseGmuUrl(url);
        if (info != null) {
            GmuConfig config = parseGmuConfig(info.optString("name"), info.optString("pageid", null),
                    info.optJSONObject("args"));
            bundle.putParcelable("bundle_key_gmu_config", config);
            bundle.putString("bundle_key_gmu_input_params", config.getInputParams().toString());
        }
        return bundle;
    }

    public void openGmu(Context ctx, String url) {
        openGmu(ctx, url, null, null);
    }

    public void openGmu(Context ctx, String gmuName, String pageId, JSONObject params, Bundle arguments) {
        openGmu(ctx, "gmu://" + gmuName + (TextUtils.isEmpty(pageId) ? "" : "#" + pageId), params, arguments);
    }

    /**
     * Opens the page of url. extParam's keys become input params of the page; with containerId
     * (and pageid) the page is a fragment put into that container of ctx. Returns 0 when opened,
     * -1 when url names no GMU page. Off the main thread the page opens on it, and 0 is returned.
     * A page whose config says "needLogin": true, opened while no user is logged in, opens the
     * "login" GMU instead (with the target to open after the login) and -12 is returned.
     */
    public int openGmu(final Context ctx, final String url, final JSONObject extParam, final Bundle args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openGmu(ctx, url, extParam, args);
                }
            });
            return 0;
        }
        return open(ctx, url, extParam, args, false);
    }

    /** Creates the fragment page of url in its container, registered under pageid, at once. */
    public void preLoadGmuPage(Activity activity, String url, JSONObject extParam, Bundle args) {
        open(activity, url, extParam, args, true);
    }

    private int open(Context ctx, String url, JSONObject extParam, Bundle args, boolean preload) {
        JSONObject info = parseGmuUrl(url);
        if (info == null) {
            return -1;
        }
        String name = info.optString("name");
        JSONObject raw = loadGmuConfig(name);
        if (raw == null) {
            return -1;
        }
        try {
            JSONObject input = info.optJSONObject("args");
            putAll(extParam, input);
            int containerId = input.optInt("containerId", 0);
            String pageKey = input.optString("pageid", url);
            input.remove("containerId");
            input.remove("pageid");
            String targetExtraParams = input.toString();
            GmuConfig config = parseGmuConfig(name, info.optString("pageid", null), input);
            JSONObject gate = config.getConfig();
            if (!preload && gate != null && gate.optBoolean("needLogin") && !UserManager.isLogin()) {
                Bundle login = new Bundle();
                login.putString("targetGmuName", name);
                login.putString("targetPageId", info.optString("pageid", null));
                login.putBundle("targetArguments", args);
                login.putString("targetExtraParams", targetExtraParams);
                open(ctx, "gmu://login", null, login, false);
                return -12;
            }

            Bundle bundle = args != null ? new Bundle(args) : new Bundle();
            bundle.putString("bundle_key_gmu_url", url);
            bundle.putParcelable("bundle_key_gmu_config", config);
            bundle.putString("bundle_key_gmu_input_params", config.getInputParams().toString());
            bundle.putBoolean("bundle_key_is_preload", preload);
            // The page's id (PageManager's key, a web view's tag), unless the caller named one.
            if (!bundle.containsKey("pageid")) {
                bundle.putString("pageid", pageKey);
            }

            Class<?> page = Class.forName(raw.getString("page"));
            Method opener = findOpener(page);
            if (opener != null) {
                opener.invoke(null, ctx, config.getInputParams(), bundle);
            } else if (Fragment.class.isAssignableFrom(page) && containerId != 0 && ctx instanceof Activity) {
                showFragment((Activity) ctx, page, containerId, pageKey, bundle, preload);
            } else {
                Intent intent = new Intent(ctx, Activity.class.isAssignableFrom(page) ? page : FragmentWrapperActivity.class);
                bundle.putString("bundle_key_fragment_class", page.getName());
                intent.putExtras(bundle);
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(intent);
            }
            // The opener's transition: the new page's anim_in, the page below's prepage_anim_out.
            if (ctx instanceof Activity && extParam != null && (extParam.has("anim_in") || extParam.has("prepage_anim_out"))) {
                ((Activity) ctx).overridePendingTransition(getAnimId(ctx, extParam.optString("anim_in")),
                        getAnimId(ctx, extParam.optString("prepage_anim_out")));
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The anim resource of that name; 0 (none) for "null", an empty or an unknown name. */
    public static int getAnimId(Context ctx, String name) {
        return TextUtils.isEmpty(name) ? 0 : ctx.getResources().getIdentifier(name, "anim", ctx.getPackageName());
    }

    private static Method findOpener(Class<?> page) {
        try {
            return page.getMethod("openGMU", Context.class, JSONObject.class, Bundle.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Shows the page in the container and hides the others there. A cached page (the bundle's
     * bundle_key_need_cache) with the same key is shown again instead of a new one.
     */
    private void showFragment(Activity activity, Class<?> page, int containerId, String pageKey,
                              Bundle bundle, boolean preload) throws Exception {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Object cached = pageManager.getPage(pageKey);
        Fragment fragment = null;
        if (cached instanceof Fragment && ((Fragment) cached).getActivity() == activity) {
            if (bundle.getBoolean("bundle_key_need_cache", false)) {
                fragment = (Fragment) cached;
            } else {
                ft.remove((Fragment) cached);
            }
        }
        if (fragment == null) {
            fragment = (Fragment) page.newInstance();
            fragment.setArguments(bundle);
            ft.add(containerId, fragment, pageKey);
        }
        if (!preload) {
            for (Fragment other : fm.getFragments()) {
                if (other != fragment && other.getId() == containerId) {
                    ft.hide(other);
                }
            }
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        Object current = pageManager.getCurrentPage();
        pageManager.addPage(pageKey, fragment);
        if (preload && current != null) {
            pageManager.addPage(null, current);
        }
    }

    /** True in preview mode (the setting "previewStatus" is "true"): pages open deeper on top. */
    public boolean getPreviewStatus() {
        return "true".equals(AppConfig.getConfig("previewStatus"));
    }

    /** Fills each {key} of s that names a setting of AppConfig (e.g. {user.uid}) with its value. */
    public String replaceParamsForString(String s) {
        Matcher m = Pattern.compile("\\{([\\w.]+)\\}").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = AppConfig.getConfig(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        return m.appendTail(out).toString();
    }

    public IHLPushManager getPushManager() {
        return com.wellebex.pushgmu.BroadcastPushManager.getInstance(getContext());
    }

    /** The service module's uploader of app logs, or null. */
    public IAppLogManager getAppLogManager() {
        return (IAppLogManager) serviceModule("com.wellebex.servicegmu.AppLogManager");
    }

    /** The service module's app version check, or null. */
    public ILiveUpdateManager getLiveUpdateManager() {
        return (ILiveUpdateManager) serviceModule("com.wellebex.servicegmu.LiveUpdateManager");
    }

    /** The service module's offline package updates, or null. */
    public IOfflineUpdateManager getOfflineUpdateManager() {
        return (IOfflineUpdateManager) serviceModule("com.wellebex.servicegmu.OfflineUpdateManager");
    }

    /** getInstance() of a service module's class, looked up by name (the module may be absent), or null. */
    private static Object serviceModule(String className) {
        try {
            return Class.forName(className).getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The framework version the services are told (fwVersion). */
    public String getGMUVersion() {
        return ModuleVersion.version;
    }

    public interface PermissionCheckCallback {
        void receivePermissionCheckResult(boolean granted);
    }

    private static final int REQUEST_PERMISSIONS = 0x6d75;
    private PermissionCheckCallback mPermissionCallback;

    /**
     * Asks for the storage permission an update download needs (Android 6 to 9, where it goes to
     * the public Download folder) and tells cb whether it is granted.
     */
    public void checkPermissions(Activity activity, PermissionCheckCallback cb) {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || activity.checkSelfPermission(storage) == PackageManager.PERMISSION_GRANTED) {
            cb.receivePermissionCheckResult(true);
        } else {
            mPermissionCallback = cb;
            activity.requestPermissions(new String[]{storage}, REQUEST_PERMISSIONS);
        }
    }

    /** The answer to checkPermissions' request, handed on by the page activity. */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && mPermissionCallback != null) {
            PermissionCheckCallback cb = mPermissionCallback;
            mPermissionCallback = null;
            cb.receivePermissionCheckResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
