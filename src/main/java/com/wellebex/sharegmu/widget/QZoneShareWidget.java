/*
 * Shares a captured bitmap to QZone, either as a local image or as a link post with title, summary
 * and url. share() checks for a Tencent instance and a usable bitmap, then writes the bitmap to a
 * fixed external file. shareToQzone builds the parameter Bundle, and doShareToQzone hands it to
 * the SDK on the main thread. qZoneShareListener shows each SDK callback as a toast. There is no
 * file-type refusal, so any type other than "image" falls into the link branch.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QZone分享控件
 */
public class QZoneShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String TAG = QZoneShareWidget.class.getSimpleName();

    private static final String QZONE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shot_qzone_share.png";

    /**
     * Same key as the QQ widget, so both widgets read one app id from the JSON.
     */
    private static final String APP_ID_KEY = "qq_appId";

    /**
     * Becomes the req_type string for non-image shares.
     */
    private static final int QZONE_SHARE_TYPE = 1;

    /**
     * QZone控件的构造器
     *
     * @param widgetName 控件名称
     */
    public QZoneShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }

    /**
     * QZone控件的构造器
     *
     * @param widgetName 控件名称
     * @param icon       控件的资源图片id
     */
    public QZoneShareWidget(String widgetName, int icon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = icon;
    }

    /* (non-Javadoc)
     * @see com.wellebex.sharegmu.widget.IShareWidget#init(android.content.Context, org.json.JSONObject)
     */
    @Override
    public void init(Context context, JSONObject appIdValues) {
        try {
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
        if (this.getQQShareApi((Activity) mContext) == null) {
            MessageUtils.showToast(mContext, "分享异常");
        } else {
            // Link posts also require the bitmap, because their image list holds only the saved
            // file path.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                BitmapUtils.saveBitmapToFile(mBitmap, QZONE_IMAGE_PATH);
                QZoneShareWidget.this.shareToQzone((Activity) mContext, QZONE_SHARE_TYPE, mTitle, mDesc, mUrl, QZONE_IMAGE_PATH);
            } else
                MessageUtils.showToast(mContext, "获取分享截图失败");
        }
    }

    private void shareToQzone(Activity activity, int type, String title, String desc, String url, String imgUrlPath) {
        Bundle params = new Bundle();
        if ("image".equals(mType)) {
            // req_type is stored as a String here, e.g. "5" for a local image, whereas the QQ
            // widget stores it as an int.
            params.putString("req_type", String.valueOf(5));
            params.putString("imageLocalUrl", imgUrlPath);
        } else {
            params.putString("req_type", String.valueOf(type));
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", url);
            // The image list holds exactly one entry, the saved local file path.
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imgUrlPath);
            params.putStringArrayList("imageUrl", imageUrls);
        }
        doShareToQzone(activity, params);
    }

    private void doShareToQzone(final Activity activity, final Bundle params) {
        // Posting to the main handler defers the SDK call, so share() returns before QZone opens.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (QZoneShareWidget.this.getQQShareApi(activity) != null)
                    QZoneShareWidget.this.getQQShareApi(activity).shareToQzone(activity, params, qZoneShareListener);
            }
        });
    }

    private IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            MessageUtils.showToast(mContext, "分享取消");
        }

        @Override
        public void onComplete(Object response) {
            // On success the toast shows the raw response's text; onError shows the SDK's error
            // message.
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
