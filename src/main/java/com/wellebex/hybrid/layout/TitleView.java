/*
 * A vertical, centred stack with a 17sp title line above a second-title row that starts GONE and
 * holds the 12sp second title. Both lines are single-line and end in an ellipsis when too long.
 * NavBarLayout, in the same package, writes their texts directly through the package-private
 * fields and makes the row visible once a non-empty second title is set.
 */
package com.wellebex.hybrid.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header title: the title line above a second-title row (flags, then the second title).
 */
public class TitleView extends LinearLayout {

    /**
     * Package-private so NavBarLayout can set the texts without going through accessors.
     */
    final TextView mTitle;
    final TextView mSecondTitle;
    private final LinearLayout mSecondTitleContainer;

    public TitleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(17);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitle);

        mSecondTitleContainer = new LinearLayout(context);
        mSecondTitleContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Kept GONE so the title alone is centred vertically until a second title is given.
        mSecondTitleContainer.setVisibility(GONE);
        mSecondTitle = new TextView(context);
        mSecondTitle.setTextColor(Color.WHITE);
        mSecondTitle.setTextSize(12);
        mSecondTitle.setSingleLine(true);
        mSecondTitle.setEllipsize(TextUtils.TruncateAt.END);
        mSecondTitleContainer.addView(mSecondTitle);
        addView(mSecondTitleContainer);
    }

    /** The second-title row; its last child is the second title. */
    public LinearLayout getSecondTitleViewContainer() {
        return mSecondTitleContainer;
    }
}
