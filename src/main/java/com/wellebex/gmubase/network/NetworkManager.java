package com.wellebex.gmubase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.hybrid.manager.HybridCore;

/** The device's network state. */
public class NetworkManager {

    private static final NetworkManager sInstance = new NetworkManager();

    public static NetworkManager getInstance() {
        return sInstance;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork(HybridCore.getInstance().getContext());
        return info != null && info.isConnected();
    }

    public boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context != null ? context : HybridCore.getInstance().getContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
