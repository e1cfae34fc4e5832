package com.wellebex.hybrid.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.layout.BaseLayout;
import com.wellebex.hybrid.layout.NavBarLayout;

/**
 * Activity page of the hybrid framework: its content is a BaseLayout (status bar space, header,
 * content, footer).
 */
public class BaseActivity extends Activity implements IHybridPage {

    protected BaseLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new BaseLayout(this);
        setContentView(mLayout);
    }

    public NavBarLayout getHeader() {
        return mLayout.getHeader();
    }

    /** Sets the header's title. */
    public void setTitle(String title) {
        getHeader().setTitle(title);
    }

    public BaseLayout getBaseLayout() {
        return mLayout;
    }

    /** Pages are kept when another page opens, unless opened with bundle_key_need_cache false. */
    @Override
    public boolean isCached() {
        return getIntent().getBooleanExtra("bundle_key_need_cache", true);
    }

    /** Lets the page draw under a translucent status bar, behind the status-bar strip. */
    public void setImmersiveMode(boolean immersive) {
        mLayout.getStatusbarContent().setVisibility(immersive ? View.VISIBLE : View.GONE);
        if (immersive) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
