package com.wellebex.gmubase.utils;

import android.util.Log;

import com.wellebex.hybrid.manager.HybridCore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and appends each line to the hourly app log
 * filesDir/logs/file/yyyy-MM-dd/HH.log (zipped and uploaded by AppLogManager).
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, String msg, String detail) {
        Log.i(tag, msg + detail);
        write("I", tag, msg + detail);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        write("E", tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    private static synchronized void write(String level, String tag, String msg) {
        Date now = new Date();
        FileWriter writer = null;
        try {
            File dir = new File(HybridCore.getInstance().getContext().getFilesDir(), "logs" + File.separator + "file"
                    + File.separator + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
            dir.mkdirs();
            writer = new FileWriter(new File(dir, new SimpleDateFormat("HH", Locale.US).format(now) + ".log"), true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
            // Logging must never break the caller; the line still went to logcat.
            Log.w("LogUtils", "log file write failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
