/*
 * Gathers what the log collector reports about the device, app and user, along with the signing
 * and decryption helpers for its requests. Methods that touch system services, files or crypto
 * catch their failures and fall back to an empty string, "0", Build values, an empty JSON object,
 * or null from decrypt. getAppKey chains a preference with two GMU config files through
 * readGmuConfig.
 */
package com.wellebex.logcollector.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device, app and signing helpers of the log collector. No method throws.
 */
public class Utility {
    /** Preferences file that holds "light_appkey" (the one SharedPreferencesManager uses). */
    public static final String PREFS_NAME = "gmu";
    /**
     * The same relative path is used under assets and under getFilesDir().
     */
    private static final String GMU_CONFIG_DIR = "gmu/gmu_config";

    private static NetworkInfo getActiveNetwork(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service or any exception counts as no network, so both checks below read
            // false.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context c) {
        NetworkInfo info = getActiveNetwork(c);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context c) {
        NetworkInfo info = getActiveNetwork(c);
        // Only TYPE_WIFI counts; other connected types make this false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static PackageInfo getPackageInfo(Context c, int flags) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }

    /** versionCode as a numeric string, "0" when unknown. */
    public static String getVersionCode(Context c) {
        PackageInfo pi = getPackageInfo(c, 0);
        // For example, versionCode 42 becomes "42"; the "0" fallback keeps the value numeric.
        return pi == null ? "0" : String.valueOf(pi.versionCode);
    }

    public static String getVersionName(Context c) {
        PackageInfo pi = getPackageInfo(c, 0);
        return pi == null ? "" : pi.versionName;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCpuName() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Takes the text after the first colon, trimmed: "Hardware\t: X1" gives "X1".
                if (line.startsWith("Hardware") && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // fall through
        }
        // This fallback is used when the file cannot be read or has no Hardware line.
        return Build.HARDWARE;
    }

    /** The manifest application meta-data value for key, or "". */
    public static String getMetaDataByKey(Context c, String key) {
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type works through toString, so an integer value 5 returns "5"; a
            // missing bundle or key gives "".
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** True when the app declares INTERNET, which the upload of captured crashes needs. */
    public static boolean hasPermission(Context c) {
        PackageInfo pi = getPackageInfo(c, PackageManager.GET_PERMISSIONS);
        // Checks only the list declared in the manifest, not whether the permission is granted at
        // run time.
        return pi != null && pi.requestedPermissions != null
                && Arrays.asList(pi.requestedPermissions).contains(Manifest.permission.INTERNET);
    }

    public static String getAppName(Context c) {
        try {
            // Uses the label as the system resolves it, such as a string resource, returned as
            // plain text.
            return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Names of the GMU modules the app ships (assets gmu/gmu_config/<name>.json). */
    public static JSONArray getComponents(Context c) {
        JSONArray components = new JSONArray();
        try {
            String[] files = c.getAssets().list(GMU_CONFIG_DIR);
            if (files != null) {
                for (String f : files) {
                    // Strips the 5-character ".json" suffix, so "main.json" becomes "main"; other
                    // files are ignored.
                    if (f.endsWith(".json")) components.put(f.substring(0, f.length() - 5));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return components;
    }

    public static String getUDID(Context c) {
        // CollectorParams creates and stores the id on the first call, so this value stays the
        // same across launches.
        return CollectorParams.getHSUDID(c).optString("UDID");
    }

    /** Framework version: com.wellebex.gmubase.manager.ModuleVersion.version, or "". */
    public static String getFWVersion() {
        try {
            // Looked up by reflection, so the class need not be in the build; a missing class or
            // field, or a null value, yields "".
            Object v = Class.forName("com.wellebex.gmubase.manager.ModuleVersion").getField("version").get(null);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, including a refused phone-state permission, returns "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** Same format as LightRequestHelper: UTC time with a literal 'Z'. */
    public static String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Forced to UTC so the literal Z holds; for example, 09:00 local time in UTC+8 prints as
        // 01:00:00Z.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /** Base64 (NO_WRAP) of HMAC-SHA256(key, data), as LightRequestHelper signs. */
    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Key and data are encoded as UTF-8 before the MAC; any failure returns "", so callers
            // still get a string.
            mac.init(new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** AES/CBC/PKCS5 with IV "light-2018-light" over Base64 input, as LightRequestHelper decrypts. */
    public static String decrypt(String src, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes long, or
            // init throws and null is returned.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"),
                    new IvParameterSpec("light-2018-light".getBytes("utf-8")));
            // The input is Base64 without line breaks, and the output is decoded as UTF-8 text.
            return new String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app key: preference "light_appkey", else "appKey" of the service GMU config, else
     * "app_key" of the main GMU config, else "".
     */
    public static String getAppKey(Context c) {
        // Each later step runs only while the key is still empty, so the first non-empty source
        // wins.
        String key = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("light_appkey", "");
        if (TextUtils.isEmpty(key)) {
            key = readGmuConfig(c, "service").optString("appKey");
        }
        if (TextUtils.isEmpty(key)) {
            key = readGmuConfig(c, "main").optString("app_key");
        }
        return key;
    }

    /**
     * The "config" object of gmu/gmu_config/<name>.json, read where GmuManager reads it (files
     * when they hold the GMU configs, else assets), or an empty object.
     */
    private static JSONObject readGmuConfig(Context c, String name) {
        String path = GMU_CONFIG_DIR + "/" + name + ".json";
        // The source is chosen by whether the folder copy under files exists, not the single file;
        // if the folder exists but name.json does not, the open throws and the result is empty.
        try (InputStream in = new File(c.getFilesDir(), GMU_CONFIG_DIR).isDirectory()
                ? new FileInputStream(new File(c.getFilesDir(), path)) : c.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            // Only the "config" member is returned; a file without it, or text that is not a JSON
            // object, gives an empty object.
            JSONObject config = new JSONObject(out.toString("utf-8")).optJSONObject("config");
            return config == null ? new JSONObject() : config;
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
