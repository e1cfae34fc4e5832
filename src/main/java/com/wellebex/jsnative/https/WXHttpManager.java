/*
 * Splits each download between a worker of a shared cached pool and the main looper. get fills a
 * new task.response with the status and body and reports success as a boolean. The posted runnable
 * turns that boolean into onSuccess or onError. Tasks share only the pool and the handler, so
 * several can run at once.
 */
package com.wellebex.jsnative.https;

import android.os.Handler;
import android.os.Looper;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads Weex bundles: each task's GET runs on a worker thread and its listener is called on
 * the main thread, onError on a network failure or a status other than 2xx.
 */
public class WXHttpManager {

    private static final WXHttpManager sInstance = new WXHttpManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static WXHttpManager getInstance() {
        return sInstance;
    }

    public void sendRequest(final WXHttpTask task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread; ok is final so the main-thread runnable can read
                // it.
                final boolean ok = get(task);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            task.requestListener.onSuccess(task);
                        } else {
                            task.requestListener.onError(task);
                        }
                    }
                });
            }
        });
    }

    private static boolean get(WXHttpTask task) {
        // Set before connecting, so listeners always find a response object; after a non-2xx
        // answer it carries the code but no data.
        task.response = new WXHttpResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                task.response.code = conn.getResponseCode();
                // Integer division keeps only the hundreds digit: 204 gives 2 and passes, 304
                // gives 3 and fails.
                if (task.response.code / 100 != 2) {
                    LogUtils.e("WXHttpManager", task.url + " answered " + task.response.code);
                    return false;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                task.response.data = out.toByteArray();
                return true;
            } finally {
                // Runs on both return paths, including the early return for a non-2xx status.
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtils.e("WXHttpManager", task.url + " failed: " + e);
            return false;
        }
    }
}
