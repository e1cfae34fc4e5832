// Stand-in for the Weex SDK (not served here): the engine's log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
