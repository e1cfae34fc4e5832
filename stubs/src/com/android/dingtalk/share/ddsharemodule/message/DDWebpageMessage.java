package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

/** Stand-in for the DingTalk share SDK (not served): a web page link. */
public class DDWebpageMessage implements DDMediaMessage.IMediaObject {

    public String mUrl;

    @Override
    public void toIntent(Intent intent) {
        intent.putExtra("url", mUrl);
    }
}
