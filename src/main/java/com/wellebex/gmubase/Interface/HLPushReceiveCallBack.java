package com.wellebex.gmubase.Interface;

import android.os.Bundle;

/** Receives what the push service delivers. */
public interface HLPushReceiveCallBack {

    /** A push result for the app (e.g. registration), with its data. */
    void onResult(String appId, Bundle data);

    /** A push message the user acted on; extra holds the message's extras. */
    void onAction(String data, Bundle extra);
}
