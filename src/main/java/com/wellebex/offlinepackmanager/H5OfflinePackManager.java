package com.wellebex.offlinepackmanager;

import android.net.Uri;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.servicegmu.OfflineUpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The stream packs the deploy server lists: virtualDomain -> the pack's entry {url, version, type,
 * virtualDomain, h5AppId} as JSON, kept by OfflineUpdateManager in preference
 * "offline_widgets_map". A page of a virtual domain, scheme://virtualDomain/path, is served from
 * files/stream/h5AppId/version/path once that pack is unzipped there.
 */
public class H5OfflinePackManager {

    private static H5OfflinePackManager sInstance;

    private Map<String, String> mOfflineWidgetMap;

    public static synchronized H5OfflinePackManager getInstance() {
        if (sInstance == null) {
            sInstance = new H5OfflinePackManager();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> getCurrentOfflineWidgetMap() {
        if (mOfflineWidgetMap == null) {
            mOfflineWidgetMap = OfflineUpdateManager.transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue("offline_widgets_map"));
        }
        return mOfflineWidgetMap;
    }

    public synchronized void setCurrentOfflineWidgetMap(Map<String, String> map) {
        mOfflineWidgetMap = map;
    }

    /** ["useLocal", file url] when the unzipped stream pack of url's domain holds its page, else ["download", url]. */
    public List<Object> getMatchedUrlFromLocalFiles(String url) throws JSONException {
        Uri uri = Uri.parse(url);
        String entry = getCurrentOfflineWidgetMap().get(uri.getHost());
        if (entry != null) {
            JSONObject pack = new JSONObject(entry);
            File page = new File(HybridCore.getInstance().getContext().getFilesDir(),
                    "stream/" + pack.optString("h5AppId") + "/" + pack.optString("version") + uri.getPath());
            if (page.isFile()) {
                return Arrays.<Object>asList("useLocal", uri.buildUpon().scheme("file").authority("").path(page.getPath()).build().toString());
            }
        }
        return Arrays.<Object>asList("download", url);
    }
}
