package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

/** Stand-in for the DingTalk share SDK (not served): the content of a message. */
public class DDMediaMessage {

    /** Content of one kind (web page, image); writes its fields into the Intent. */
    public interface IMediaObject {
        void toIntent(Intent intent);
    }

    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;

    public void toIntent(Intent intent) {
        intent.putExtra("title", mTitle).putExtra("content", mContent).putExtra("thumbUrl", mThumbUrl);
        if (mMediaObject != null) {
            mMediaObject.toIntent(intent);
        }
    }
}
