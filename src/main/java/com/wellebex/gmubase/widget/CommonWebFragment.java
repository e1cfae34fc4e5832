package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.wellebex.hybrid.app.HybridView;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Web page of a GMU: a Cordova web view (plugins from res/xml/config.xml, among them the JS
 * bridge) whose view carries the page id as its tag. It tells its listeners when a page load
 * starts and ends, passes Cordova's page messages ("onPageStarted", "onPageFinished", ...) and
 * "onSinglePageFinished" (an in-page navigation) to onMessage, and asks to hide (0) the tab bar
 * while the page shows a fullscreen view, and to show it (1) again after.
 */
public abstract class CommonWebFragment extends GMUBaseFragment implements HybridView.IHybridViewListener {

    public interface OnPageLoadingListener {
        void onLoading(boolean isLoading);
    }

    public interface TabBarStatusListener {
        void setStatus(int status);
    }

    private static final ExecutorService sThreadPool = Executors.newCachedThreadPool();

    protected OnPageLoadingListener mPageLoadingListener;
    protected TabBarStatusListener mTabBarStatusListener;
    private boolean mLoading;

    /** The page's web view (Cordova's SystemWebView), and the Cordova web view around it. */
    protected WebView mWebView;
    protected CordovaWebView mCordovaWebView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        SystemWebView view = new SystemWebView(getActivity());
        SystemWebViewEngine engine = new SystemWebViewEngine(view, parser.getPreferences());
        mCordovaWebView = new CordovaWebViewImpl(engine) {
            @Override
            public void showCustomView(View customView, WebChromeClient.CustomViewCallback callback) {
                super.showCustomView(customView, callback);
                setTabBarStatus(0);
            }

            @Override
            public void hideCustomView() {
                boolean showing = isCustomViewShowing();
                super.hideCustomView();
                if (showing) {
                    setTabBarStatus(1);
                }
            }
        };
        mCordovaWebView.init(new CordovaHost(), parser.getPluginEntries(), parser.getPreferences());
        view.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                // A new history entry outside a page load is a single-page app's navigation.
                if (!isLoading()) {
                    onMessage("onSinglePageFinished", url);
                }
            }
        });
        view.setTag(getArguments() != null ? getArguments().getString("pageid") : null);
        mWebView = view;
        return view;
    }

    /**
     * Loads url into the page. Cordova's own CordovaWebView.loadUrl runs only with an
     * AppCompatActivity host, which these pages' activities are not, so its engine loads it.
     */
    public void loadUrl(String url) {
        setLoading(true);
        mCordovaWebView.getEngine().loadUrl(url, false);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setPageLoadingListener(OnPageLoadingListener listener) {
        mPageLoadingListener = listener;
    }

    public void setTabBarStatusListener(TabBarStatusListener listener) {
        mTabBarStatusListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    protected void setLoading(boolean loading) {
        if (mLoading == loading) {
            return;
        }
        mLoading = loading;
        if (mPageLoadingListener != null) {
            mPageLoadingListener.onLoading(loading);
        }
    }

    private void setTabBarStatus(int status) {
        if (mTabBarStatusListener != null) {
            mTabBarStatusListener.setStatus(status);
        }
    }

    @Override
    public Object onMessage(String message, Object obj) {
        if ("onPageStarted".equals(message)) {
            setLoading(true);
        } else if ("onPageFinished".equals(message)) {
            setLoading(false);
        }
        return super.onMessage(message, obj);
    }

    @Override
    public void onDestroy() {
        if (mCordovaWebView != null) {
            mCordovaWebView.handleDestroy();
        }
        super.onDestroy();
    }

    /**
     * Cordova's host of the page: page messages go to the page's onMessage. The app's pages are
     * plain activities, so getActivity() (typed AppCompatActivity by Cordova 10) answers null.
     */
    private class CordovaHost implements CordovaInterface {

        @Override
        public AppCompatActivity getActivity() {
            return null;
        }

        @Override
        public Context getContext() {
            return CommonWebFragment.this.getActivity();
        }

        @Override
        public Object onMessage(String id, Object data) {
            return CommonWebFragment.this.onMessage(id, data);
        }

        @Override
        public ExecutorService getThreadPool() {
            return sThreadPool;
        }

        @Override
        public boolean hasPermission(String permission) {
            return getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        // No plugin of the app starts activities or asks for permissions through Cordova.
        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            throw new UnsupportedOperationException("startActivityForResult");
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            throw new UnsupportedOperationException("setActivityResultCallback");
        }

        @Override
        public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
            throw new UnsupportedOperationException("requestPermission");
        }

        @Override
        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            throw new UnsupportedOperationException("requestPermissions");
        }
    }
}
