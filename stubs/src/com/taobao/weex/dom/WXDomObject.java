// Stand-in for the Weex SDK (not served here): the node a component is built from.
package com.taobao.weex.dom;

import java.util.ArrayList;
import java.util.List;

public class WXDomObject {

    private final String mRef;
    private final List<String> mEvents;

    /** events: the event names JS bound on the node. */
    public WXDomObject(String ref, List<String> events) {
        mRef = ref;
        mEvents = events != null ? events : new ArrayList<String>();
    }

    public String getRef() {
        return mRef;
    }

    public List<String> getEvents() {
        return mEvents;
    }
}
