package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.wellebex.hybrid.manager.HybridCore;

import org.json.JSONObject;

import java.util.UUID;

/**
 * App-wide settings: values stored in the preferences "hybrid-config", falling back to the
 * "config" object of the main GMU config; the app id and the device id.
 */
public class AppConfig {

    public static final String PREFS_NAME = "hybrid-config";

    private static SharedPreferences prefs() {
        return HybridCore.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getConfig(String key) {
        String value = prefs().getString(key, null);
        if (value == null) {
            JSONObject config = GmuManager.getInstance().getMainGmuConfig().getConfig();
            value = config == null ? null : config.optString(key, null);
        }
        return value;
    }

    public static void setConfig(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The app id of the main GMU config ("app_id"), else the package name. */
    public static String getAppId() {
        String appId = getConfig("app_id");
        return appId != null ? appId : HybridCore.getInstance().getContext().getPackageName();
    }

    /** One id for this installation, made once and kept. */
    public static synchronized String getDeviceUUID() {
        String id = prefs().getString("device_uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("device_uuid", id).apply();
        }
        return id;
    }

    public static String getDeviceID() {
        return getDeviceUUID();
    }

    public static String getDeviceID(Activity activity) {
        return getDeviceUUID();
    }

    public static String getAppVersionNumber(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSysVersionInfo() {
        return Build.VERSION.RELEASE;
    }
}
