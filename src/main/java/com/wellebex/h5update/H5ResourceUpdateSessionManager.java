package com.wellebex.h5update;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.manager.HybridCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Local copies of http pages: files/h5update/<scheme>/<host:port>/<path>. The widget of a url is
 * "<scheme>/<host:port>" when copies of that site are held; its update task fetches each held copy
 * again from the site and replaces it when the site answers.
 */
public class H5ResourceUpdateSessionManager {

    private static final H5ResourceUpdateSessionManager sInstance = new H5ResourceUpdateSessionManager();

    public static H5ResourceUpdateSessionManager getInstance() {
        return sInstance;
    }

    private static File getRoot() {
        return new File(HybridCore.getInstance().getContext().getFilesDir(), "h5update");
    }

    /** The widget id of url, or "" when no copy of its site is held. */
    public String getWidgetIDFromMatchedURI(String url) {
        Uri uri = Uri.parse(url);
        String widgetId = uri.getScheme() + "/" + uri.getEncodedAuthority();
        return new File(getRoot(), widgetId).isDirectory() ? widgetId : "";
    }

    /** The absolute path of the held copy of url, or "" when there is none. */
    public String getMatchedUrlFromLoaclFiles(String widgetId, String url) {
        String path = Uri.parse(url).getPath();
        File file = new File(new File(getRoot(), widgetId), TextUtils.isEmpty(path) ? "" : path);
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    /** Refreshes the widget's held copies from its site, on a worker thread. */
    public void startH5ResourceUpdateTask(final String widgetId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(getRoot(), widgetId);
                update(dir, widgetId.replaceFirst("/", "://"), dir.getAbsolutePath().length());
            }
        }).start();
    }

    private static void update(File file, String site, int dirLength) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                update(child, site, dirLength);
            }
            return;
        }
        String url = site + file.getAbsolutePath().substring(dirLength);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() / 100 != 2) {
                    return;
                }
                File tmp = new File(file.getPath() + ".tmp");
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                tmp.renameTo(file);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtils.e("H5ResourceUpdate", url + ": " + e);
        }
    }
}
