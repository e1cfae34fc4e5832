package com.wellebex.gmubase.widget;

import android.app.Fragment;

/**
 * A page that holds other fragment pages; the framework's messages (such as "onLoginSuccess")
 * reach it through onMessage.
 */
public abstract class NavigationFragment extends Fragment {

    public abstract Object onMessage(String message, Object obj);

    /** The page it shows now. */
    public abstract Fragment getCurrentFragment();
}
