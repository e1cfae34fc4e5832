/*
 * Feeds a ViewPager from a list of pre-built views: page i is views.get(i), added to the container
 * when the pager creates it and removed when the pager drops it, so each view object is its own
 * page key.
 */
package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** One page per view; no views (null) means no pages. */
public class MyPageAdapter extends PagerAdapter {

    private final ArrayList<View> mViews;

    /**
     * The activity argument is not stored, and the list is held by reference, not copied.
     */
    public MyPageAdapter(ArrayList<View> views, Activity act) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
