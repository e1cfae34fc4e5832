/*
 * Exposes to Weex JavaScript a set of calls that change the native navigation header of the
 * current hybrid page: main and second title, flag labels, left and right buttons, background
 * colour, search box, visibility, alpha and the status bar. Many calls parse their arguments, save
 * each value into the current page's config with save2GmuConfig, and post the view change to the
 * main looper so it happens on the UI thread. Results go back either through the Weex JSCallback
 * or through mPluginCallback, depending on the method. Flag colours, the density and one shared
 * border drawable are kept in fields between setBizFlags and transFlag. The JS callback of
 * removeButton is likewise kept in a field between its two overloads.
 */
package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadModule extends WXModule {

    private String TAG = "HeadModule";
    /**
     * Receives results for the methods that take org.json parameters and is set through
     * setPluginCallback. setBackgroundColor, the JSONObject setTitle and the failure paths of
     * setSearchView, setNavigationBarStyle and setAlpha call it without a null check, so those
     * expect it to have been set first.
     */
    private IPluginCallback mPluginCallback = null;
    /**
     * Set by the JS-facing removeButton(String, JSCallback) and read by removeButton(JSONObject).
     * It keeps the most recent JS callback, so a later direct call of the JSONObject overload also
     * reports to it.
     */
    private JSCallback removeButtonCallback = null;

    /**
     * Integer.MIN_VALUE marks "no colour chosen" for these three fields; transFlag tests each one
     * against it to pick the label background and text colour.
     */
    private int mBizFlagBorderColor = Integer.MIN_VALUE;
    private int mBizFlagBgColor = Integer.MIN_VALUE;
    private int mBizFlagTextColor = Integer.MIN_VALUE;
    /**
     * Screen density, written by setBizFlags before any label is built and read by transFlag for
     * the corner radius and left margin. It stays 0 until setBizFlags reaches a BaseActivity.
     */
    float dp;
    /**
     * One drawable shared by every flag label, built lazily by the first transFlag branch that
     * needs it. Its stroke and fill are fixed at that moment, so later labels reuse that look
     * whichever branch they take.
     */
    private GradientDrawable mBizFlagBorder;

    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * Parses the JSON string with fastjson and only forwards "title" to the BaseActivity hosting
     * the Weex instance; unlike setTitle, nothing is saved to the page config and the callback is
     * not invoked.
     */
    @JSMethod(uiThread = true)
    public void setHead(String param, JSCallback callback) {
        com.alibaba.fastjson.JSONObject headParam = JSON.parseObject(param);
        if (headParam.containsKey("title")) {
            // The Weex instance context is cast straight to Activity, so a context of any other
            // kind throws ClassCastException here.
            Activity activity = (Activity) mWXSDKInstance.getContext();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setTitle(headParam.getString("title"));
            }
        }
    }

    /**
     * Handles "title" and a nested "subTitleData" object independently, so either can be sent
     * alone. Each value is saved to the current page's config through saveHeadInfo before it is
     * shown, and the saved value stays even when the context is not a BaseActivity.
     */
    @JSMethod(uiThread = true)
    public void setTitle(String param, JSCallback callback) {
        com.alibaba.fastjson.JSONObject headParam = JSON.parseObject(param);
        if (headParam.containsKey("title")) {
            //主标题
            String finalTitle = headParam.getString("title");
            saveHeadInfo("title", finalTitle);
            Activity activity = (Activity) mWXSDKInstance.getContext();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setTitle(headParam.getString("title"));
            }
        }

        // Inside subTitleData, "title" becomes the second title line and "icons" becomes the flag
        // labels beside it, e.g. {"title":"Fund","icons":["A","B"]}.
        if (headParam.containsKey("subTitleData")) {
            com.alibaba.fastjson.JSONObject subObj = headParam.getJSONObject("subTitleData");
            Activity activity = (Activity) mWXSDKInstance.getContext();
            if (subObj.containsKey("title")) {
                //副标题
                saveHeadInfo("subtitle", subObj.getString("title"));
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).getHeader().setSecondTitle(subObj.getString("title"));
                }
            }

            if (subObj.containsKey("icons")) {
                //businessFlag
                JSONArray icons = subObj.getJSONArray("icons");
                // The raw fastjson array is saved under "icon" before setBizFlags draws it with
                // the default grey colours.
                saveHeadInfo("icon", icons);
                setBizFlags(icons);
            }
        }
    }

    /**
     * Navigates back through the hybrid page manager first, then reports
     * NavigatorModule.MSG_SUCCESS if a callback was given; param is not read.
     */
    @JSMethod
    public void back(String param, JSCallback callback) {
        HybridCore.getInstance().getPageManager().back();
        if (callback != null) {
            callback.invoke(NavigatorModule.MSG_SUCCESS);
        }
    }


    /**
     * 设置左item信息
     */
    @JSMethod(uiThread = false)
    public void setLeftItem(String json, JSCallback callback) {
        // Runs off the UI thread (uiThread = false), so the icon loading in addButton also happens
        // off it. The JS callback object itself is stored in the org.json object under
        // "JSNCallback" so addButton can get it back, and "position" forces a left button. Nothing
        // happens unless the current page is a CommonJsNativeFragment, and malformed JSON is only
        // printed.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null && PageManager.getInstance().getCurrentPage() instanceof CommonJsNativeFragment) {
                jsonObject.put("position", "left");
                jsonObject.put("JSNCallback", callback);
                addButton(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置右item信息
     */
    @JSMethod(uiThread = false)
    public void setRightItem(String json, JSCallback callback) {
        // Same as setLeftItem except that "position" is "right"; addButton also treats a missing
        // position as right.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null && PageManager.getInstance().getCurrentPage() instanceof CommonJsNativeFragment) {
                jsonObject.put("position", "right");
                jsonObject.put("JSNCallback", callback);
                addButton(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses opaque grey 0xff999999 for both the even and the odd colour, so even and odd labels
     * look alike.
     */
    public void setBizFlags(JSONArray params) {
        setBizFlags(params, 0xff999999, 0xff999999);
    }

    /**
     * Rebuilds the flag labels in the second-title container of the BaseActivity header. color is
     * used for even indexes and color2 for odd ones, and Integer.MIN_VALUE as either one means no
     * background colour for those labels.
     */
    public void setBizFlags(JSONArray params, int color, int color2) {

        Activity activity = (Activity) mWXSDKInstance.getContext();
        if (activity instanceof BaseActivity) {
            dp = activity.getResources().getDisplayMetrics().density;
            LinearLayout flagContainer = ((BaseActivity) activity).getHeader().getTitleView().getSecondTitleViewContainer();
            // Removes children from the front until one is left, so the container's last child
            // survives every rebuild while the earlier flags are dropped.
            while (flagContainer.getChildCount() > 1) {
                flagContainer.removeViewAt(0);
            }

            // A null or empty array still clears the old flags but returns before the container is
            // made visible.
            if (params == null || params.size() == 0) {
                return;
            }
            // Each label is inserted at index 0, so the order is reversed: ["A","B"] gives
            // children [B, A, kept child], with A on color and B on color2. Empty strings yield
            // null and are skipped, but they still use up an index in the colour alternation.
            for (int i = 0; i < params.size(); i++) {
                int bgcolor = i % 2 == 0 ? color : color2;
                TextView textView = transFlag(params.getString(i), bgcolor);
                if (textView != null) {
                    flagContainer.addView(textView, 0);
                }

            }

            //添加完视图之后开始显示容器view
            flagContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one 12dip label for a non-empty string, or returns null for null or empty text. The
     * background depends on which colours are set: bgcolor and mBizFlagBorderColor together give
     * the shared bordered drawable, bgcolor alone gives a plain fill, the border colour alone
     * gives a 1 px outline, and neither gives a 1 px white outline.
     */
    private TextView transFlag(String text, int bgcolor) {
        TextView textView = null;
        if (!TextUtils.isEmpty(text)) {
            textView = new TextView(mWXSDKInstance.getContext());
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            if (bgcolor != Integer.MIN_VALUE && mBizFlagBorderColor != Integer.MIN_VALUE) {
                // Clears any earlier background resource before the shared drawable is applied.
                textView.setBackgroundResource(0);
                if (mBizFlagBorder == null) {
                    mBizFlagBorder = new GradientDrawable();
                    // Stroke width is in pixels. The corner radius here is 1 dp, e.g. 3 px at
                    // density 3.0, while the later branches use a fixed 2 px radius.
                    mBizFlagBorder.setStroke(2, mBizFlagBorderColor);
                    mBizFlagBorder.setColor(mBizFlagBgColor);
                    mBizFlagBorder.setCornerRadius(1.0f * dp);
                }
                textView.setBackgroundDrawable(mBizFlagBorder);
            } else if (bgcolor != Integer.MIN_VALUE && mBizFlagBorderColor == Integer.MIN_VALUE) {
                textView.setBackgroundResource(0);
                textView.setBackgroundColor(bgcolor);
            } else if (mBizFlagBorderColor != Integer.MIN_VALUE) {
                if (mBizFlagBorder == null) {
                    mBizFlagBorder = new GradientDrawable();
                    mBizFlagBorder.setStroke(1, mBizFlagBorderColor);
                    mBizFlagBorder.setCornerRadius(2.0f);
                }
                textView.setBackgroundDrawable(mBizFlagBorder);
            } else {
                if (mBizFlagBorder == null) {
                    mBizFlagBorder = new GradientDrawable();
                    mBizFlagBorder.setStroke(1, ColorUtils.getColor("#FFFFFFFF"));
                    mBizFlagBorder.setCornerRadius(2.0f);
                }
                textView.setBackgroundDrawable(mBizFlagBorder);
            }
            textView.setIncludeFontPadding(false);
            textView.setPadding(1, 0, 1, 0);
            // Text is white unless mBizFlagTextColor holds something other than the
            // Integer.MIN_VALUE sentinel.
            if (mBizFlagTextColor == Integer.MIN_VALUE) {
                textView.setTextColor(0xffffffff);
            } else {
                textView.setTextColor(mBizFlagTextColor);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 2 dp left margin spaces neighbouring labels, e.g. (int)(2 * 2.75) = 5 px at
            // density 2.75.
            layoutParams.setMargins((int) (2 * dp), 0, 0, 0);
            textView.setLayoutParams(layoutParams);
        }

        return textView;
    }

    /**
     * Writes one header value into the current page's config. A fragment page is tried before an
     * activity page, and any other page type gets nothing saved.
     */
    private void saveHeadInfo(String key, Object value) {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
            ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig(key, value);
        } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
            ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig(key, value);
        }
    }


    /**
     * @param params hidden 为 true 时隐藏系统状态栏，为 false 时显示系统状态栏
     */
    public void setSystemStatusBar(JSONObject params) {
        // Acts on CommonJsNativeFragment pages only and reports no success. On such a page, a
        // missing or non-boolean "hidden" or a null params makes the call throw, and the error is
        // reported with code 10000.
        try {
            // The page is captured before posting, so the window change reaches that page's
            // activity even if another page is current by the time the runnable runs.
            final Object page = PageManager.getInstance().getCurrentPage();
            if (page instanceof CommonJsNativeFragment) {
                boolean hidden = params.getBoolean("hidden");
                if (hidden) {
                    // Hiding sets FLAG_FULLSCREEN on the window and switches the fragment into
                    // immersive mode; showing clears the flag and leaves immersive mode.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                public void run() {
                                    PageBaseFragment fragment = (PageBaseFragment) page;
                                    fragment.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    fragment.setImmersiveMode(true);
                                }
                            });
                } else {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {

                                public void run() {
                                    PageBaseFragment fragment = (PageBaseFragment) page;
                                    fragment.getActivity().getWindow().clearFlags(
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    fragment.setImmersiveMode(false);
                                }
                            });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10000", ex.getMessage());
            }
        }
    }

    /**
     * Reads a button description and hands it to the current CommonJsNativeFragment as a left or
     * right button. Parsing runs on the calling thread, including any network or file load of the
     * icon, and only the config save and view work are posted to the main looper. Success goes to
     * mPluginCallback before any field is read, so a later exception sends a 10004 failure after
     * that success.
     */
    public void addButton(final JSONObject params) {
        try {
            String title = "";//标题
            String tag = "";//用户自定义标记
            JSONObject badges = null;
            Bitmap iconBitmap = null;

            String iconBase64 = null;
            String actionString = null;
            boolean isRight = true;
            JSCallback callback = null;
            if (params != null) {
                if (null != mPluginCallback)
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                // "title" and "tag" default to empty strings and "badges" to null when absent. A
                // "badges" value that is not an object throws and ends in the 10004 path.
                if (params.has("title"))
                    title = params.getString("title");
                if (params.has("tag")) {
                    tag = params.getString("tag");
                }
                if (params.has("badges")) {
                    badges = params.getJSONObject("badges");
                }
                if (params.has("icon")) {
                    String iconURI = params.getString("icon");
                    if (iconURI.startsWith("http:") || iconURI.startsWith("https://")) {
                        iconBitmap = ImageTool.getImageFromUrl(iconURI);
                        iconBase64 = "base64://" + ImageTool.bitmapToBase64(iconBitmap);
                    } else if (iconURI.startsWith("base64://")) {
                        iconBase64 = iconURI;
                        iconBitmap = ImageTool.base64ToBitmap(iconURI.substring("base64://".length()));
                    } else {
                        iconBitmap = ImageTool.getImageFromGmuIconFolder(PageManager.getInstance().getCurrentActivity(), iconURI);
                        iconBase64 = "base64://" + ImageTool.bitmapToBase64(iconBitmap);
                    }
                }
                // These two keys are put in by setLeftItem and setRightItem. Without "position",
                // or with any value other than "left" in any letter case, the button goes on the
                // right.
                if (params.has("JSNCallback"))
                    callback = (JSCallback) params.get("JSNCallback");
                if (params.has("position")) {
                    String type = params.getString("position");
                    if ("left".equalsIgnoreCase(type))
                        isRight = false;
                }
                // actionString is never assigned in this method, so the "action" passed on and
                // saved is always null. putOpt skips null values, so the saved item has no
                // "action" key.
                final String finalActionString = actionString;
                final Bitmap finalBitmap = iconBitmap;
                final String finalIconBase64 = iconBase64;
                final String finalTitle = title;
                final boolean finalIsRight = isRight;
                final String finalTag = tag;
                final JSCallback jsCallback = callback;
                final JSONObject finalJson = badges;
                // The runnable checks the current page again because it may have changed since the
                // call. It saves the item under "right_item" or "left_item" first and then adds
                // the button; putOpt drops a null icon, so an item without an icon holds only
                // "title".
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            public void run() {
                                if (PageManager.getInstance().getCurrentPage() instanceof CommonJsNativeFragment) {
                                    JSONObject param = new JSONObject();
                                    try {
                                        param.putOpt("icon", finalIconBase64);
                                        param.putOpt("title", finalTitle);
                                        param.putOpt("action", finalActionString);
                                        if (finalIsRight) {
                                            ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).save2GmuConfig("right_item", param);
                                        } else {
                                            ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).save2GmuConfig("left_item", param);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (finalIsRight) {
                                        ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).addRightButton(finalJson, finalTag, finalTitle, finalBitmap, finalActionString, jsCallback);
                                    } else {
                                        ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).addLeftButton(finalJson, finalTag, finalTitle, finalBitmap, finalActionString, jsCallback);
                                    }
                                }
                            }
                        });
            } else {
                // A null params is answered with code 10001.
                if (null != mPluginCallback) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from parsing or icon loading, including one thrown after the early
            // success, is answered with code 10004 and its message.
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }


    /**
     * Reports success to both mPluginCallback and removeButtonCallback before the button is
     * removed, so the reply does not depend on a button being present. The JS callback receives
     * {"data":{"result":"success"}}, converted through its string form into a fastjson object.
     */
    public void removeButton(final JSONObject params) {
        JSONObject resultObject;
        try {
            resultObject = new JSONObject();
            resultObject.put("result", "success");
            if (null != mPluginCallback)
                mPluginCallback.sendSuccessInfoJavascript(resultObject);
            if (removeButtonCallback != null) {
                JSONObject JSNObject = new JSONObject();
                JSNObject.put("data", resultObject);
                removeButtonCallback.invoke(JSON.parseObject(JSNObject.toString()));
            }
            final boolean isRight;
            // A null params or a missing "position" removes the right button; only "left" in any
            // letter case selects the left one.
            if (params == null || !params.has("position")) {
                isRight = true;
            } else {
                isRight = !"left".equalsIgnoreCase(params.getString("position"));
            }

            // On the main looper, the saved config entry is cleared before the button view is
            // removed. Nothing happens if the current page is no longer a CommonJsNativeFragment.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        public void run() {
                            if (PageManager.getInstance().getCurrentPage() instanceof CommonJsNativeFragment) {
                                if (isRight) {
                                    ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).save2RemoveGmuConfig("right_item", null);
                                    ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).removeRightButton();
                                } else {
                                    ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).save2RemoveGmuConfig("left_item", null);
                                    ((CommonJsNativeFragment) PageManager.getInstance().getCurrentPage()).removeLeftButton();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            // The failure goes to mPluginCallback with code 10004 and to the JS callback as
            // {"info":{"errormessage":..., "errorcode":"10000"}}.
            if (removeButtonCallback != null) {
                JSONObject errorJSON;
                try {
                    errorJSON = new JSONObject();
                    JSONObject info = new JSONObject();
                    info.put("errormessage", e.getMessage());
                    info.put("errorcode", "10000");
                    errorJSON.put("info", info);
                    removeButtonCallback.invoke(com.alibaba.fastjson.JSONObject
                            .parseObject(errorJSON.toString()));
                } catch (JSONException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }


    /**
     * Stores callback for removeButton(JSONObject), then parses the string. Null or malformed JSON
     * leaves params null, which removes the right button, while {"position":"left"} removes the
     * left one.
     */
    @JSMethod
    public void removeButton(String json, JSCallback callback) {
        removeButtonCallback = callback;
        JSONObject jsonObject = null;
        try {
            if (json != null) {
                jsonObject = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        removeButton(jsonObject);
    }


    /**
     * 设置头部背景色
     */
    public void setBackgroundColor(JSONObject params) {
        // The colour is parsed first: a missing or unparseable one is answered 10004 and is neither
        // saved nor applied. Success is reported before the colour is applied.
        JSONObject resultObject;
        try {
            resultObject = new JSONObject();
            resultObject.put("result", "success");
            String value = null;
            if (params != null && params.has("color")) {
                value = params.getString("color");
            }
            final String finalValue = value;
            // parseColor accepts #RRGGBB, #AARRGGBB or a supported colour name, e.g. "#80000000"
            // gives 0x80000000, black at about half opacity. The int is applied to the header,
            // while the original string is what gets saved.
            final int color = Color.parseColor(finalValue);
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
            // Saving and applying are posted together. The header is found through the current
            // page's container activity, not the Weex instance context, and is only recoloured
            // when that activity is a BaseActivity.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                    }
                    Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (curActivity instanceof BaseActivity) {
                        ((BaseActivity) curActivity).getHeader().setBackgroundColor(color);
                    }
                }
            });
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 设置主副标题
     */
    public void setTitle(final JSONObject params) {
        // Everything runs on the main looper and success is sent first, so a JSONException from a
        // non-object "subTitleData" sends 10004 after that success. Unlike the String overload,
        // "icons" is ignored and the activity comes from getContainerActivity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("result", "success");
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                    if (params.has("title")) {
                        String finalTitle = params.getString("title");
                        saveHeadInfo("title", finalTitle);
                        PageManager pageManager = HybridCore.getInstance().getPageManager();
                        Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                        if (curActivity instanceof BaseActivity) {
                            ((BaseActivity) curActivity).setTitle(params.getString("title"));
                        }
                    }
                    if (params.has("subTitleData")) {
                        JSONObject subObj = params.getJSONObject("subTitleData");
                        PageManager pageManager = HybridCore.getInstance().getPageManager();
                        Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                        if (subObj.has("title")) {
                            saveHeadInfo("subtitle", subObj.getString("title"));
                            if (curActivity instanceof BaseActivity) {
                                ((BaseActivity) curActivity).getHeader().setSecondTitle(subObj.getString("title"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        });
    }


    /**
     * Only the posting is inside the try, so exceptions thrown later inside the runnables do not
     * reach mPluginCallback. Nothing is done, and no result is sent, unless the container activity
     * is a PageBaseActivity with a header.
     */
    public void setSearchView(final JSONObject params) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // Page and activity are captured once on the main thread and reused by the
                    // inner runnable.
                    final Object curPage = pageManager.getCurrentPage();
                    final Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (curActivity instanceof PageBaseActivity) {
                        NavBarLayout header;
                        header = ((PageBaseActivity) curActivity).getHeader();
                        if (header != null) {
                            // The inner post queues the work on the header view, so it runs after
                            // the current main-thread message. The search header is built from
                            // params first, params are then saved under "search", and
                            // searchHeaderCallBack is attached last so that clicks report
                            // keywords.
                            header.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((PageBaseActivity) curActivity).initCustomSearchHeader(params);
                                                if (curPage instanceof PageBaseFragment) {
                                                    ((PageBaseFragment) curPage).save2GmuConfig("search", params);
                                                } else if (curPage instanceof PageBaseActivity) {
                                                    ((PageBaseActivity) curPage).save2GmuConfig("search", params);
                                                }
                                                ((PageBaseActivity) curActivity).setSearchHeaderContentCallBack(searchHeaderCallBack);
                                            }
                                        }

                            );
                        }

                    }
                }
            });
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * Although marked uiThread, the work is posted again to the main looper, so it runs after the
     * current message. A null param is answered with code 10001; on success nothing is reported.
     */
    @JSMethod(uiThread = true)
    public void setNavigationBarStyle(final JSONObject param) {
        if (param == null) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[show]");
            }
        } else {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NavBarLayout header = null;
                        PageManager pageManager = HybridCore.getInstance().getPageManager();
                        Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                        if (curActivity instanceof PageBaseActivity) {
                            header = ((PageBaseActivity) curActivity).getHeader();
                        }
                        if (header != null) {
                            // optBoolean reads a value that is neither a boolean nor the string
                            // "true" as false, which hides the bar. The header and the base
                            // layout's fill view are shown or hidden together, and the boolean is
                            // saved under "show".
                            if (param.has("show")) {
                                boolean show = param.optBoolean("show");
                                if (show) {
                                    header.setVisibility(View.VISIBLE);
                                    ((BaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                                } else {
                                    header.setVisibility(View.GONE);
                                    ((BaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                                }
                                if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                    ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("show", show);
                                } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                    ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("show", show);
                                }
                            }
                            // Alpha is handled after "show" and only on a visible header, so
                            // {"show":false,"alpha":0.5} hides the bar and neither applies nor
                            // saves the alpha.
                            if (param.has("alpha")) {
                                if (curActivity instanceof PageBaseActivity) {
                                    header = ((PageBaseActivity) curActivity).getHeader();
                                }
                                if (header != null) {
                                    double alpha = param.optDouble("alpha");
                                    // Clamped to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0. It
                                    // is saved as an integer string from 0 to 255, e.g. 0.5 gives
                                    // (int)127.5 = "127".
                                    alpha = alpha > 1 ? 1 : alpha;
                                    alpha = alpha < 0 ? 0 : alpha;

                                    if (header.getVisibility() == View.VISIBLE) {
                                        header.setAlpha((float) alpha);
                                        ((BaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setAlpha((float) alpha);
                                        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                            ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                        } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                            ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * Same alpha handling as setNavigationBarStyle without "show". A missing "alpha" key does
     * nothing, and a hidden header keeps its alpha and has nothing saved.
     */
    @JSMethod(uiThread = true)
    public void setAlpha(final JSONObject param) {
        if (param == null) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alpha]");
            }
        } else {
            try {

                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            public void run() {
                                if (param.has("alpha")) {
                                    NavBarLayout header = null;
                                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                                    Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                                    if (curActivity instanceof PageBaseActivity) {
                                        header = ((PageBaseActivity) curActivity).getHeader();
                                    }
                                    if (header != null) {
                                        double alpha = param.optDouble("alpha");
                                        alpha = alpha > 1 ? 1 : alpha;
                                        alpha = alpha < 0 ? 0 : alpha;

                                        if (header.getVisibility() == View.VISIBLE) {
                                            header.setAlpha((float) alpha);
                                            ((BaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setAlpha((float) alpha);
                                            if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                                ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                                ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                            }
                                        }
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }


    /**
     * Installed by setSearchView. Each search click sends {"result": keywords, "status": "click"}
     * through mPluginCallback and returns null to the header.
     */
    private ISearchHeaderCallBack searchHeaderCallBack = new ISearchHeaderCallBack() {
        @Override
        public String searchOnClick(String keywords) {
            JSONObject resultObject;
            try {
                resultObject = new JSONObject();
                resultObject.put("result", keywords);
                resultObject.put("status", "click");
                mPluginCallback.sendSuccessInfoJavascript(resultObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

}
