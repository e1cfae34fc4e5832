package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for the WeChat SDK (not served): a local file. */
public class WXFileObject implements WXMediaMessage.IMediaObject {

    public String filePath;

    public WXFileObject(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("filePath", filePath);
    }
}
