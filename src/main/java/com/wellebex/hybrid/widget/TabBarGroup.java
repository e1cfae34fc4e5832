package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Horizontal bar of tabs. A child is a {@link TabBarButton} or a
 * FrameLayout{LinearLayout{TabBarButton, ...}, badge}. Selecting a tab (tap or
 * {@link #setChecked(int)}) asks the callback, which does the highlighting itself.
 */
public class TabBarGroup extends LinearLayout {

    private FragmentGroup.ITabBarCallback mCallback;
    private int mCurrentIndex = -1;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getTabButton(getChildAt(i)) == v) {
                    setChecked(i);
                    return;
                }
            }
        }
    };

    public TabBarGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabBarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnCheckedChangeListener(FragmentGroup.ITabBarCallback callback) {
        mCallback = callback;
    }

    /** Selects the tab at index; the callback may refuse by returning true. */
    public void setChecked(int index) {
        TabBarButton button = getTabButton(getChildAt(index));
        if (mCallback == null || button == null) {
            return;
        }
        if (!mCallback.beforeTabChange(mCurrentIndex, button.getId())) {
            mCurrentIndex = index;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        TabBarButton button = getTabButton(child);
        if (button != null) {
            button.setOnClickListener(mTabClickListener);
        }
    }

    /** The tab's button: the child itself, or the first view of a wrapper's LinearLayout. */
    private static TabBarButton getTabButton(View v) {
        if (v instanceof FrameLayout && ((FrameLayout) v).getChildAt(0) instanceof LinearLayout) {
            v = ((LinearLayout) ((FrameLayout) v).getChildAt(0)).getChildAt(0);
        }
        return v instanceof TabBarButton ? (TabBarButton) v : null;
    }
}
