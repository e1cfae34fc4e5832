/*
 * The API object looks DingTalk up through the PackageManager, counts versions from 2.7 on as
 * supporting the API, and on sendReq starts DingTalk with an ACTION_SEND Intent.
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/**
 * Stand-in for the DingTalk share SDK (not served): messages go to the installed DingTalk app
 * (com.alibaba.android.rimet) as an ACTION_SEND Intent whose extras are the message's fields and
 * "appid".
 */
public class DDShareApiFactory {

    public static final String DD_PACKAGE = "com.alibaba.android.rimet";

    public static IDDShareApi createDDShareApi(final Context context, final String appId, boolean checkSignature) {
        return new IDDShareApi() {
            private PackageInfo info() {
                try {
                    return context.getPackageManager().getPackageInfo(DD_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public boolean isDDAppInstalled() {
                return info() != null;
            }

            @Override
            public boolean isDDSupportAPI() {
                PackageInfo info = info();
                if (info == null || info.versionName == null) {
                    return false;
                }
                String[] v = (info.versionName + ".0").split("\\.");
                try {
                    int major = Integer.parseInt(v[0]);
                    return major > 2 || major == 2 && Integer.parseInt(v[1]) >= 7;
                } catch (NumberFormatException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                if (!isDDAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(DD_PACKAGE).putExtra("appid", appId);
                req.mMediaMessage.toIntent(intent);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
