// Stand-in for the Weex SDK (not served here): a JS function handed to native code.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Answers once; the JS function is released afterwards. */
    void invoke(Object data);

    /** Answers and keeps the JS function for later answers. */
    void invokeAndKeepAlive(Object data);
}
