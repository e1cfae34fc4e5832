package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Red badge (number or dot) laid over a target view inside a FrameLayout.
 */
public class BadgeRedView extends TextView {

    public BadgeRedView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
    }

    /** Rounded solid background; radius in dip. */
    public void setBackground(int radiusDip, int color) {
        float[] radii = new float[8];
        Arrays.fill(radii, dip2px(radiusDip));
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(radii, null, null));
        bg.getPaint().setColor(color);
        setBackgroundDrawable(bg);
    }

    /** Text size in sp. */
    public void setRedPointTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** Padding in dip. */
    public void setRedPointPadding(int left, int top, int right, int bottom) {
        setPadding(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Margins in dip. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
        setLayoutParams(params);
    }

    /**
     * Shows the badge over target. A target inside a FrameLayout, or in the LinearLayout of a
     * FrameLayout{LinearLayout{target}, badge} wrapper (badge goes in as child 1), gets the badge
     * in that FrameLayout; otherwise the target is replaced, at its index and with its layout
     * params, by FrameLayout{LinearLayout{target}, badge}.
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        if (parent instanceof LinearLayout && parent.getParent() instanceof FrameLayout
                && ((FrameLayout) parent.getParent()).getChildAt(1) instanceof BadgeRedView) {
            ((FrameLayout) parent.getParent()).addView(this, 1);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        LinearLayout box = new LinearLayout(getContext());
        box.addView(target, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
        parent.addView(frame, index, params);
    }

    private int dip2px(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
