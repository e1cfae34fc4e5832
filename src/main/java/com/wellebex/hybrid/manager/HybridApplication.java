package com.wellebex.hybrid.manager;

import android.content.Context;

/**
 * The framework as seen from modules: the same context and page manager as HybridCore.
 */
public class HybridApplication {

    private static final HybridApplication sInstance = new HybridApplication();

    public static HybridApplication getInstance() {
        return sInstance;
    }

    public PageManager getPageManager() {
        return HybridCore.getInstance().getPageManager();
    }

    public Context getContext() {
        return HybridCore.getInstance().getContext();
    }
}
