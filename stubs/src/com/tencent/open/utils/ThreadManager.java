package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the QQ SDK (not served): a handler of the main thread. */
public class ThreadManager {

    private static Handler sMainHandler;

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
