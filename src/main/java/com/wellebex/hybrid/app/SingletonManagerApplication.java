package com.wellebex.hybrid.app;

import android.app.Application;

import com.wellebex.hybrid.manager.PageManager;

/**
 * Application base of hybrid apps: keeps the page stack informed of every activity.
 */
public class SingletonManagerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(PageManager.getInstance());
    }
}
