package com.wellebex.gmubase.widget;

import android.app.Fragment;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.page.BaseActivity;

/**
 * Fragment page of the hybrid framework.
 */
public class PageBaseFragment extends Fragment implements IHybridPage {

    protected GmuConfig mGmuConfig;

    /** Cached pages (bundle_key_need_cache) are kept and shown again when reopened. */
    @Override
    public boolean isCached() {
        return getArguments() != null && getArguments().getBoolean("bundle_key_need_cache", false);
    }

    /** Keeps a header setting (title, left_item, show, ...) in the page's navigation bar config. */
    public void save2GmuConfig(String key, Object value) {
        if (mGmuConfig != null) {
            mGmuConfig.saveNavigationBarValue(key, value);
        }
    }

    /** Drops a header setting from the page's navigation bar config (any value when value is null). */
    public void save2RemoveGmuConfig(String key, Object value) {
        if (mGmuConfig != null) {
            mGmuConfig.removeNavigationBarValue(key, value);
        }
    }

    public void setImmersiveMode(boolean immersive) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setImmersiveMode(immersive);
        }
    }
}
