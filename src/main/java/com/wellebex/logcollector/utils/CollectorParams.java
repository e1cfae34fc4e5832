package com.wellebex.logcollector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifiers sent with collector requests.
 */
public class CollectorParams {
    private static final String KEY_UDID = "hs_udid";

    /**
     * {"UDID": id}: a random UUID made on first use and kept in the "gmu" preferences, so the
     * device keeps one id across launches.
     */
    public static synchronized JSONObject getHSUDID(Context c) {
        SharedPreferences sp = c.getSharedPreferences("gmu", Context.MODE_PRIVATE);
        String udid = sp.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UDID, udid).apply();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("UDID", udid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
