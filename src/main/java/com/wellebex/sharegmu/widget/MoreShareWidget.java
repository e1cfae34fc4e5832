/*
 * Shares through the system ACTION_SEND intent, so any app that accepts it can receive the
 * content, and no app key is needed. For the image type the bitmap is written to a fixed external
 * file and attached as a FileProvider content uri; other types go out as plain text. Title,
 * description and url are joined into one text extra whenever any of them is set.
 */
package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.wellebex.sharegmu.utils.BitmapUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 更多分享控件
 */
public class MoreShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String TAG = MoreShareWidget.class.getSimpleName();

    private static final String MORE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shot_more_share.png";

    /**
     * 更多分享控件的构造器
     *
     * @param widgetName 控件名称
     */
    public MoreShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }

    /**
     * 更多分享控件的构造器
     *
     * @param widgetName 控件名称
     * @param icon       控件的资源图片id
     */
    public MoreShareWidget(String widgetName, int icon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = icon;
    }

    /* (non-Javadoc)
     * @see com.wellebex.sharegmu.widget.IShareWidget#init(android.content.Context, org.json.JSONObject)
     */
    @Override
    public void init(Context context, JSONObject appIdValues) {
    }

    /* (non-Javadoc)
     * @see com.wellebex.sharegmu.widget.IShareWidget#share()
     */
    @Override
    public void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if ("image".equals(mType)) {
            // Each image share overwrites the file at this fixed path, and the attached uri points
            // at that file.
            BitmapUtils.saveBitmapToFile(mBitmap, MORE_IMAGE_PATH);
            shareIntent.setType("image/*");
            // A content uri of the app's FileProvider, which the receiving app may read.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(MORE_IMAGE_PATH)));
            // Without this flag the receiving app could not open the content uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
        }
        // The extra is skipped only when all three are empty; otherwise empty parts become "",
        // e.g. title "T", no desc and url "u" give "T\n\nu".
        if (!(TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mDesc) && TextUtils.isEmpty(mUrl))) {
            String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
            String desc = TextUtils.isEmpty(mDesc) ? "" : mDesc;
            String url = TextUtils.isEmpty(mUrl) ? "" : mUrl;
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        }
        // The intent goes straight to startActivity without a chooser.
        mContext.startActivity(shareIntent);
    }

}
