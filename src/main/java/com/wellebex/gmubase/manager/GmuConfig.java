package com.wellebex.gmubase.manager;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration of one GMU page: the GMU's config file (assets gmu/gmu_config/NAME.json),
 * overlaid by the page's entry in "pages" when a page id is given, and the page's input params.
 */
public class GmuConfig implements Parcelable {

    private final String mName;
    private final String mPageId;
    private final JSONObject mJson;

    public GmuConfig(String name, String pageId, JSONObject json) {
        mName = name;
        mPageId = pageId;
        mJson = json != null ? json : new JSONObject();
    }

    public String getName() {
        return mName;
    }

    public String getPageId() {
        return mPageId;
    }

    public JSONObject getConfig() {
        return mJson.optJSONObject("config");
    }

    public JSONObject getInputParams() {
        JSONObject params = mJson.optJSONObject("inputParams");
        if (params == null) {
            params = new JSONObject();
            setValue("inputParams", params);
        }
        return params;
    }

    public JSONObject getStyle() {
        return mJson.optJSONObject("style");
    }

    /** The navigation bar section; pages that set their own write it as "navigationbar". */
    public JSONObject getNavigationBar() {
        JSONObject bar = mJson.optJSONObject("navigationBar");
        return bar != null ? bar : mJson.optJSONObject("navigationbar");
    }

    public JSONObject getMainHomepage() {
        return mJson.optJSONObject("homepage");
    }

    public JSONArray getMainMenus() {
        return mJson.optJSONArray("menus");
    }

    /** The style colour "#rrggbb" under key, or Integer.MIN_VALUE when it is not configured. */
    public int getStyleColor(String key) {
        return parseColor(getStyle(), key, Integer.MIN_VALUE);
    }

    public int getStyleColor(String key, int defColor) {
        return parseColor(getStyle(), key, defColor);
    }

    public int getStyleColor(String section, String key) {
        JSONObject style = getStyle();
        return parseColor(style == null ? null : style.optJSONObject(section), key, Integer.MIN_VALUE);
    }

    private static int parseColor(JSONObject obj, String key, int defColor) {
        String color = obj == null ? null : obj.optString(key, null);
        if (TextUtils.isEmpty(color)) {
            return defColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defColor;
        }
    }

    public void setValue(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sets key inside the object section, creating the section; a null value removes the key. */
    public void setStringValue(String section, String key, Object value) {
        JSONObject obj = mJson.optJSONObject(section);
        if (obj == null) {
            obj = new JSONObject();
            setValue(section, obj);
        }
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sets key in the navigation bar section, made as "navigationbar" when there is none. */
    public void saveNavigationBarValue(String key, Object value) {
        JSONObject bar = getNavigationBar();
        if (bar == null) {
            bar = new JSONObject();
            setValue("navigationbar", bar);
        }
        try {
            bar.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Removes key from the navigation bar section when it holds value, or any value when null. */
    public void removeNavigationBarValue(String key, Object value) {
        JSONObject bar = getNavigationBar();
        if (bar != null && (value == null || value.equals(bar.opt(key)))) {
            bar.remove(key);
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPageId);
        dest.writeString(mJson.toString());
    }

    public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {
        @Override
        public GmuConfig createFromParcel(Parcel in) {
            String name = in.readString();
            String pageId = in.readString();
            try {
                return new GmuConfig(name, pageId, new JSONObject(in.readString()));
            } catch (JSONException e) {
                return new GmuConfig(name, pageId, null);
            }
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };
}
