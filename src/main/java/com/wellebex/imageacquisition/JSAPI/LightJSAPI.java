package com.wellebex.imageacquisition.JSAPI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.imageacquisition.dao.ImageAcquisition;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge entry points native.chooseImage and native.imagePreview. The callback is static because
 * ImageAcquisition reports the picked images later, through the static send* methods. An image
 * goes to JS as {"image": "base64://<jpeg>", "width", "height"}, or {"path"} when it could not be
 * decoded.
 */
public class LightJSAPI {

    private static IPluginCallback mPluginCallback = null;

    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * Shows the photo menu on the current page. Params: type (camera, album, mutil-album,
     * camera_mutil-album; anything else offers camera and album), crop (default true),
     * aspectX/aspectY, maxSideLength, maxCount, saveImage.
     */
    public void chooseImage(JSONObject params) {
        try {
            final Activity activity = PageManager.getInstance().getCurrentActivity();
            final ImageAcquisition acquisition = new ImageAcquisition(null);
            if (params.has("aspectX") && params.has("aspectY")) {
                acquisition.setAspect(params.optInt("aspectX"), params.optInt("aspectY"));
            }
            // After setAspect, which the height is derived from.
            if (params.has("maxSideLength") || params.has("aspectX")) {
                acquisition.setMaxSideLength(params.optInt("maxSideLength", 750));
            }
            acquisition.setCropPhoto(params.optBoolean("crop", true));
            acquisition.setMaxCount(params.optInt("maxCount", 9));
            acquisition.setSaveImage(params.optBoolean("saveImage", false));
            final String type = params.optString("type");
            // The bridge calls from its own thread; the menu is shown on the page's.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    acquisition.showPhotoMenu(activity, type);
                }
            });
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Opens the preview page (the "imagepreview" GMU) with params {title, images: [url...]}. */
    public void imagePreview(JSONObject params) {
        try {
            JSONObject input = new JSONObject();
            input.put("imageparams", params);
            if (GmuManager.getInstance().openGmu(PageManager.getInstance().getCurrentActivity(),
                    "gmu://imagepreview", input, null) != 0) {
                throw new IllegalStateException("no imagepreview page");
            }
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private static void fail(Exception e) {
        e.printStackTrace();
        if (mPluginCallback != null) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    public static void sendBitmapResult(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(imageJson(bitmap, maxWidth, maxHeight));
        }
    }

    /** multi: the page offers multi-select, so the image comes as a list of one, like a selection. */
    public static void sendBitmapResult(Bitmap bitmap, int maxWidth, int maxHeight, boolean multi) {
        if (!multi) {
            sendBitmapResult(bitmap, maxWidth, maxHeight);
        } else if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(new JSONArray().put(imageJson(bitmap, maxWidth, maxHeight)));
        }
    }

    public static void sendFileResult(String path) {
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(pathJson(path));
        }
    }

    /** The album's selection (file paths), each decoded to fit maxWidth x maxHeight. */
    public static void sendMultiSelectedPhotosResult(List<String> paths, int maxWidth, int maxHeight) {
        Activity activity = PageManager.getInstance().getCurrentActivity();
        JSONArray images = new JSONArray();
        for (String path : paths) {
            Bitmap bitmap = ImageTool.decodeUriAsBitmap(activity, Uri.fromFile(new File(path)), maxWidth, maxHeight);
            images.put(bitmap != null ? imageJson(bitmap, maxWidth, maxHeight) : pathJson(path));
        }
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(images);
        }
    }

    /** The bitmap scaled down to fit maxWidth x maxHeight (when both are set), as JPEG base64. */
    private static JSONObject imageJson(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = maxWidth > 0 && maxHeight > 0 ? Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight()) : 1;
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("image", "base64://" + ImageTool.compressImageBase64(bitmap));
            json.put("width", bitmap.getWidth());
            json.put("height", bitmap.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject pathJson(String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
