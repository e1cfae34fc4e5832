package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK (not served): a request to WeChat. Its fields go into the Intent
 * that hands it to the app.
 */
public abstract class BaseReq {

    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
