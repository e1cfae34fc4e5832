package com.wellebex.gmubase.manager;

import android.content.Context;

import com.wellebex.gmubase.Interface.IHsServiceManager;

/**
 * Addresses of the app's services (keys such as "authgw", "deploygw", "loggw", "noticeUrl"), set in the app's
 * settings (AppConfig: stored values, else the main GMU config). Null when not set: the callers
 * then use the lightApiServer default.
 */
public class ServiceManager implements IHsServiceManager {

    private static final ServiceManager sInstance = new ServiceManager();

    public static ServiceManager getInstance() {
        return sInstance;
    }

    @Override
    public String getUrl(String key, Context context) {
        return AppConfig.getConfig(key);
    }
}
