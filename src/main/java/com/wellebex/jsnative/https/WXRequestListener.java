package com.wellebex.jsnative.https;

/** Result of a WXHttpTask, on the main thread. */
public interface WXRequestListener {

    void onSuccess(WXHttpTask task);

    void onError(WXHttpTask task);
}
