/*
 * Entry point of the crash-log SDK. init records each app launch time in the "gmu" preferences and
 * installs CrashHandler. upload later hands queued launch times and crash files to
 * UploadLogManager's background pass. The static map holds caller-supplied overrides that both of
 * those classes read by key at crash time and at upload time.
 */
package com.wellebex.logcollector;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellebex.logcollector.capture.CrashHandler;
import com.wellebex.logcollector.upload.UploadLogManager;
import com.wellebex.logcollector.utils.Utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * sdk类
 */

public class LogCollector {
    private static LogCollector lInstance;
    private static final String TAG = LogCollector.class.getName();
    /**
     * GMU初始化
     */
    private static boolean isInit = false;
    private static Context mContext;
    /**
     * 业务方map
     */
    private static HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Returns the live map, so entries added later are seen by UploadLogManager, which looks up
     * UDID and FWVersion, and by CrashHandler, which also looks up UserName and UserID.
     */
    public static HashMap<String, String> getMap() {
        return map;
    }

    private LogCollector() {
    }

    public static synchronized LogCollector getInstance() {
        if (lInstance == null) {
            lInstance = new LogCollector();
        }
        return lInstance;
    }

    public static void setMap(HashMap<String, String> map) {
        LogCollector.map = map;
    }

    /**
     * 初始化：初始化错误捕获
     *
     * @param c 上下文
     */
    public static void init(Context c) {
        // Only the first call with a non-null context does anything; later calls return at once.
        if (c == null || isInit)
            return;
        mContext = c;
        SharedPreferences sp = mContext.getSharedPreferences("gmu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String startTime = "" + System.currentTimeMillis();
        editor.putString("startTime", startTime);
        // The stored set is copied before adding to it, and each launch adds its own time. Unsent
        // launches therefore accumulate until an upload pass removes those the server accepted.
        Set<String> tempStartTime = new HashSet<String>(sp.getStringSet("tempStartTime", new HashSet<String>()));
        tempStartTime.add(startTime);
        editor.putStringSet("tempStartTime", tempStartTime);
        editor.apply();
        // Preferences are written before this point because the CrashHandler constructor reads
        // startTime back.
        CrashHandler crashHandler = CrashHandler.getInstance(c);
        crashHandler.init();
        isInit = true;
    }

    /**
     * 上传异常日志
     */
    public void upload() {
        if (mContext == null) {
            Log.d(TAG, "please check if init() or not");
            return;
        }
        // Without a network connection nothing is queued; the upload itself runs on
        // UploadLogManager's background thread.
        if (Utility.isNetworkConnected(mContext)) {
            boolean isWifiMode = Utility.isWifiConnected(mContext);
            boolean isWifiOnly = false;
            if (isWifiOnly && !isWifiMode)
                return;
            UploadLogManager.getInstance(mContext).uploadLogFile();
        }
    }
}
