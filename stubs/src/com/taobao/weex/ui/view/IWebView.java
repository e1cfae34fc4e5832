// Stand-in for the Weex SDK (not served here): the web view of the "web" component.
package com.taobao.weex.ui.view;

import android.webkit.WebView;

public interface IWebView {

    void loadUrl(String url);

    void setOnPageListener(OnPageListener listener);

    interface OnPageListener {

        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }

    /** Takes over the urls the page navigates to. */
    interface OnShouldOverrideUrlLoadingListener {

        void onOverrideUrlLoading(WebView view, String url);
    }
}
