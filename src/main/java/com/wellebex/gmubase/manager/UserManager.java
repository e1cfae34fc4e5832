package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.hybrid.manager.HybridCore;

/**
 * The logged-in user, kept in the preferences "hybrid-config" as user.uid and user.nickname.
 */
public class UserManager {

    public static final String USER_LOGIN_MESSAGE = "onUserLogin";

    private static SharedPreferences prefs() {
        return HybridCore.getInstance().getContext().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getUid() {
        return prefs().getString("user.uid", null);
    }

    public static String getNickname() {
        return prefs().getString("user.nickname", null);
    }

    public static boolean isLogin() {
        return getUid() != null;
    }
}
