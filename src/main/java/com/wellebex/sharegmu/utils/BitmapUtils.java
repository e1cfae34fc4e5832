package com.wellebex.sharegmu.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps to files and bytes (PNG); every method takes a null bitmap and then does nothing.
 */
public class BitmapUtils {

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The bitmap scaled down until its PNG bytes are at most maxSizeKb KB. */
    public static Bitmap getZoomImage(Bitmap bitmap, int maxSizeKb) {
        if (bitmap == null) {
            return null;
        }
        Bitmap zoomed = bitmap;
        while (bitmapToByteArray(zoomed, false).length > maxSizeKb * 1024 && zoomed.getWidth() > 1 && zoomed.getHeight() > 1) {
            zoomed = Bitmap.createScaledBitmap(zoomed, zoomed.getWidth() * 3 / 4, zoomed.getHeight() * 3 / 4, true);
        }
        return zoomed;
    }
}
