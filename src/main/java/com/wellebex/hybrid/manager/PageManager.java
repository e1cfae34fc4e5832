package com.wellebex.hybrid.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One stack of the open pages, activities and fragments, in the order they were opened or last
 * brought to the front. Activities join it through the application's lifecycle callbacks, GMU
 * fragments when they are opened with a page id.
 */
public class PageManager implements Application.ActivityLifecycleCallbacks {

    private static final PageManager sInstance = new PageManager();

    private final List<Object> mPages = new ArrayList<Object>();
    private final Map<String, Object> mPageIds = new HashMap<String, Object>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static PageManager getInstance() {
        return sInstance;
    }

    /** Adds a page on top, or brings it to the top when it is already open. */
    public synchronized void addPage(String pageId, Object page) {
        mPages.remove(page);
        mPages.add(page);
        if (pageId != null) {
            mPageIds.put(pageId, page);
        }
    }

    public synchronized void removePage(Object page) {
        mPages.remove(page);
        mPageIds.values().remove(page);
    }

    public synchronized Object getPage(String pageId) {
        return mPageIds.get(pageId);
    }

    public synchronized Object getCurrentPage() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    public synchronized Activity getCurrentActivity() {
        return getContainerActivity(getCurrentPage());
    }

    public synchronized int getPageCount() {
        return mPages.size();
    }

    public synchronized Object getPageAt(int index) {
        return mPages.get(index);
    }

    public Activity getContainerActivity(Object page) {
        if (page instanceof Activity) {
            return (Activity) page;
        }
        if (page instanceof Fragment) {
            return ((Fragment) page).getActivity();
        }
        return null;
    }

    /**
     * Closes the top page: a fragment opened into a container of a page below it is removed,
     * otherwise the activity holding the page finishes. Safe from any thread.
     */
    public void back() {
        Runnable close = new Runnable() {
            @Override
            public void run() {
                Object page = getCurrentPage();
                Activity activity = getContainerActivity(page);
                if (page instanceof Fragment && activity != null && indexOf(activity) < indexOf(page)
                        && activity.getFragmentManager().getBackStackEntryCount() > 0) {
                    activity.getFragmentManager().popBackStack();
                    removePage(page);
                } else if (activity != null) {
                    activity.finish();
                }
            }
        };
        // At once on the main thread, so a transition the caller sets next applies to this close.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            close.run();
        } else {
            mHandler.post(close);
        }
    }

    public void clearAllPages() {
        List<Object> pages;
        synchronized (this) {
            pages = new ArrayList<Object>(mPages);
            mPages.clear();
            mPageIds.clear();
        }
        for (Object page : pages) {
            if (page instanceof Activity) {
                ((Activity) page).finish();
            }
        }
    }

    private synchronized int indexOf(Object page) {
        return mPages.indexOf(page);
    }

    /** Removes an activity and the fragment pages it holds. */
    private synchronized void removeActivity(Activity activity) {
        for (Object page : new ArrayList<Object>(mPages)) {
            if (page == activity || (page instanceof Fragment && ((Fragment) page).getActivity() == activity)) {
                removePage(page);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addPage(null, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
