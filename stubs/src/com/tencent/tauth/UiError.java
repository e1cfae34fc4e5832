package com.tencent.tauth;

/** Stand-in for the QQ SDK (not served): why a QQ request failed. */
public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
