// Stand-in for the Weex SDK (not served here): base of the modules JS reaches by name.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    /** The page instance that created the module. */
    public WXSDKInstance mWXSDKInstance;
}
