package com.wellebex.gmubase.Interface;

import android.content.Context;

/** The push service module. */
public interface IHLPushManager {

    void initPushService(Context ctx);

    /** True while the push service is not running; turns true after stopPushService(). */
    boolean isStop();

    void startPushService();

    void stopPushService();

    void setReceivePushCallBack(HLPushReceiveCallBack callBack);
}
