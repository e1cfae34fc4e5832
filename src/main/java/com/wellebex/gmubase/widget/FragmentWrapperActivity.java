package com.wellebex.gmubase.widget;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.wellebex.hybrid.manager.PageManager;

/**
 * Host activity of a GMU fragment opened without a container: the fragment class named by
 * bundle_key_fragment_class fills the content, with the intent's extras as its arguments; it is
 * registered as a page under the extras' "pageid".
 */
public class FragmentWrapperActivity extends GMUBaseActivity {

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenOritention();
        super.onCreate(savedInstanceState);
    }

    public void setScreenOritention() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onInitPage() {
        getHeader().setVisibility(View.GONE);
        try {
            mFragment = (Fragment) Class.forName(getIntent().getStringExtra("bundle_key_fragment_class")).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        mFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(mLayout.getContent().getId(), mFragment).commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        PageManager.getInstance().addPage(getIntent().getStringExtra("pageid"), mFragment);
    }

    @Override
    public void onBackPressed() {
        if (mFragment instanceof GMUBaseFragment) {
            ((GMUBaseFragment) mFragment).onBackButtonClicked(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Object onMessage(String message, Object obj) {
        return mFragment instanceof GMUBaseFragment ? ((GMUBaseFragment) mFragment).onMessage(message, obj) : null;
    }
}
