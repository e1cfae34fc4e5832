/*
 * Watches an activity's root view through its global layout callback and reports keyboard
 * transitions to the registered listeners. It registers itself in the constructor. An open flag
 * makes each listener hear one event per change, not one per layout pass.
 */
package com.wellebex.jsnative;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes: the window's visible frame shrinks by more than a
 * quarter of the root view's height while it is open.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private final View mActivityRootView;
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        mActivityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mActivityRootView.getRootView().getHeight();
        // This is the part of the root height the window does not show. For example, a root of
        // 2000 px and a visible frame of 1200 px give 800, above the 500 px threshold, so
        // listeners get opened(800).
        int heightDiff = rootHeight - visible.height();
        if (!mIsSoftKeyboardOpened && heightDiff > rootHeight / 4) {
            mIsSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mIsSoftKeyboardOpened && heightDiff <= rootHeight / 4) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
