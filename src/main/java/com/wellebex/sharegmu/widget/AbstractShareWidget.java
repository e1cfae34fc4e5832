package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What every share target holds: its name and icon, its app key and the content to share.
 */
public abstract class AbstractShareWidget implements IShareWidget {

    protected String mWidgetName;
    protected int mWidgetIcon;
    protected String mAppKey;
    protected Context mContext;
    protected String mTitle;
    protected String mUrl;
    protected String mDesc;
    protected String mType = "webpage";
    protected Bitmap mBitmap;

    /** The name given to the constructor itself (ShareManager compares it with ==). */
    @Override
    public String getName() {
        return mWidgetName;
    }

    @Override
    public int getIcon() {
        return mWidgetIcon;
    }

    /** Leaves the type as it is ("webpage" unless set before). */
    @Override
    public void setParams(Context context, String title, String url, String desc, Bitmap bitmap) {
        mContext = context;
        mTitle = title;
        mUrl = url;
        mDesc = desc;
        mBitmap = bitmap;
    }

    @Override
    public void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type) {
        setParams(context, title, url, desc, bitmap);
        mType = type;
    }
}
