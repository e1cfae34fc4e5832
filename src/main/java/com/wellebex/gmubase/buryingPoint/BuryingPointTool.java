package com.wellebex.gmubase.buryingPoint;

import android.content.Context;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * App burying points: each event is recorded with the page it came from and its parameters in
 * the app log.
 */
public class BuryingPointTool {

    private static final String TAG = "BuryingPointTool";

    private static BuryingPointTool mInstance;

    public static synchronized BuryingPointTool getInstance() {
        if (mInstance == null)
            mInstance = new BuryingPointTool();
        return mInstance;
    }

    public void appEventBuryingPoint(Context ctx, String event, HashMap<String, String> params) {
        LogUtils.d(TAG, "page=" + ctx.getClass().getName() + ",event=" + event + ",params=" + new JSONObject(params));
    }
}
