/*
 * Shares to the Weibo app with a plain ACTION_SEND intent aimed at its package. share() checks the
 * app is installed, joins title, description and url into the text, and when a live bitmap is
 * present writes it to a PNG file and attaches it through a FileProvider uri, switching the type
 * to image.
 */
package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.CheckClientUtil;
import com.wellebex.sharegmu.utils.MessageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博分享控件: the text (title, description, url) and the image go to the Weibo app as ACTION_SEND.
 */
public class SinaWeiboShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String APP_ID_KEY = "weibo_appKey";

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static final String WEIBO_IMAGE_NAME = "shot_weibo_share.png";

    public SinaWeiboShareWidget(String widgetName, int icon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = icon;
    }

    @Override
    public void init(Context context, JSONObject appIdValues) {
        try {
            // getString throws when the key is absent; the exception is caught and mAppKey keeps
            // its earlier value. share() does not read it.
            mAppKey = appIdValues.getString(APP_ID_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share() {
        if (!CheckClientUtil.isWeiboInstall(mContext)) {
            MessageUtils.showToast(mContext, "请确认您手机上已安装微博");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
        StringBuilder text = new StringBuilder();
        // Joins the non-empty parts with newlines; for example title "A", empty description and
        // url "u" give "A\nu".
        for (String part : new String[] {mTitle, mDesc, mUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // A recycled bitmap can't be compressed, so it falls back to text only.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // A fixed file name in the external storage root, so each share overwrites the last
            // image.
            File image = new File(Environment.getExternalStorageDirectory(), WEIBO_IMAGE_NAME);
            BitmapUtils.saveBitmapToFile(mBitmap, image.getAbsolutePath());
            intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".provider" and must match the provider the
            // app declares; the read-grant flag lets Weibo open the file.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", image));
        } else {
            intent.setType("text/plain");
        }
        mContext.startActivity(intent);
    }
}
