package com.wellebex.gmubase.buryingPoint;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Collects analytics events: each one is recorded with its parameters in the app log.
 */
public class InformationCollection {

    private static final String TAG = "InformationCollection";

    private static InformationCollection mInstance;

    public static synchronized InformationCollection getInstance() {
        if (mInstance == null)
            mInstance = new InformationCollection();
        return mInstance;
    }

    public void sendEvent(String event, HashMap<String, String> params) {
        LogUtils.d(TAG, "event=" + event + ",params=" + new JSONObject(params));
    }
}
