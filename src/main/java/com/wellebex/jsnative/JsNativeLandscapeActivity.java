/*
 * Hosts CommonJsNativeFragment in an activity locked to landscape. openGMU adds the fragment class
 * name to the caller's bundle, starts this activity with that bundle, and then finishes the
 * calling activity when it is a BaseActivity that is not cached.
 */
package com.wellebex.jsnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.wellebex.gmubase.manager.IGMUPage;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.page.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsNativeLandscapeActivity extends FragmentWrapperActivity implements IGMUPage{
    @Override
    public void setScreenOritention() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    public static boolean openGMU(Context ctx, JSONObject inputParam, Bundle reqCodeBundle) {
        // ctx must be an Activity, or this cast throws ClassCastException.
        Activity act = (Activity) ctx;
        Intent intent = new Intent();
        intent.setClass(act, JsNativeLandscapeActivity.class);
        // The caller's bundle is changed in place before it is copied into the intent.
        reqCodeBundle.putString("bundle_key_fragment_class",CommonJsNativeFragment.class.getName());
        intent.putExtras(reqCodeBundle);
        // Request code 0 is used whenever the bundle has any value under the result-code key, even
        // one whose content means no result is wanted.
        if(reqCodeBundle.get("bundle_key_request_result_code") != null){
            act.startActivityForResult(intent,0);
        } else {
            act.startActivity(intent);
        }
        if(act instanceof BaseActivity && !((IHybridPage)act).isCached()){
            act.finish();
        }
        return true;
    }
    @Override
    public void hideGmu() {
        Activity activity = getActivity();
        if (activity != null ){
            activity.setVisible(false);
        }
    }

    @Override
    public void closeGmu() {
        Activity activity = getActivity();
        if (activity != null ){
            activity.finish();
        }
    }
    @Override
    protected void onInitPage() {
        super.onInitPage();
    }
    @Override
    public Map<String, String> outputParams() {
        return new HashMap<>();
    }
}
