package com.tencent.tauth;

/** Stand-in for the QQ SDK (not served): the result of a QQ request. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
