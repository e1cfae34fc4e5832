package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Activity page of a GMU. Its config comes from the intent (bundle_key_gmu_config) or, for an
 * activity that names its GMU with a static getGMUName(), from that GMU's config file. The page
 * is built by onSetContentView and onInitPage; the header shows when the config has a
 * navigationBar title.
 */
public class GMUBaseActivity extends PageBaseActivity {

    protected JSONObject mInputParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.setClassLoader(GmuConfig.class.getClassLoader());
            mGmuConfig = extras.getParcelable("bundle_key_gmu_config");
        }
        if (mGmuConfig == null) {
            mGmuConfig = GmuManager.getInstance().parseGmuConfig(getStaticGmuName(), null, null);
        }
        mInputParam = mGmuConfig.getInputParams();
        if (extras != null && extras.getString("bundle_key_gmu_input_params") != null) {
            try {
                mInputParam = new JSONObject(extras.getString("bundle_key_gmu_input_params"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject navigationBar = mGmuConfig.getNavigationBar();
        if (navigationBar != null && navigationBar.has("title")) {
            getHeader().setTitle(navigationBar.optString("title"));
        } else {
            getHeader().setVisibility(View.GONE);
        }
        getHeader().getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        onSetContentView(this, mLayout);
        onInitPage();
    }

    private String getStaticGmuName() {
        try {
            Method method = getClass().getMethod("getGMUName");
            if (Modifier.isStatic(method.getModifiers())) {
                return (String) method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Activity getActivity() {
        return this;
    }

    /** Closes with the transition the opener asked for: nextpage_anim_in for the page below, anim_out. */
    @Override
    public void finish() {
        super.finish();
        if (mInputParam != null && (mInputParam.has("anim_out") || mInputParam.has("nextpage_anim_in"))) {
            overridePendingTransition(GmuManager.getAnimId(this, mInputParam.optString("nextpage_anim_in")),
                    GmuManager.getAnimId(this, mInputParam.optString("anim_out")));
        }
    }

    /** Adds the page's own views to the base layout. */
    protected void onSetContentView(Context context, ViewGroup root) {
    }

    /** Fills the page once its views exist. */
    protected void onInitPage() {
    }

    /** Receives the framework's messages to this page, such as "onLoginSuccess". */
    public Object onMessage(String message, Object obj) {
        return null;
    }
}
