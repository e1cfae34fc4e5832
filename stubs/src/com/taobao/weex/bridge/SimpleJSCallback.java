// Stand-in for the Weex SDK (not served here): the JS side of a callback; keeps what it was answered.
package com.taobao.weex.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleJSCallback implements JSCallback {

    private final List<Object> mResults = new CopyOnWriteArrayList<>();
    private boolean mReleased;

    @Override
    public synchronized void invoke(Object data) {
        invokeAndKeepAlive(data);
        mReleased = true;
    }

    @Override
    public synchronized void invokeAndKeepAlive(Object data) {
        if (!mReleased) {
            mResults.add(data);
        }
    }

    /** The answers JS received, in order. */
    public List<Object> getResults() {
        return mResults;
    }
}
