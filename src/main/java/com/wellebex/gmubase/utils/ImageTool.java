package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.wellebex.gmubase.manager.GmuManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmaps from base64, urls, content uris, the GMU icon folder and the screen, and back to base64.
 */
public class ImageTool {

    public static Bitmap base64ToBitmap(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return encode(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /** JPEG at quality 70, for large images such as screenshots. */
    public static String compressImageBase64(Bitmap bitmap) {
        return encode(bitmap, Bitmap.CompressFormat.JPEG, 70);
    }

    private static String encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The icon NAME(.png) of the GMU icon folder, or null. */
    public static Bitmap getImageFromGmuIconFolder(Activity activity, String name) {
        String icon = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        Drawable drawable = GmuUtils.getDrawable(activity, GmuManager.getInstance().getGMUIconDirectory(icon));
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    public static Bitmap getImageFromUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            conn.disconnect();
        }
    }

    /** The image at uri, scaled down by a power of two to fit maxWidth x maxHeight; null if unreadable. */
    public static Bitmap decodeUriAsBitmap(Activity activity, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (maxWidth > 0 && maxHeight > 0
                    && (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The activity's window as drawn now. */
    public static Bitmap getScreenShot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
