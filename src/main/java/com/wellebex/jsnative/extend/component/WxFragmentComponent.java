/*
 * A Weex component that hosts a native fragment inside a LinearLayout. initComponentHostView
 * creates the container and gives it a generated view id. Setting "fragmentname" to "globalquote"
 * loads the fragment class by reflection and passes it a GMU config whose containerId is that id.
 * It then places the fragment in the container through the activity's FragmentManager. The
 * fragment is kept in mFragment so that the "show" property can place it in the container again
 * later.
 */
package com.wellebex.jsnative.extend.component;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WxFragmentComponent extends WXComponent {

    /**
     * Container view for the fragment; it is created in initComponentHostView and must exist
     * before setFragment or showFragment read its id.
     */
    protected LinearLayout mContent;
    /**
     * Set only when reflective creation succeeds; a failed or unknown name leaves the previous
     * fragment in place.
     */
    protected GMUBaseFragment mFragment;

    public WxFragmentComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
       super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {

        Log.e("WxFragmentComponent", "initComponentHostView begin");

        mContent = new LinearLayout(context);
        mContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        // FragmentTransaction.replace targets the container by view id, so the view needs a unique
        // id before any fragment is added.
        mContent.setId(ResUtil.generateId());

        Log.d("WxFragmentComponent", "setFragment end");

        return mContent;
    }

    @Override
    protected boolean setProperty(String key, Object param) {

        Log.d("WxFragmentComponent", "setProperty, key=" + key);

        // "fragmentname" is reported as handled even when its value converts to null, so the
        // superclass never sees that key; every other key goes to the superclass.
        switch (key) {
            case "fragmentname" :
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setFragment(src);
                }
                return true;
        }

        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "fragmentname")
    public void setFragment(String fragment) {

        Log.d("WxFragmentComponent", "setFragment=" + fragment);

        Class<?> fragClass = null;
        // Only "globalquote" is recognized; any other name logs an error and returns without
        // touching mFragment.
        if ("globalquote".equals(fragment)) { // 行情
            try {
                // The class is looked up by name at runtime, so a build without it reaches the
                // ClassNotFoundException branch and shows a toast instead of crashing.
                fragClass = Class.forName("com.wellebex.quotationgmu.QuotationGmuFragment");
                mFragment = (GMUBaseFragment)fragClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "请编译配置中加载行情组件！", Toast.LENGTH_SHORT).show();
                return;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
        } else {
            Log.e("WxFragmentComponent", "setFragment is error name");
            return;
        }
        
        // 生成GMU配置并作为参数传给Fragment
        JSONObject inputParams = new JSONObject();
        Bundle extraBundle = new Bundle();
        try {
            // The fragment learns its host container id from here, which is why mContent must
            // already be created.
            inputParams.put("containerId", mContent.getId());
            inputParams.put("pageid", "weex.globalquote");
         } catch (JSONException e) {
                e.printStackTrace();
        }

        GmuConfig gmuConfig = GmuManager.getInstance().parseGmuConfig("globalquote", "weex.globalquote", inputParams);
        if(!extraBundle.containsKey("bundle_key_gmu_config")) {
            extraBundle.putParcelable("bundle_key_gmu_config", gmuConfig);
        }
        // The input params are taken back from the parsed config and stored as JSON text rather
        // than as a JSONObject.
        extraBundle.putSerializable("bundle_key_gmu_input_params", gmuConfig.getInputParams().toString());
        extraBundle.putBoolean("bundle_key_is_page", false);

        mFragment.setArguments(extraBundle);
        //将Fragment添加到mContent容器
        FragmentManager fm = ((Activity)getContext()).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment occupies the container before adding this one.
        // commitAllowingStateLoss lets the commit run after the activity has saved its state, at
        // the cost of the change being lost on restore.
        ft.replace(mContent.getId(), mFragment);
        ft.attach(mFragment);
        ft.commitAllowingStateLoss();
    }

    @WXComponentProp(name = "show")
    public void showFragment(Boolean show) {

        Log.d("WxFragmentComponent", "showFragment=" + show.toString());

        // A false value does nothing; the fragment is not hidden or removed. A true value repeats
        // the same replace-and-attach sequence used by setFragment.
        if(show && mFragment != null) {
            //将Fragment添加到mContent容器
            FragmentManager fm = ((Activity)getContext()).getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(mContent.getId(), mFragment);
            ft.attach(mFragment);
            ft.commitAllowingStateLoss();
        }

    }


}
