/*
 * Exposes share, login and installed-client checks to the hybrid page layer, reporting each
 * outcome through a static IPluginCallback that setPluginCallback must install beforehand. share
 * turns its JSON arguments into a Bitmap and, for file shares, a path under the external download
 * folder, then hands everything to ShareManager and opens its dialog. login and isAppInstalled
 * validate the "type" argument and dispatch case-insensitively on "qq", "weibo" or "weixin".
 * Failures go back as code 10001 for a missing type, 10002 for a blank type and 10004 for any
 * thrown exception.
 */
package com.wellebex.sharegmu.JSAPI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.sharegmu.login.QQLogin;
import com.wellebex.sharegmu.login.WeiXinLogin;
import com.wellebex.sharegmu.login.WeiboLogin;
import com.wellebex.sharegmu.manager.ShareManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class LightJSAPI {
    /**
     * Shared by every instance and every call; while it is null, results and errors are silently
     * dropped.
     */
    private static IPluginCallback mPluginCallback = null;

    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * Builds the path from the raw name but compares canonical forms, so "../x" canonicalizes to
     * the storage root's x, fails the prefix test and throws. "docs/a.pdf" passes and comes back
     * as the uncanonicalized string.
     */
    private static String resolveDownloadPath(String name) throws IOException {
        String path = Environment.getExternalStorageDirectory().toString() + "/download/" + name;
        String basePath = new File(Environment.getExternalStorageDirectory(), "download").getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        // Appending the separator stops a sibling folder such as "downloadX" from passing the
        // prefix test.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("file path outside download folder: " + name);
        }
        return path;
    }

    public void share(JSONObject jsonParams) {
        Bitmap bitmap = null;
        try {
            String title = jsonParams.optString("title");
            String desc = jsonParams.optString("content");
            String url = jsonParams.optString("url");
            String uri = jsonParams.optString("image");
            String type = jsonParams.optString("type");
            if (!TextUtils.isEmpty(uri)) {
                if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                    if (uri.startsWith("base64://")) {
                        String base64Code = uri.substring("base64://".length());
                        bitmap = ImageTool.base64ToBitmap(base64Code);
                    } else {
                        bitmap = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), uri);
                    }
                } else {
                    bitmap = ImageTool.getImageFromUrl(uri);
                }
            }
            // For type "file" the url is a download-relative name: "/docs/a.pdf" loses its one
            // leading slash and becomes "<external storage>/download/docs/a.pdf".
            if ("file".equals(type)) {
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }
                // An IOException here, for a name that escapes the download folder, skips the
                // dialog and is reported as error 10004.
                url = resolveDownloadPath(url);
            }
            ShareManager.getInstance().setShareParams(HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, desc, bitmap, type);
            ShareManager.getInstance().showShareDialog();
            // Success is sent as soon as the dialog is shown, not when the user finishes sharing.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    public void login(JSONObject jsonParams) {
        try {
            if ((jsonParams == null || !jsonParams.has("type")) && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[type]");
                return;
            }
            String type = jsonParams.optString("type");
            // A non-blank type continues to dispatch; a blank type such as "  " falls through to
            // the 10002 failure below.
            if (!TextUtils.isEmpty(type.trim()) || mPluginCallback == null) {
                if ("qq".equalsIgnoreCase(type)) {
                    Activity activity = PageManager.getInstance().getCurrentActivity();
                    final QQLogin qqLogin = new QQLogin(activity);
                    // The QQ and Weibo logins deliver their results through onActivityResult, so
                    // each installs a hook on the hosting page that forwards the result to its own
                    // login object. The WeiXin branch installs none.
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                qqLogin.handleOnActivityResult(requestCode, resultCode, data);
                            }
                        });
                    }
                    qqLogin.login(activity, mPluginCallback);
                    return;
                } else if ("weibo".equalsIgnoreCase(type)) {
                    Activity activity = PageManager.getInstance().getCurrentActivity();
                    final WeiboLogin weiboLogin = new WeiboLogin(activity);
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                weiboLogin.handleOnActivityResult(requestCode, resultCode, data);
                            }
                        });
                    }
                    weiboLogin.login(mPluginCallback);
                    return;
                } else if ("weixin".equalsIgnoreCase(type)) {
                    Activity activity = PageManager.getInstance().getCurrentActivity();
                    WeiXinLogin weiXinLogin = new WeiXinLogin(activity);
                    weiXinLogin.login(activity, mPluginCallback);
                    return;
                } else {
                    return;
                }
            }
            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]不能为空");
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Reports under "status" whether the client for the given type is present, using the same type
     * validation and error codes as login.
     */
    public void isAppInstalled(JSONObject jsonParams) {
        try {
            if ((jsonParams == null || !jsonParams.has("type")) && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[type]");
                return;
            }
            String type = jsonParams.optString("type");
            if (!TextUtils.isEmpty(type.trim()) || mPluginCallback == null) {
                if ("qq".equalsIgnoreCase(type)) {
                    Activity activity = PageManager.getInstance().getCurrentActivity();
                    // QQ is detected by scanning every installed package for an exact match on the
                    // hard-coded package name.
                    List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
                    if (packages != null) {
                        for (int i = 0; i < packages.size(); i++) {
                            if (packages.get(i).packageName.equals("com.tencent.mobileqq")) {
                                if (mPluginCallback != null) {
                                    JSONObject returnData = new JSONObject();
                                    // The QQ branch sends "status" as the strings "true" or
                                    // "false". The Weibo and WeiXin branches put in whatever their
                                    // install helpers return.
                                    returnData.put("status", "true");
                                    mPluginCallback.sendSuccessInfoJavascript(returnData);
                                    return;
                                }
                                return;
                            }
                        }
                    }
                    if (mPluginCallback != null) {
                        JSONObject returnData = new JSONObject();
                        returnData.put("status", "false");
                        mPluginCallback.sendSuccessInfoJavascript(returnData);
                        return;
                    }
                    return;
                } else if ("weibo".equalsIgnoreCase(type)) {
                    Activity activity = PageManager.getInstance().getCurrentActivity();
                    WeiboLogin weiboLogin = new WeiboLogin();
                    if (mPluginCallback != null) {
                        JSONObject returnData = new JSONObject();
                        returnData.put("status", weiboLogin.isWeiboInstalled(activity));
                        mPluginCallback.sendSuccessInfoJavascript(returnData);
                        return;
                    }
                    return;
                } else if ("weixin".equalsIgnoreCase(type)) {
                    Activity activity = PageManager.getInstance().getCurrentActivity();
                    WeiXinLogin weiXinLogin = new WeiXinLogin(activity);
                    if (mPluginCallback != null) {
                        JSONObject returnData = new JSONObject();
                        returnData.put("status", weiXinLogin.isWXAppInstalled());
                        mPluginCallback.sendSuccessInfoJavascript(returnData);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            // Reached only for a blank type, since each recognized or unrecognized type returns
            // earlier.
            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]不能为空");
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }
}
