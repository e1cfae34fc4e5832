package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GmuUtils {

    public static int dip2px(Context ctx, float dip) {
        return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Loads an image from an absolute file path, or else from the assets (e.g.
     * "gmu/gmu_icon/menu_0.png"). Returns null when it is missing or not an image.
     */
    public static Drawable getDrawable(Context ctx, String path) {
        InputStream in = null;
        try {
            in = path.startsWith(File.separator) ? new FileInputStream(path) : ctx.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
