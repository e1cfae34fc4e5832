package com.wellebex.gmubase.manager;

import android.content.Context;

/**
 * Addresses of the app's services (keys such as "authgw", "deploygw", "loggw"), set in the app's
 * settings (AppConfig: stored values, else the main GMU config). Null when not set: the callers
 * then use the lightApiServer default.
 */
public class ServiceManager {

    private static final ServiceManager sInstance = new ServiceManager();

    public static ServiceManager getInstance() {
        return sInstance;
    }

    public String getUrl(String key, Context context) {
        return AppConfig.getConfig(key);
    }
}
