/*
 * Shares a captured bitmap to QQ, either as a local image or as a link card whose image is the
 * bitmap's saved file. share() refuses the file type, checks that a Tencent instance was created
 * and that the bitmap is usable, and saves the bitmap to a fixed external path. shareToQQ then
 * fills a parameter Bundle, and doShareToQQ posts the SDK call onto the main thread.
 * qqShareListener turns the SDK's cancel, complete and error callbacks into toasts. init must
 * store the app id first, since every helper creates the Tencent instance from mAppKey.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ分享控件
 */
public class QQShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String TAG = QQShareWidget.class.getSimpleName();

    private static final String QQ_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shot_qq_share.png";

    private static final String APP_ID_KEY = "qq_appId";

    /**
     * Used as the req_type for non-image shares.
     */
    private static final int QQ_SHARE_TYPE = 1;

    /**
     * QQ控件的构造器
     *
     * @param widgetName 控件名称
     */
    public QQShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }

    /**
     * QQ控件的构造器
     *
     * @param widgetName 控件名称
     * @param icon       控件的资源图片id
     */
    public QQShareWidget(String widgetName, int icon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = icon;
    }

    /* (non-Javadoc)
     * @see com.wellebex.sharegmu.widget.IShareWidget#init(android.content.Context, org.json.JSONObject)
     */
    @Override
    public void init(Context context, JSONObject appIdValues) {
        try {
            // Read from "qq_appId"; a missing key only prints the exception and leaves mAppKey
            // unchanged.
            mAppKey = appIdValues.getString(APP_ID_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.wellebex.sharegmu.widget.IShareWidget#share()
     */
    @Override
    public void share() {
        // mType must be set before share(); a file share is rejected in a dialog before any QQ
        // call.
        if (mType.equals("file")) {
            MessageUtils.showDialog(mContext, "不支持分享文件", null, "分享失败", "确定");
        } else if (this.getQQShareApi((Activity) mContext) == null) {
            MessageUtils.showToast(mContext, "分享异常");
        } else if (mBitmap == null || mBitmap.isRecycled()) {
            MessageUtils.showToast(mContext, "获取分享截图失败");
        } else {
            BitmapUtils.saveBitmapToFile(mBitmap, QQ_IMAGE_PATH);
            QQShareWidget.this.shareToQQ((Activity) mContext, QQ_SHARE_TYPE, mTitle, mDesc, mUrl, QQ_IMAGE_PATH);
        }
    }

    private void shareToQQ(Activity activity, int type, String title, String desc, String url, String imgUrlPath) {
        Bundle params = new Bundle();
        // Only the image type sends the local path as imageLocalUrl; other types send title,
        // summary, target url and the same path as imageUrl, with an empty appName.
        if ("image".equals(mType)) {
            params.putString("imageLocalUrl", imgUrlPath);
            params.putInt("req_type", 5);//本地图片需要设置该类型
            params.putInt("cflag", 2);//QQ分享有个显示样式，添加该参数，可以在分享的时候不显示
        } else {
            params.putInt("req_type", type);
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", url);
            params.putString("imageUrl", imgUrlPath);
            params.putString("appName", "");
            params.putInt("cflag", 2);//QQ分享有个显示样式，添加该参数，可以在分享的时候不显示
        }
        doShareToQQ(activity, params);
    }

    private void doShareToQQ(final Activity activity, final Bundle params) {
        // The share call is posted to the main handler and runs later, so share() returns before
        // QQ opens.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The null check and the share call each create a Tencent instance from mAppKey.
                if (QQShareWidget.this.getQQShareApi(activity) != null)
                    QQShareWidget.this.getQQShareApi(activity).shareToQQ(activity, params, qqShareListener);
            }
        });
    }

    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            MessageUtils.showToast(mContext, "分享取消");
        }

        @Override
        public void onComplete(Object response) {
            // On success the toast shows the raw response object's text.
            MessageUtils.showToast(mContext, response.toString());
        }

        @Override
        public void onError(UiError e) {
            MessageUtils.showToast(mContext, e.errorMessage);
        }
    };

    private Tencent getQQShareApi(Activity activity) {
        return Tencent.createInstance(mAppKey, activity);
    }

}
