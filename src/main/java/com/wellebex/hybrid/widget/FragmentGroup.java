package com.wellebex.hybrid.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container of tab pages; here only its tab bar callback is used.
 */
public class FragmentGroup extends FrameLayout {

    public FragmentGroup(Context context) {
        super(context);
    }

    /** Tab bar events. */
    public interface ITabBarCallback {
        /** Called before the tab with button id checkedId becomes current; true keeps the old tab. */
        boolean beforeTabChange(int currentIndex, int checkedId);

        void afterTabChanged(FragmentGroup tabhost);
    }
}
