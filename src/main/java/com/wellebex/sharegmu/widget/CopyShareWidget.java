/*
 * Implements the copy-link target: share() puts mUrl on the clipboard as plain text labelled with
 * mTitle and confirms with a toast. setParams must run before share(), since it sets mContext.
 */
package com.wellebex.sharegmu.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.wellebex.sharegmu.R;
import com.wellebex.sharegmu.utils.MessageUtils;

import org.json.JSONObject;

/**
 * 复制链接控件: copies the share url to the clipboard.
 */
public class CopyShareWidget extends AbstractShareWidget implements IShareWidget {

    public CopyShareWidget(String widgetName, int icon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = icon;
    }

    /** No app key: copying needs no other app. */
    @Override
    public void init(Context context, JSONObject appIdValues) {
    }

    @Override
    public void share() {
        // mContext is null until setParams, so share() before it throws.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The title becomes the clip's label; only the url is the pasted text.
        clipboard.setPrimaryClip(ClipData.newPlainText(mTitle, mUrl));
        MessageUtils.showToast(mContext, mContext.getString(R.string.copied));
    }
}
