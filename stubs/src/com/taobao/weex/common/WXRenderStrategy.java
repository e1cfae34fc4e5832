// Stand-in for the Weex SDK (not served here): how a page is rendered.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    /** Rendered later on the main thread; the result comes through the render listener. */
    APPEND_ASYNC
}
