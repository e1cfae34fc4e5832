package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab of the {@link TabBarGroup}: title with an optional top icon.
 */
public class TabBarButton extends TextView {

    public TabBarButton(Context context) {
        super(context);
    }

    public TabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
