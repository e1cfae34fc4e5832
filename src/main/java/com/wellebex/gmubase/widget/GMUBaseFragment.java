/*
 * Sets up a GMU page fragment. onCreate reads the config and input params from the arguments.
 * onCreateView wraps the subclass's content in a BaseLayout whose header buttons call overridable
 * hooks. onActivityCreated then runs onInitPage. Resume, pause and hide changes are merged into
 * onVisible and onInVisible calls, and onDestroy drops the page from PageManager. mGmuConfig must
 * be set in onCreate before onCreateView reads it.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.hybrid.layout.BaseLayout;
import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.manager.PageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment page of a GMU: a header and the content that onCreateContentView gives. Its config and
 * input params come from the arguments that GmuManager sets.
 */
public abstract class GMUBaseFragment extends PageBaseFragment {

    protected JSONObject mInputParam;
    protected String screenOrientationFromJSAPI;

    /**
     * The page's root layout; it stays null until onCreateView runs.
     */
    private BaseLayout mLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments an empty Bundle stands in, so the reads below fall back to null and
        // defaults. The class loader lets the Bundle rebuild the parcelled GmuConfig.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.setClassLoader(GmuConfig.class.getClassLoader());
        mGmuConfig = args.getParcelable("bundle_key_gmu_config");
        if (mGmuConfig == null) {
            // An empty config takes the place of a missing one, so getInputParams and
            // getNavigationBar below still have an object to call.
            mGmuConfig = new GmuConfig(null, null, null);
        }
        mInputParam = mGmuConfig.getInputParams();
        try {
            // A JSON string argument replaces the config's input params as a whole. If the string
            // does not parse, the exception comes before the assignment, so the config's params
            // stay.
            if (args.getString("bundle_key_gmu_input_params") != null) {
                mInputParam = new JSONObject(args.getString("bundle_key_gmu_input_params"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = new BaseLayout(getActivity());
        JSONObject navigationBar = mGmuConfig.getNavigationBar();
        // isPage is true unless the arguments set bundle_key_is_page to false. For example,
        // arguments with that key false hide the header even when the config has a navigationBar.
        boolean isPage = getArguments() == null || getArguments().getBoolean("bundle_key_is_page", true);
        if (isPage && navigationBar != null) {
            // The header shows whenever a navigationBar exists, whether or not it has a "title"
            // key.
            getHeader().setTitle(navigationBar.optString("title"));
        } else {
            getHeader().setVisibility(View.GONE);
        }
        // A page that fills its own activity can go back; a page in another page's container cannot.
        getHeader().getBackBtn().setVisibility(getActivity() instanceof FragmentWrapperActivity ? View.VISIBLE : View.GONE);
        getHeader().getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });
        getHeader().getLeftBtn1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeft1ButtonClicked(v);
            }
        });
        getHeader().getLeftBtn2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeft2ButtonClicked(v);
            }
        });
        getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight1ButtonClicked(v);
            }
        });
        getHeader().getRightBtn2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight2ButtonClicked(v);
            }
        });
        // The subclass builds its view with the layout's content area as the container, and the
        // result is added filling that area. A null return leaves the area empty.
        View content = onCreateContentView(inflater, mLayout.getContent(), savedInstanceState);
        if (content != null) {
            mLayout.getContent().addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onInitPage runs only here, once the views exist and the activity is attached.
        onInitPage();
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Fills the page once its views exist. */
    protected void onInitPage() {
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has built the layout.
        return mLayout == null ? null : mLayout.findViewById(id);
    }

    public NavBarLayout getHeader() {
        // Valid only after onCreateView has set mLayout.
        return mLayout.getHeader();
    }

    /** True while the page was created ahead of being shown (a preloaded tab). */
    public boolean isPreLoad() {
        return getArguments() != null && getArguments().getBoolean("bundle_key_is_preload", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page that is not hidden reports on resume or pause. Hidden pages report through
        // onHiddenChanged instead.
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A paused page was told by onPause, and its next onResume tells it again.
        if (!isResumed()) {
            return;
        }
        if (hidden) {
            onInVisible();
        } else {
            onVisible();
        }
    }

    /** The page came into view. */
    public void onVisible() {
    }

    /** The page went out of view. */
    public void onInVisible() {
    }

    /** Closes the activity that holds the page. */
    public void onBackButtonClicked(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void onLeft1ButtonClicked(View v) {
    }

    public void onLeft2ButtonClicked(View v) {
    }

    public void onRight1ButtonClicked(View v) {
    }

    public void onRight2ButtonClicked(View v) {
    }

    /** Receives the framework's messages to this page. */
    public Object onMessage(String message, Object obj) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the page after the framework has destroyed it, so PageManager stops
        // returning it as a page.
        PageManager.getInstance().removePage(this);
    }
}
