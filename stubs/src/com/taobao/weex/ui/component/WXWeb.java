// Stand-in for the Weex SDK (not served here): the built-in "web" component, a WebView.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.ui.view.WXWebView;
import com.taobao.weex.utils.WXUtils;

public class WXWeb extends WXComponent<View> {

    protected IWebView mWebView;

    public WXWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // Unlike Weex's WXWeb, which sets a page listener here to fire pagestart, pagefinish and
        // receivedtitle events, this stub sets none.
        WXWebView webView = new WXWebView(context);
        mWebView = webView;
        return webView.getView();
    }

    /** "src" loads its url. */
    @Override
    protected boolean setProperty(String key, Object param) {
        if ("src".equals(key)) {
            String url = WXUtils.getString(param, null);
            if (url != null) {
                mWebView.loadUrl(url);
            }
            return true;
        }
        return super.setProperty(key, param);
    }
}
