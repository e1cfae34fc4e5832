package com.wellebex.gmubase.utils;

import android.graphics.Color;

public class ColorUtils {

    /** Parses "#RRGGBB" or "#AARRGGBB" (or a colour name Color knows). */
    public static int getColor(String color) {
        return Color.parseColor(color);
    }
}
