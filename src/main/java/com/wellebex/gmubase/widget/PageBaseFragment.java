package com.wellebex.gmubase.widget;

import android.app.Fragment;

import com.wellebex.hybrid.api.IHybridPage;

/**
 * Fragment page of the hybrid framework.
 */
public class PageBaseFragment extends Fragment implements IHybridPage {

    /** Cached pages (bundle_key_need_cache) are kept and shown again when reopened. */
    @Override
    public boolean isCached() {
        return getArguments() != null && getArguments().getBoolean("bundle_key_need_cache", false);
    }
}
