// Stand-in for the Weex SDK (not served here): a WebView in a FrameLayout, reporting its pages.
package com.taobao.weex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WXWebView implements IWebView {

    private final FrameLayout mRoot;
    private final WebView mWebView;
    private OnPageListener mOnPageListener;
    private OnShouldOverrideUrlLoadingListener mOnShouldOverrideUrlListener;

    public WXWebView(Context context) {
        mRoot = new FrameLayout(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Unlike Weex's WXWebView, this stub sets no WebChromeClient, so onReceivedTitle is never
        // called, and its root holds no loading progress bar.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mOnShouldOverrideUrlListener == null) {
                    return false;
                }
                mOnShouldOverrideUrlListener.onOverrideUrlLoading(view, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mOnPageListener != null) {
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }
        });
        mRoot.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The component's view; its child 0 is the WebView. */
    public View getView() {
        return mRoot;
    }

    public WebView getCurrentWebView() {
        return mWebView;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }

    public OnPageListener getOnPageListener() {
        return mOnPageListener;
    }

    public void setOnShouldOverrideUrlListener(OnShouldOverrideUrlLoadingListener listener) {
        mOnShouldOverrideUrlListener = listener;
    }
}
