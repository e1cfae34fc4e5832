package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ResUtil {

    /**
     * Looks a drawable up by name in the app's resource table (whose package is the manifest's).
     * Returns null when there is no such drawable.
     */
    public static Drawable getDrawable(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return id == 0 ? null : ctx.getDrawable(id);
    }

    /** A view id that does not clash with aapt-generated ids. */
    public static int generateId() {
        return View.generateViewId();
    }
}
