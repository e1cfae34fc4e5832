package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.hybrid.manager.HybridCore;

/**
 * String values kept in the app's "gmu" SharedPreferences file.
 */
public class SharedPreferencesManager {

    private static final String PREFS_NAME = "gmu";

    private static SharedPreferences getPreferences() {
        return HybridCore.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when the key is absent. */
    public static String getStringPreferenceSaveValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void setPreferenceValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
