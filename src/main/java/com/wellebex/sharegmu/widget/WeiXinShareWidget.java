package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信好友分享控件: like the Moments one, but to a chat, with title and description apart.
 */
public class WeiXinShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String APP_ID_KEY = "wechat_appKey";

    /** Limit (KB) of the thumbnail handed to getZoomImage. */
    private static final int WX_THUMB_MAX_SIZE = 31;

    public WeiXinShareWidget(String widgetName, int icon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = icon;
    }

    @Override
    public void init(Context context, JSONObject appIdValues) {
        try {
            mAppKey = appIdValues.getString(APP_ID_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share() {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, mAppKey);
        if (!api.isWXAppInstalled()) {
            MessageUtils.showToast(mContext, "请确认您手机上已安装微信");
        } else if ((mBitmap == null || mBitmap.isRecycled()) && "image".equals(mType)) {
            MessageUtils.showToast(mContext, "获取分享截图失败");
        } else {
            try {
                WXMediaMessage message = new WXMediaMessage();
                if ("image".equals(mType)) {
                    message.mediaObject = new WXImageObject(mBitmap);
                } else if ("file".equals(mType)) {
                    message.mediaObject = new WXFileObject(mUrl);
                    message.title = mUrl.substring(mUrl.lastIndexOf("/") + 1);
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = mUrl;
                    message.mediaObject = webpage;
                    message.title = cut(mTitle, 511);
                    message.description = cut(mDesc, 1023);
                }
                if (!"file".equals(mType)) {
                    message.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(mBitmap, WX_THUMB_MAX_SIZE), false);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                if (!api.sendReq(req)) {
                    MessageUtils.showToast(mContext, "分享失败");
                }
            } catch (Exception e) {
                MessageUtils.showToast(mContext, "分享异常!");
                e.printStackTrace();
            }
        }
    }

    private static String cut(String text, int max) {
        text = TextUtils.isEmpty(text) ? "" : text;
        return text.length() > max ? text.substring(0, max) : text;
    }
}
