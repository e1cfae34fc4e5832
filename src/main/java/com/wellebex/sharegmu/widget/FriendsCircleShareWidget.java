/*
 * Shares to the WeChat timeline as an image, a local file or a web page, using the WeChat SDK.
 * init stores the app key from JSON. share() checks the API, the installation and, for the image
 * type only, the bitmap; it then merges title and description and hands off to shareToWeiXin.
 * shareToWeiXin picks the media object by mType, wraps it in a request whose scene comes from
 * getScene, and reports a refused send or any thrown exception as a toast.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
 * 微信朋友圈分享控件
 */
public class FriendsCircleShareWidget extends AbstractShareWidget implements IShareWidget {

	private static final String TAG = FriendsCircleShareWidget.class.getSimpleName();

	private static final String APP_ID_KEY = "wechat_appKey";

	/**
	 * Passed to BitmapUtils.getZoomImage when building thumbData for image and web page messages.
	 */
	private static final int WX_CIRCLE_BYTE_ARR_MAX_SIZE = 31;

	/**
	 * 微信朋友圈控件的构造器
	 * @param widgetName 控件名称
	 */
	public FriendsCircleShareWidget(String widgetName) {
		this.mWidgetName = widgetName;
	}

	/**
	 * 微信朋友圈控件的构造器
	 * @param widgetName 控件名称
	 * @param icon 控件的资源图片id
	 */
	public FriendsCircleShareWidget(String widgetName, int icon) {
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
		if (this.getWXShareApi((Activity) mContext) == null) {
			MessageUtils.showToast(mContext, "分享异常");
		} else if (!this.isWXInstalled((Activity) mContext)) {
			MessageUtils.showToast(mContext, "请确认您手机上已安装微信");
		} else if ((mBitmap == null || mBitmap.isRecycled()) && mType.equals("image")) {
			MessageUtils.showToast(mContext, "获取分享截图失败");
		} else {
			// The description is folded into the title and an empty description is passed on, e.g.
			// title "A" and desc "B" become title "A\nB" with desc "".
			String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
			String desc = TextUtils.isEmpty(mDesc) ? "" : mDesc;
			if (!TextUtils.isEmpty(desc))
				title += "\n" + desc;
			this.shareToWeiXin((Activity) mContext, title, "", mUrl, mBitmap);
		}
	}

	protected void shareToWeiXin(Activity activity, String title, String desc, String url, Bitmap bitmap) {
		try {
			WXMediaMessage wxMediaMessage = null;
			if ("image".equals(mType)) {
				WXImageObject imgObj = new WXImageObject(bitmap);
				wxMediaMessage = new WXMediaMessage();
				wxMediaMessage.mediaObject = imgObj;
				wxMediaMessage.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(bitmap, WX_CIRCLE_BYTE_ARR_MAX_SIZE), false);
			} else if ("file".equals(mType)) {
				// An empty url leaves wxMediaMessage null, and an http url yields a message with
				// no media object; the request is still sent in both cases.
				if (!TextUtils.isEmpty(url)) {
					wxMediaMessage = new WXMediaMessage();
					if (!url.startsWith("http")) {
						WXFileObject fileObject = new WXFileObject(url);
						wxMediaMessage.mediaObject = fileObject;
						// The title is the last path segment, e.g. "/sdcard/docs/a.pdf" gives
						// "a.pdf"; a path with no slash keeps the whole string, because
						// lastIndexOf returns -1.
						wxMediaMessage.title = url.substring(url.lastIndexOf("/") + 1);
					}
				}
			} else {
				WXWebpageObject wxWebpageObject = new WXWebpageObject();
				wxWebpageObject.webpageUrl = url;
				wxMediaMessage = new WXMediaMessage(wxWebpageObject);
				// Caps the title at 511 characters and the description at 1023, e.g. a
				// 600-character title keeps its first 511.
				wxMediaMessage.title = title.length() >= 511 ? title.substring(0, 511) : title;
				wxMediaMessage.description = desc.length() >= 1023 ? desc.substring(0, 1023) : desc;
				wxMediaMessage.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(bitmap, WX_CIRCLE_BYTE_ARR_MAX_SIZE), false);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = wxMediaMessage;
			// The timeline scene; the chat widget (WeiXinShareWidget) sends to a chat instead.
			req.scene = getScene();
			// A false result from sendReq only shows a toast; nothing retries.
			boolean result = this.getWXShareApi(activity).sendReq(req);
			if (!result)
				MessageUtils.showToast(activity, "分享失败");
		} catch (Exception e) {
			MessageUtils.showToast(activity, "分享异常!");
			e.printStackTrace();
		}
	}

	/**
	 * Protected so a subclass can choose another scene while reusing shareToWeiXin unchanged.
	 */
	protected int getScene() {
		return SendMessageToWX.Req.WXSceneTimeline;
	}

	private boolean isWXInstalled(Activity activity) {
		return this.getWXShareApi(activity).isWXAppInstalled();
	}

	private IWXAPI getWXShareApi(Activity activity) {
		return WXAPIFactory.createWXAPI(activity, mAppKey);
	}

}
