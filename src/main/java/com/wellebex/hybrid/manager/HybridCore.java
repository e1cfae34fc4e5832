/*
 * A lazily created singleton that holds the application context once initHybridFramework has run.
 * Until then getContext returns null. The page manager is not stored here: each call forwards to
 * the PageManager singleton.
 */
package com.wellebex.hybrid.manager;

import android.content.Context;

/**
 * Entry point of the hybrid framework: holds the application context and the page manager.
 */
public class HybridCore {

    private static HybridCore sInstance;

    private Context mContext;

    public static class InstantiationException extends Exception {
        public InstantiationException(String message) {
            super(message);
        }
    }

    private HybridCore() {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized HybridCore getInstance() {
        if (sInstance == null) {
            sInstance = new HybridCore();
        }
        return sInstance;
    }

    public static void initHybridFramework(Context context) throws InstantiationException {
        if (context == null) {
            throw new InstantiationException("initHybridFramework needs a context");
        }
        // Keeps the application context rather than the context passed in, so no activity given
        // here is held on to.
        getInstance().mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public PageManager getPageManager() {
        return PageManager.getInstance();
    }
}
