/*
 * Checks whether the apps that share targets and sign-in hand off to are installed, by asking
 * PackageManager for each app's fixed package name. Each public method wraps isInstalled with one
 * package.
 */
package com.wellebex.sharegmu.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps the share targets hand over to are installed.
 */
public class CheckClientUtil {

    public static boolean isWxInstall(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstall(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiboInstall(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public static boolean isDingdingInstall(Context context) {
        return isInstalled(context, "com.alibaba.android.rimet");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so a normal
     * return means present.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
