package com.wellebex.gmubase.widget;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.util.SparseArray;

import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.hybrid.page.BaseActivity;

/**
 * Activity page that hands activity results to the part that asked for them, and tells its
 * app-state listeners when the app's UI is hidden (background) and when the page starts again
 * after that (foreground).
 */
public class PageBaseActivity extends BaseActivity {

    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private IActivityEvent mActivityEvent;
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
}
