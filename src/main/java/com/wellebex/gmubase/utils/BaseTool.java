package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import java.io.File;

public class BaseTool {

    /** Places where an su binary is found on rooted devices. */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    /** A full-screen ("zero bezel") device: the long side is at least 1.9 times the short side (18:9 and taller). */
    public static boolean isZeroBezel(Context ctx) {
        Point size = new Point();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        int shortSide = Math.min(size.x, size.y);
        return shortSide > 0 && Math.max(size.x, size.y) >= 1.9f * shortSide;
    }

    /** The app's versionName, or "" when it cannot be read. */
    public static String getAppVersionNumber(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDeviceRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10.0" > "1.9").
     * Returns 1 when v1 is newer, 0 when equal, -1 when older and -2 when either is not a version.
     */
    public static long compareVersion(String v1, String v2) {
        try {
            String[] a = v1.split("\\.");
            String[] b = v2.split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                long x = i < a.length ? Long.parseLong(a[i].trim()) : 0;
                long y = i < b.length ? Long.parseLong(b[i].trim()) : 0;
                if (x != y) {
                    return x > y ? 1 : -1;
                }
            }
            return 0;
        } catch (RuntimeException e) {
            return -2;
        }
    }
}
