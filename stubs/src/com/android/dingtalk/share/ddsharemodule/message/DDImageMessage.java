package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

/** Stand-in for the DingTalk share SDK (not served): an image. */
public class DDImageMessage implements DDMediaMessage.IMediaObject {

    public String mImageUrl;

    @Override
    public void toIntent(Intent intent) {
        intent.putExtra("imageUrl", mImageUrl);
    }
}
