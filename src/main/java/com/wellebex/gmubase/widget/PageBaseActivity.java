package com.wellebex.gmubase.widget;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.page.BaseActivity;

import org.json.JSONObject;

/**
 * Activity page that hands activity results to the part that asked for them, permission
 * results to GmuManager.checkPermissions, and tells its app-state listeners when the app's UI is
 * hidden (background) and when the page starts again after that (foreground).
 */
public class PageBaseActivity extends BaseActivity {

    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    protected GmuConfig mGmuConfig;
    private IActivityEvent mActivityEvent;
    private ISearchHeaderCallBack mSearchHeaderCallBack;
    private final SparseArray<IAPPStateListener> mAPPStateListeners = new SparseArray<>();
    private boolean mInBackground;

    public void setIActivityEvent(IActivityEvent event) {
        mActivityEvent = event;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mActivityEvent != null) {
            mActivityEvent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GmuManager.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    /** Sets the listener kept under key, replacing an earlier one. */
    public void setAPPStateListener(int key, IAPPStateListener listener) {
        mAPPStateListeners.put(key, listener);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && !mInBackground) {
            mInBackground = true;
            for (int i = 0; i < mAPPStateListeners.size(); i++) {
                mAPPStateListeners.valueAt(i).onAPPEnterBackground();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mInBackground) {
            mInBackground = false;
            for (int i = 0; i < mAPPStateListeners.size(); i++) {
                mAPPStateListeners.valueAt(i).onEnterForeground();
            }
        }
    }

    /** The header of the page shown: the GMU fragment page on top in this activity, else its own. */
    @Override
    public NavBarLayout getHeader() {
        Object page = PageManager.getInstance().getCurrentPage();
        if (page instanceof GMUBaseFragment && ((GMUBaseFragment) page).getActivity() == this
                && ((GMUBaseFragment) page).getView() != null) {
            return ((GMUBaseFragment) page).getHeader();
        }
        return super.getHeader();
    }

    /** Keeps a header setting (title, show, ...) in the page's navigation bar config. */
    public void save2GmuConfig(String key, Object value) {
        if (mGmuConfig != null) {
            mGmuConfig.saveNavigationBarValue(key, value);
        }
    }

    /** Shows a search field in the header (params "placeholder": its hint); a search goes to the callback. */
    public void initCustomSearchHeader(JSONObject params) {
        getHeader().showSearchView(params.optString("placeholder")).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (mSearchHeaderCallBack != null) {
                            mSearchHeaderCallBack.searchOnClick(v.getText().toString());
                        }
                        return true;
                    }
                });
    }

    public void setSearchHeaderContentCallBack(ISearchHeaderCallBack callBack) {
        mSearchHeaderCallBack = callBack;
    }
}
