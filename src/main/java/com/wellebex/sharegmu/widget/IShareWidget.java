package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One target of the share sheet.
 */
public interface IShareWidget {

    /** Reads the target's app id from the "share" GMU config. */
    void init(Context context, JSONObject appIdValues);

    void share();

    String getName();

    int getIcon();

    void setParams(Context context, String title, String url, String desc, Bitmap bitmap);

    /** type: "webpage", "image" or "file". */
    void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type);
}
