package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK (not served): WeChat's answer to a request, read from the extras
 * of the Intent WeChat starts the app's entry activity with.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The kind of request this answers: the answer Intent's int extra "type". */
    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode");
        errStr = bundle.getString("errStr");
        transaction = bundle.getString("transaction");
    }
}
