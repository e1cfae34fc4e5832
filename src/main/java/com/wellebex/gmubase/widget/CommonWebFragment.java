package com.wellebex.gmubase.widget;

import com.wellebex.hybrid.app.HybridView;

/**
 * Web page of a GMU: tells its listeners when a page load starts and ends, and when the page
 * asks to hide (0) or show (1) the tab bar.
 */
public abstract class CommonWebFragment extends GMUBaseFragment implements HybridView.IHybridViewListener {

    public interface OnPageLoadingListener {
        void onLoading(boolean isLoading);
    }

    public interface TabBarStatusListener {
        void setStatus(int status);
    }

    protected OnPageLoadingListener mPageLoadingListener;
    protected TabBarStatusListener mTabBarStatusListener;
    private boolean mLoading;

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
        mLoading = loading;
        if (mPageLoadingListener != null) {
            mPageLoadingListener.onLoading(loading);
        }
    }
}
