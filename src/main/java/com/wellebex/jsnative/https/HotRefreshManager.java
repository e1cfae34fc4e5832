package com.wellebex.jsnative.https;

import android.os.Handler;

import com.wellebex.gmubase.utils.LogUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * Hot refresh while developing: a websocket to the bundle's dev server; each message it sends
 * asks the page to reload (message 275 to the page's handler), a failure to connect is message 276.
 */
public class HotRefreshManager {

    public static final int HOT_REFRESH_REFRESH = 275;
    public static final int HOT_REFRESH_CONNECT_ERROR = 276;

    private static final HotRefreshManager sInstance = new HotRefreshManager();

    private Handler mHandler;
    private WebSocketClient mClient;

    public static HotRefreshManager getInstance() {
        return sInstance;
    }

    /** The handler of the page that hot refresh reloads. */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized void connect(String url) {
        disConnect();
        mClient = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                LogUtils.d("HotRefreshManager", "connected to " + getURI());
            }

            @Override
            public void onMessage(String message) {
                notifyPage(HOT_REFRESH_REFRESH);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                LogUtils.d("HotRefreshManager", "closed " + getURI() + ": " + code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                LogUtils.e("HotRefreshManager", getURI() + ": " + ex);
                notifyPage(HOT_REFRESH_CONNECT_ERROR);
            }
        };
        mClient.connect();
    }

    public synchronized void disConnect() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    private void notifyPage(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
