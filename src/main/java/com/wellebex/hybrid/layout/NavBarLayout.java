/*
 * A 48dp header bar whose centred title (or search field) sits between two groups of text buttons;
 * the hosting page fetches the buttons through the getters to set their texts, clicks and
 * visibility. Child order decides drawing order: the full-width title goes in first, then the left
 * and right button groups, so the buttons are drawn above the title, and a search field added
 * later is drawn above both. Sizes are given in dp and turned into pixels by dip2px at the current
 * screen density.
 */
package com.wellebex.hybrid.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Page header: back and two left buttons, centred title, two right buttons. The page wires
 * the buttons' clicks; the left/right buttons stay hidden until a page uses them.
 */
public class NavBarLayout extends RelativeLayout {

    private final TitleView mTitleView;
    private final TextView mBackBtn;
    private final TextView mLeftBtn1;
    private final TextView mLeftBtn2;
    private final TextView mRightBtn1;
    private final TextView mRightBtn2;
    private EditText mSearchView;

    public NavBarLayout(Context context) {
        super(context);
        // A parent that adds the header without its own params, as BaseLayout does, keeps this
        // 48dp height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(48)));
        setBackgroundColor(Color.parseColor("#1E88E5"));

        mTitleView = new TitleView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 96dp side margins keep the title clear of the button groups; the search field uses
        // the same margins.
        titleParams.leftMargin = titleParams.rightMargin = dip2px(96);
        addView(mTitleView, titleParams);

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(left, leftParams);
        mBackBtn = newButton(left, "<");
        mBackBtn.setTextSize(20);
        // Of the five buttons only back starts visible, because newButton hides every button it
        // creates.
        mBackBtn.setVisibility(VISIBLE);
        mLeftBtn1 = newButton(left, null);
        mLeftBtn2 = newButton(left, null);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(right, rightParams);
        // Each button is appended at the right end of its group, so RightBtn1, added last, is the
        // rightmost and RightBtn2 sits to its left.
        mRightBtn2 = newButton(right, null);
        mRightBtn1 = newButton(right, null);
    }

    /**
     * Makes a 30dp-high, centred, single-line white text button with 4dp margins and appends it to
     * the parent; a null text leaves it blank, and it starts GONE.
     */
    private TextView newButton(LinearLayout parent, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setMinWidth(dip2px(30));
        button.setPadding(dip2px(6), 0, dip2px(6), 0);
        button.setVisibility(GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(30));
        params.leftMargin = params.rightMargin = dip2px(4);
        parent.addView(button, params);
        return button;
    }

    public void setTitle(String title) {
        mTitleView.mTitle.setText(title);
    }

    /** Sets the second title; a non-empty one shows the second-title row. */
    public void setSecondTitle(String title) {
        mTitleView.mSecondTitle.setText(title);
        // An empty or null title only clears the text: it never hides a row that an earlier title
        // made visible.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.getSecondTitleViewContainer().setVisibility(VISIBLE);
        }
    }

    /** Shows a search field (with hint) in place of the title; returns it. */
    public EditText showSearchView(String hint) {
        // The field is created on the first call and reused afterwards, so later calls only change
        // the hint.
        if (mSearchView == null) {
            mSearchView = new EditText(getContext());
            mSearchView.setSingleLine(true);
            mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            mSearchView.setTextSize(14);
            mSearchView.setBackgroundColor(Color.WHITE);
            mSearchView.setPadding(dip2px(8), 0, dip2px(8), 0);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(32));
            params.addRule(CENTER_VERTICAL);
            params.leftMargin = params.rightMargin = dip2px(96);
            addView(mSearchView, params);
        }
        mSearchView.setHint(hint);
        // The title is hidden so the field stands alone in the centre; nothing in this class shows
        // it again.
        mTitleView.setVisibility(GONE);
        return mSearchView;
    }

    public TitleView getTitleView() {
        return mTitleView;
    }

    public TextView getBackBtn() {
        return mBackBtn;
    }

    public TextView getLeftBtn1() {
        return mLeftBtn1;
    }

    public TextView getLeftBtn2() {
        return mLeftBtn2;
    }

    public TextView getRightBtn1() {
        return mRightBtn1;
    }

    public TextView getRightBtn2() {
        return mRightBtn2;
    }

    private int dip2px(float dip) {
        // Adds 0.5 before the cast so the result is rounded, not truncated: at density 2.625, 30dp
        // is 78.75 + 0.5 = 79.25, which gives 79 px.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
