package com.wellebex.hybrid.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Page skeleton, top to bottom: status-bar strip (holding the fill view that colours it like the
 * header), header, content (weight 1), footer.
 */
public class BaseLayout extends LinearLayout {

    private final FrameLayout mStatusbarContent;
    private final View mFillEmptyPositionView;
    private final NavBarLayout mHeader;
    private final FrameLayout mContent;
    private final FrameLayout mFooter;

    public BaseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        mStatusbarContent = new FrameLayout(context);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        addView(mStatusbarContent, new LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight));
        mStatusbarContent.setVisibility(GONE);
        mFillEmptyPositionView = new View(context);
        mFillEmptyPositionView.setBackgroundColor(Color.parseColor("#1E88E5"));
        mStatusbarContent.addView(mFillEmptyPositionView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHeader = new NavBarLayout(context);
        addView(mHeader);

        mContent = new FrameLayout(context);
        mContent.setId(View.generateViewId());
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mFooter = new FrameLayout(context);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Status-bar strip, shown under a translucent status bar (immersive mode). */
    public View getStatusbarContent() {
        return mStatusbarContent;
    }

    public NavBarLayout getHeader() {
        return mHeader;
    }

    /** Header-coloured filler of the status-bar strip; shown and faded with the header. */
    public View getfillEmptyPostionView() {
        return mFillEmptyPositionView;
    }

    /** Container of the page content; its id is the "containerId" pages open into. */
    public FrameLayout getContent() {
        return mContent;
    }

    public FrameLayout getFooter() {
        return mFooter;
    }
}
