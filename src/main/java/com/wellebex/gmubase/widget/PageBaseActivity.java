package com.wellebex.gmubase.widget;

import android.content.Intent;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.page.BaseActivity;

/**
 * Activity page that hands activity results to the part that asked for them, and permission
 * results to GmuManager.checkPermissions.
 */
public class PageBaseActivity extends BaseActivity {

    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private IActivityEvent mActivityEvent;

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
}
