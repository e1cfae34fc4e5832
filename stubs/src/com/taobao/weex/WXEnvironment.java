// Stand-in for the Weex SDK (not served here): the engine's debug settings.
package com.taobao.weex;

public class WXEnvironment {

    /** Devtool proxy that a reloaded JS framework connects to. */
    public static String sRemoteDebugProxyUrl = "";

    public static boolean sDebugServerConnectable;
}
