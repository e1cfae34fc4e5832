package com.wellebex.webgmu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.widget.CommonWebFragment;

/**
 * The "web" GMU (gmu://web?startPage=URL, and every http(s) url): shows the input param
 * startPage; back walks the web history before it closes the page.
 */
public class WebGMUFragment extends CommonWebFragment {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        String startPage = mInputParam != null ? mInputParam.optString("startPage") : null;
        if (!TextUtils.isEmpty(startPage)) {
            loadUrl(startPage);
        }
        return view;
    }

    @Override
    public void onBackButtonClicked(View v) {
        if (!mCordovaWebView.backHistory()) {
            super.onBackButtonClicked(v);
        }
    }
}
