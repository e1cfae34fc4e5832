/*
 * Shares a captured bitmap to DingTalk, either as an image or as a web page card that uses the
 * bitmap as its thumbnail. init reads the app key from a JSON object. share() must run after the
 * inherited context, type, bitmap, title, url and description are set. share() walks a chain of
 * checks, writes the bitmap to a fixed external-storage file, and then sendWebPageMessage builds
 * the request from that file path. Each helper asks the DingTalk factory for a share API again,
 * using the stored key.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钉钉分享控件
 */
public class DingDingShareWidget extends AbstractShareWidget implements IShareWidget {

	private static final String TAG = DingDingShareWidget.class.getSimpleName();

	private static final String APP_ID_KEY = "dingtalk_appKey";

	/**
	 * Every share reuses this one fixed path, so each share overwrites the previous image file.
	 */
	private static final String DD_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shot_dd_share.png";

	/**
	 * 钉钉控件的构造器
	 * @param widgetName 控件名称
	 */
	public DingDingShareWidget(String widgetName) {
		this.mWidgetName = widgetName;
	}

	/**
	 * 钉钉控件的构造器
	 * @param widgetName 控件名称
	 * @param icon 控件的资源图片id
	 */
	public DingDingShareWidget(String widgetName, int icon) {
		this.mWidgetName = widgetName;
		this.mWidgetIcon = icon;
	}

	/* (non-Javadoc)
	 * @see com.wellebex.sharegmu.widget.IShareWidget#init(android.content.Context, org.json.JSONObject)
	 */
	@Override
	public void init(Context context, JSONObject appIdValues) {
		try {
			// A missing key is only printed, so mAppKey keeps whatever value it had; a null
			// appIdValues is not caught.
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
		// mType is dereferenced directly, so it must be set before share() runs; the file type is
		// refused before any DingTalk check.
		if (mType.equals("file")) {
			MessageUtils.showDialog(mContext, "不支持分享文件", null, "分享失败", "确定");
		} else if (this.getDDShareApi((Activity) mContext) == null) {
			MessageUtils.showToast(mContext, "分享异常");
		} else if (!this.isDDInstalled((Activity) mContext)) {
			MessageUtils.showToast(mContext, "请确认您手机上已安装钉钉");
		} else if (!this.isDDSupport((Activity) mContext)) {
			MessageUtils.showToast(mContext, "钉钉版本低于2.7，请升级到最新版本");
		} else {
			// Both image and web page shares need the bitmap, since it becomes either the image
			// itself or the card's thumbnail.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				BitmapUtils.saveBitmapToFile(mBitmap, DD_IMAGE_PATH);
				this.sendWebPageMessage((Activity) mContext, mTitle, mUrl, mDesc, DD_IMAGE_PATH);
			} else
				MessageUtils.showToast(mContext, "获取分享截图失败");
		}
	}

	private void sendWebPageMessage(Activity activity, String title, String url, String desc, String imgUrlPath) {
		DDWebpageMessage webPageObject = new DDWebpageMessage();
		webPageObject.mUrl = url;

		DDMediaMessage webMessage = new DDMediaMessage();
		// For "image" only the local file path is sent; every other type becomes a web page card
		// with title, description, url and the saved file as thumbnail.
		if ("image".equals(mType)) {
			DDImageMessage imagePageObject = new DDImageMessage();
			imagePageObject.mImageUrl = imgUrlPath;
			webMessage.mMediaObject = imagePageObject;
		} else {
			webMessage.mMediaObject = webPageObject;
			webMessage.mTitle = title;
			webMessage.mContent = desc;
			webMessage.mThumbUrl = imgUrlPath;
		}

		SendMessageToDD.Req webReq = new SendMessageToDD.Req();
		webReq.mMediaMessage = webMessage;
		this.getDDShareApi(activity).sendReq(webReq);
	}

	private boolean isDDSupport(Activity activity) {
		return this.getDDShareApi(activity).isDDSupportAPI();
	}

	private boolean isDDInstalled(Activity activity) {
		return this.getDDShareApi(activity).isDDAppInstalled();
	}

	private IDDShareApi getDDShareApi(Activity activity) {
		// Each call goes to the factory again, so the three checks in share() and the final send
		// each obtain their own API object.
		return DDShareApiFactory.createDDShareApi(activity, mAppKey, true);
	}

}
