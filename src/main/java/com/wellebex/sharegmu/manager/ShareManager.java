/*
 * Keeps one process-wide share session: setShareParams stores title, url, description, bitmap and
 * type, rebuilds the list of channel widgets from the "share" module config, and initializes each
 * widget. showShareDialog then lists those widgets in an action sheet, and a tap dismisses the
 * sheet and passes the stored fields to the widget at that index before calling its share. Each
 * widget's list position is its dialog index, so the list must not change between showing the
 * dialog and a tap. Every setShareParams call overwrites the previous session's fields and list,
 * and showShareDialog does nothing until setShareParams has run.
 */
package com.wellebex.sharegmu.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.sharegmu.consts.WidgetNameConstants;
import com.wellebex.sharegmu.dialog.ActionSheetDialog;
import com.wellebex.sharegmu.utils.CheckClientUtil;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.wellebex.sharegmu.widget.CopyShareWidget;
import com.wellebex.sharegmu.widget.DingDingShareWidget;
import com.wellebex.sharegmu.widget.FriendsCircleShareWidget;
import com.wellebex.sharegmu.widget.IShareWidget;
import com.wellebex.sharegmu.widget.MoreShareWidget;
import com.wellebex.sharegmu.widget.QQShareWidget;
import com.wellebex.sharegmu.widget.SinaWeiboShareWidget;
import com.wellebex.sharegmu.widget.WeiXinShareWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
    public static final String SHARE_TYPE_FILE = "file";
    public static final String SHARE_TYPE_IMAGE = "image";
    public static final String SHARE_TYPE_WEBPAGE = "webpage";
    private static final String TAG = ShareManager.class.getSimpleName();
    private static ShareManager mInstance = null;
    private Bitmap mBitmap;
    private String mDesc;
    private ActionSheetDialog mShareSheetDialog;
    private String mTitle;
    /**
     * Defaults to "webpage", and setShareParams resets it to that whenever it is given a null or
     * empty type.
     */
    private String mType = "webpage";
    private String mUrl;
    private JSONObject mAppIdConfig = null;
    private Context mContext = null;
    private ArrayList<IShareWidget> mList = null;

    /**
     * Holds the list position captured when the dialog was built and turns a tap into a share
     * through that position.
     */
    private class OnSelectShareClickListener implements View.OnClickListener {
        private int index;

        public OnSelectShareClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            ShareManager.this.shareDialogDismiss();
            ShareManager.this.startShare(this.index);
        }
    }

    public static synchronized ShareManager getInstance() {
        synchronized (ShareManager.class) {
            if (mInstance == null) {
                mInstance = new ShareManager();
            }
            return mInstance;
        }
    }

    public void setShareParams(Context context, String title, String url, String desc, Bitmap bitmap) {
        setShareParams(context, title, url, desc, bitmap, "webpage");
    }

    public void setShareParams(Context context, String title, String url, String desc, Bitmap bitmap, String type) {
        this.mContext = context;
        this.mTitle = title;
        this.mUrl = url;
        this.mDesc = desc;
        this.mBitmap = bitmap;
        if (!TextUtils.isEmpty(type)) {
            this.mType = type;
        } else {
            this.mType = "webpage";
        }
        initShareDialog();
        initShareWidget();
    }

    /**
     * Rebuilds the widget list from scratch, so the dialog shows WeiXin, Moments, QQ, Weibo,
     * DingDing, Copy, then More, each only if its rule matches. A channel is listed only when its
     * app key or id is non-empty. If judgeAppIsInstalled is true, it is also listed only when its
     * client is installed. For example, a non-empty qq_appId with judgeAppIsInstalled true and no
     * QQ client adds no QQ entry. Any JSONException stops the build and keeps only the entries
     * added before it.
     */
    private void initShareDialog() {
        this.mList = new ArrayList<>();
        this.mAppIdConfig = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig();
        JSONObject paramValues = GmuManager.getInstance().parseGmuConfig("share", null, null).getInputParams();
        if (paramValues == null) {
            paramValues = new JSONObject();
        }
        try {
            if (this.mAppIdConfig.has("wechat_appKey") && this.mAppIdConfig.getString("wechat_appKey").length() > 0) {
                String sessionFlag = this.mAppIdConfig.has("shareWeixinSession") ? this.mAppIdConfig.getString("shareWeixinSession") : null;
                // The WeiXin session and Moments entries can each be switched off on their own,
                // but only by the exact string "false"; a missing flag leaves them on.
                if (sessionFlag == null || !sessionFlag.equals("false")) {
                    if (this.mAppIdConfig.has("judgeAppIsInstalled") && this.mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWxInstall(this.mContext)) {
                            this.mList.add(new WeiXinShareWidget("微信", WidgetNameConstants.WEIXIN_ICON));
                        }
                    } else {
                        this.mList.add(new WeiXinShareWidget("微信", WidgetNameConstants.WEIXIN_ICON));
                    }
                }
                String friendFlag = this.mAppIdConfig.has("shareWeixinFriend") ? this.mAppIdConfig.getString("shareWeixinFriend") : null;
                if (friendFlag == null || !friendFlag.equals("false")) {
                    if (this.mAppIdConfig.has("judgeAppIsInstalled") && this.mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWxInstall(this.mContext)) {
                            this.mList.add(new FriendsCircleShareWidget("朋友圈", WidgetNameConstants.FRIENDS_ICON));
                        }
                    } else {
                        this.mList.add(new FriendsCircleShareWidget("朋友圈", WidgetNameConstants.FRIENDS_ICON));
                    }
                }
            }
            if (this.mAppIdConfig.has("qq_appId") && this.mAppIdConfig.getString("qq_appId").length() > 0) {
                if (!this.mAppIdConfig.has("judgeAppIsInstalled") || !this.mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                    this.mList.add(new QQShareWidget("QQ", WidgetNameConstants.QQ_ICON));
                } else if (CheckClientUtil.isQQInstall(this.mContext)) {
                    this.mList.add(new QQShareWidget("QQ", WidgetNameConstants.QQ_ICON));
                }
            }
            if (this.mAppIdConfig.has("weibo_appKey") && this.mAppIdConfig.getString("weibo_appKey").length() > 0) {
                if (!this.mAppIdConfig.has("judgeAppIsInstalled") || !this.mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                    this.mList.add(new SinaWeiboShareWidget("微博", WidgetNameConstants.SINA_WEIBO_ICON));
                } else if (CheckClientUtil.isWeiboInstall(this.mContext)) {
                    this.mList.add(new SinaWeiboShareWidget("微博", WidgetNameConstants.SINA_WEIBO_ICON));
                }
            }
            if (this.mAppIdConfig.has("dingtalk_appKey") && this.mAppIdConfig.getString("dingtalk_appKey").length() > 0) {
                if (!this.mAppIdConfig.has("judgeAppIsInstalled") || !this.mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                    this.mList.add(new DingDingShareWidget("钉钉", WidgetNameConstants.DINGDING_ICON));
                } else if (CheckClientUtil.isDingdingInstall(this.mContext)) {
                    this.mList.add(new DingDingShareWidget("钉钉", WidgetNameConstants.DINGDING_ICON));
                }
            }
            if (this.mAppIdConfig.has("showCopyUrl") && this.mAppIdConfig.getBoolean("showCopyUrl")) {
                this.mList.add(new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON));
            }
            // More is shown unless disableSystemShare is true, and never for file shares.
            if ((!this.mAppIdConfig.has("disableSystemShare") || !this.mAppIdConfig.getBoolean("disableSystemShare")) && !this.mType.equals("file")) {
                this.mList.add(new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON));
            }
            // For webpage shares, an empty title, description or url is filled from the module's
            // input params. Values the caller did supply are always kept.
            if (this.mType.equals("webpage") && TextUtils.isEmpty(this.mTitle) && paramValues.has("title") && paramValues.getString("title").length() > 0) {
                this.mTitle = paramValues.getString("title");
            }
            if (this.mType.equals("webpage") && TextUtils.isEmpty(this.mDesc) && paramValues.has("content") && paramValues.getString("content").length() > 0) {
                this.mDesc = paramValues.getString("content");
            }
            if (this.mType.equals("webpage") && TextUtils.isEmpty(this.mUrl) && paramValues.has("url") && paramValues.getString("url").length() > 0) {
                this.mUrl = paramValues.getString("url");
            }
            if (TextUtils.isEmpty(this.mType) && paramValues.has("type") && paramValues.getString("type").length() > 0) {
                this.mType = paramValues.getString("type");
            }
            // With no usable bitmap, the "image" input param names a PNG under gmu/gmu_icon in the
            // app assets. A missing asset is only logged and leaves the bitmap as it was.
            if ((this.mBitmap == null || this.mBitmap.isRecycled()) && paramValues.has("image") && paramValues.getString("image").length() > 0) {
                try {
                    InputStream in = this.mContext.getAssets().open(String.format("gmu/gmu_icon/%s.png", paramValues.getString("image")));
                    this.mBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every listed widget the context and the config, so widgets read their keys from the
     * same config that decided whether they were listed.
     */
    private void initShareWidget() {
        if (this.mList != null) {
            Iterator<IShareWidget> it = this.mList.iterator();
            while (it.hasNext()) {
                it.next().init(this.mContext, this.mAppIdConfig);
            }
        }
    }

    /**
     * Inserts a widget just before a trailing More entry, or appends it otherwise. For example,
     * [WeiXin, More] plus X gives [WeiXin, X, More]. The widget is ignored if the list is null or
     * empty or already holds it. It is not passed to init, and the next setShareParams rebuilds
     * the list without it, so call this after setShareParams and before showShareDialog.
     */
    public void addShareWidget(IShareWidget widget) {
        boolean findMoreWidget = true;
        if (this.mList != null && this.mList.size() > 0 && !this.mList.contains(widget)) {
            // The last entry counts as More only if it is a MoreShareWidget and is also named
            // "更多".
            boolean isMoreWidget = this.mList.get(this.mList.size() - 1) instanceof MoreShareWidget;
            if (!"更多".equals(this.mList.get(this.mList.size() - 1).getName())) {
                findMoreWidget = false;
            }
            // Keep the "more" entry last in the list
            if (isMoreWidget && findMoreWidget) {
                IShareWidget moreWidget = this.mList.remove(this.mList.size() - 1);
                this.mList.add(widget);
                this.mList.add(moreWidget);
                return;
            }
            this.mList.add(widget);
        }
    }

    public void showShareDialog() {
        if (this.mList != null && this.mList.size() > 0) {
            this.mShareSheetDialog = new ActionSheetDialog(this.mContext);
            this.mShareSheetDialog.setTitle("分享到");
            Iterator<IShareWidget> it = this.mList.iterator();
            while (it.hasNext()) {
                IShareWidget widget = it.next();
                // Both the item position and the click listener use the widget's list index, and
                // startShare later reads the list at that same index.
                this.mShareSheetDialog.addActionItem(this.mShareSheetDialog.new ActionItem(widget.getName(), widget.getIcon(), this.mList.indexOf(widget), new OnSelectShareClickListener(this.mList.indexOf(widget))));
            }
            this.mShareSheetDialog.show();
        }
    }

    /**
     * An index at or beyond the list size shows a failure toast instead of sharing.
     */
    private void startShare(int index) {
        if (this.mList != null) {
            if (this.mList.size() <= index) {
                MessageUtils.showToast(this.mContext, "分享失败");
                return;
            }
            IShareWidget widget = this.mList.get(index);
            // A widget whose name matches the Weibo label gets the setParams overload without a
            // type; every other widget also receives mType.
            if (widget.getName() == "微博") {
                this.mList.get(index).setParams(this.mContext, this.mTitle, this.mUrl, this.mDesc, this.mBitmap);
            } else {
                this.mList.get(index).setParams(this.mContext, this.mTitle, this.mUrl, this.mDesc, this.mBitmap, this.mType);
            }
            this.mList.get(index).share();
        }
    }

    public void shareDialogDismiss() {
        if (this.mShareSheetDialog != null && this.mShareSheetDialog.isShowing()) {
            this.mShareSheetDialog.dismiss();
        }
    }
}
