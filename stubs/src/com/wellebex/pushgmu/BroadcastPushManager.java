package com.wellebex.pushgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.IHLPushManager;
import com.wellebex.pushgmu.JSAPI.PushJSAPI;

/**
 * Stand-in for the push module, whose provider can't be had here. A push arrives as the app
 * broadcast ACTION_PUSH: its String extra "data" and all its extras go to the callback's onAction
 * while the service is started, and to the pages that listen (push.addEventListener, PushJSAPI).
 * One manager per application.
 */
public class BroadcastPushManager implements IHLPushManager {

    public static final String ACTION_PUSH = "com.wellebex.pushgmu.PUSH";

    private static BroadcastPushManager sInstance;

    private final Context mApp;
    private BroadcastReceiver mReceiver;
    private HLPushReceiveCallBack mCallBack;
    private boolean mStopped = true;

    private BroadcastPushManager(Context app) {
        mApp = app;
    }

    public static synchronized BroadcastPushManager getInstance(Context app) {
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new BroadcastPushManager(app);
        }
        return sInstance;
    }

    @Override
    public void initPushService(Context ctx) {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mCallBack != null) {
                        mCallBack.onAction(intent.getStringExtra("data"), intent.getExtras());
                    }
                    PushJSAPI.onPush(intent.getStringExtra("data"), intent.getExtras());
                }
            };
        }
    }

    @Override
    public boolean isStop() {
        return mStopped;
    }

    @Override
    public void startPushService() {
        IntentFilter filter = new IntentFilter(ACTION_PUSH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mApp.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mApp.registerReceiver(mReceiver, filter);
        }
        mStopped = false;
    }

    @Override
    public void stopPushService() {
        mApp.unregisterReceiver(mReceiver);
        mStopped = true;
    }

    @Override
    public void setReceivePushCallBack(HLPushReceiveCallBack callBack) {
        mCallBack = callBack;
    }
}
