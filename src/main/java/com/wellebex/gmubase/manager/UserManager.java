package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.hybrid.app.HybridView;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.manager.PageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user, kept in the preferences "hybrid-config" as user.uid and user.nickname.
 * A login is told to the open pages that take messages (HybridView.IHybridViewListener, the web
 * pages: onMessage(USER_LOGIN_MESSAGE, uid)) and to the app by the broadcast ONLOGINSUCCESS; a
 * logout by the broadcast ONLOGINOUT.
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

    /** Keeps the user, then tells the pages and the app on the main thread. */
    public static void login(final String uid, String nickname) {
        prefs().edit().putString("user.uid", uid).putString("user.nickname", nickname).commit();
        onMain(new Runnable() {
            @Override
            public void run() {
                List<Object> pages = new ArrayList<Object>();
                PageManager pm = PageManager.getInstance();
                for (int i = 0; i < pm.getPageCount(); i++) {
                    pages.add(pm.getPageAt(i));
                }
                for (Object page : pages) {
                    if (page instanceof HybridView.IHybridViewListener) {
                        ((HybridView.IHybridViewListener) page).onMessage(USER_LOGIN_MESSAGE, uid);
                    }
                }
                broadcast("ONLOGINSUCCESS");
            }
        });
    }

    public static void logout() {
        prefs().edit().remove("user.uid").remove("user.nickname").commit();
        onMain(new Runnable() {
            @Override
            public void run() {
                broadcast("ONLOGINOUT");
            }
        });
    }

    private static void broadcast(String action) {
        Context ctx = HybridCore.getInstance().getContext();
        ctx.sendBroadcast(new Intent(action).setPackage(ctx.getPackageName()));
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
