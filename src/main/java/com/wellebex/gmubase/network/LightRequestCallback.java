package com.wellebex.gmubase.network;

import org.json.JSONObject;

/** The answer of a LightRequestHelper request, on the main thread. */
public interface LightRequestCallback {

    void onResult(JSONObject result);
}
