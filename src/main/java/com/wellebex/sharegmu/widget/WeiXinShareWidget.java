/*
 * Sends to a WeChat chat instead of Moments by reusing the parent's sending and only changing the
 * scene. share() checks that WeChat is installed and that an image share has a usable bitmap, then
 * passes title and description, with nulls turned into empty strings.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.wellebex.sharegmu.utils.MessageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信好友分享控件: the Moments widget's message, sent to a chat, with title and description apart.
 */
public class WeiXinShareWidget extends FriendsCircleShareWidget {

    public WeiXinShareWidget(String widgetName, int icon) {
        super(widgetName, icon);
    }

    @Override
    public void share() {
        // A new IWXAPI is made with mAppKey each time just for the install check.
        if (!WXAPIFactory.createWXAPI(mContext, mAppKey).isWXAppInstalled()) {
            MessageUtils.showToast(mContext, "请确认您手机上已安装微信");
        } else if ((mBitmap == null || mBitmap.isRecycled()) && "image".equals(mType)) {
            // Only "image" shares need the bitmap; webpage shares go on without one.
            MessageUtils.showToast(mContext, "获取分享截图失败");
        } else {
            // mContext must be an Activity here, or the cast throws.
            shareToWeiXin((Activity) mContext, TextUtils.isEmpty(mTitle) ? "" : mTitle,
                    TextUtils.isEmpty(mDesc) ? "" : mDesc, mUrl, mBitmap);
        }
    }

    @Override
    protected int getScene() {
        // WXSceneSession is the WeChat SDK's scene for sending to a chat.
        return SendMessageToWX.Req.WXSceneSession;
    }
}
