/*
 * Runs image capture for an Activity. It shows an action sheet offering the camera, a single album
 * pick or a multi-select album, starts the matching intent, and turns each result into a Bitmap
 * sent to LightJSAPI and to the optional AcquisitionInterface. showPhotoMenu must run first,
 * because it stores mAct, builds the sheet and, for a PageBaseActivity host, routes
 * onActivityResult into handleOnActivityResult. That method either starts the crop intent and
 * handles its result, or decodes the image scaled to mMaxWidth by mMaxHeight. Multi-select results
 * bypass onActivityResult and arrive through AlbumInterfaceImpl.
 */
package com.wellebex.imageacquisition.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;

import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.ActionSheet;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.imageacquisition.JSAPI.LightJSAPI;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.activity.AlbumActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 图片采集类 通过拍照或者从手机相册中选取图片进行采集，可按设置对图片进行裁剪、缩放，
 * 并可将拍照的图片保存到本地手机相册中。
 */
public class ImageAcquisition {
    /**
     * 请求码：从相册选择图片
     */
    public static final int REQUEST_CODE_PHOTOS = 0x01;

    /**
     * 请求码：拍照获得图片
     */
    public static final int REQUEST_CODE_CAMERA = 0x02;

    /**
     * 请求码：裁剪得到图片
     */
    public static final int REQUEST_CODE_CROP = 0x03;

    /**
     * 最大边的长度
     */
    private int mMaxWidth = 750;

    /**
     * Target height used for decoding and as the crop output height. setMaxSideLength recomputes
     * it from the aspect ratio.
     */
    private int mMaxHeight = 1344;

    /**
     * Passed to AlbumActivity as the "maxCount" extra when the multi-select album is opened.
     */
    private int maxCount = 9;

    /**
     * 默认裁剪
     */
    private boolean isCropPhoto = true;

    /**
     * 图片裁剪的横纵比
     */
    private int mAspectX;

    /**
     * If mAspectX or mAspectY is zero or negative, no aspect is set: cropPhoto falls back to 1:1,
     * and setMaxSideLength makes the height equal the width.
     */
    private int mAspectY;

    /**
     * 是否保存图片
     */
    private boolean saveImage = false;

    /**
     * 图片采集接口
     */
    private AcquisitionInterface mAcquisitionInterface = null;
    /**
     * Created on the first multi-select click and registered once as AlbumActivity's static
     * listener.
     */
    private AlbumInterfaceImpl albumInterfaceImpl = null;

    /**
     * Set by showPhotoMenu. Every method that launches an intent or decodes an image dereferences
     * it, so those methods need showPhotoMenu to have run first.
     */
    private Activity mAct;

    /**
     * Built only on the first showPhotoMenu call, so a later imagePickType is ignored. Its item
     * labels are also checked when results arrive, to pick the multi-select send overload.
     */
    private ActionSheet mActionSheet;

    /**
     * 系统相机拍照的图片的路径
     */
    private String mCurrentPhotoPath;
    /**
     * Set by handleCameraEvent and read by getPhotoPath and by the older-API camera result branch.
     * It must stay unchanged between launching the camera and receiving the result.
     */
    private String filename = "";

    /**
     * The callback may be null; every use checks it before calling.
     */
    public ImageAcquisition(AcquisitionInterface acquisitionInterface) {
        mAcquisitionInterface = acquisitionInterface;
    }

    /**
     * 最大边长(像素) 控制拍照图片或者图片裁剪大小 如果图片裁剪的横纵比不是1:1，那么最大边的长度不是指这里设置的式样
     */
    public void setMaxSideLength(int width) {
        // The height is derived from the aspect set at call time, so setAspect must be called
        // before this method for the ratio to apply.
        mMaxWidth = width;
        if (mAspectX > 0 && mAspectY > 0) {
            // Integer math truncates. Aspect 3:4 with width 750 gives 750*4/3 = 1000; aspect 3:2
            // with width 100 gives 200/3 = 66.
            mMaxHeight = mMaxWidth * mAspectY / mAspectX;
        } else {
            mMaxHeight = mMaxWidth;
        }
    }

    /**
     * 设置是否裁剪图片
     * 如果不裁剪，则不会返回图库或者照相机的原图片，而是根据setMaxSideLength的值重新生成位图
     */
    public void setCropPhoto(boolean crop) {
        this.isCropPhoto = crop;
    }

    /**
     * 多选图片最大数量
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 图片裁剪的横纵比
     * 
     * @param x
     *            横向比例
     * @param y
     *            纵向比例
     */
    public void setAspect(int x, int y) {
        // Does not recompute mMaxHeight; only a later setMaxSideLength call applies the new ratio
        // to the height.
        mAspectX = x;
        mAspectY = y;
    }

    /**
     * 设置拍照的图片是否保存到本地
     */
    public void setSaveImage(Boolean save) {
        // save must not be null, because it is unboxed into the primitive field.
        saveImage = save;
    }

    /**
     * 从相册或者照相机采集图片
     * 
     * @param act
     *            Activity
     * @param imagePickType
     *            取值：camera 只可以拍照，album 只可以从相册选择，mutil-album 相册多选，
     *            camera_mutil-album 拍照与相册多选，其它值既可以拍照也可以从相册选择
     */
    public void showPhotoMenu(Activity act, String imagePickType) {
        mAct = act;
        // Only a PageBaseActivity host gets results routed automatically; any other host must
        // forward its onActivityResult to handleOnActivityResult itself.
        if (mAct instanceof PageBaseActivity) {
            ((PageBaseActivity) mAct).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                @Override
                public void onActivityResult(int requestCode, int resultCode,
                        Intent data) {
                    handleOnActivityResult(requestCode, resultCode, data);
                }
            });
        }
        // The sheet is reused across calls, which keeps the items chosen on the first call.
        if (mActionSheet == null) {
            mActionSheet = new ActionSheet(act);
            // 如果项目中仅需要camera与相册多选只显示这两个功能
            if ("camera_mutil-album".equalsIgnoreCase(imagePickType)) {
                // Camera plus multi-select; the "多选相册" label is what the result branches later
                // search for.
                mActionSheet.addActionItem(
                        mActionSheet.new ActionItem("拍照", R.id.qii_btn_camera,
                                mOnClickListener));
                mActionSheet.addActionItem(
                        mActionSheet.new ActionItem("多选相册",
                                R.id.qii_btn_photos_mutil, mOnClickListener));
                // 只有采集图片操作并且是照相采集图片的情况下
            } else if ("camera".equalsIgnoreCase(imagePickType)) {
                mActionSheet.addActionItem(
                        mActionSheet.new ActionItem("拍照", R.id.qii_btn_camera,
                                mOnClickListener));
                // 只有采集图片操作并且是相册选取图片的情况下
            } else if ("album".equalsIgnoreCase(imagePickType)) {
                mActionSheet.addActionItem(
                        mActionSheet.new ActionItem("从手机相册选择",
                                R.id.qii_btn_photos, mOnClickListener));
                // 只有采集图片操作并且是相册选取多个图片的情况下
            } else if ("mutil-album".equalsIgnoreCase(imagePickType)) {
                mActionSheet.addActionItem(
                        mActionSheet.new ActionItem("多选相册",
                                R.id.qii_btn_photos_mutil, mOnClickListener));
                // 既可以拍照采集图片，也可以从相册中选择图片的情况下
            } else {
                // Any other value reaches this branch, including null, since
                // equalsIgnoreCase(null) returns false.
                mActionSheet.addActionItem(
                        mActionSheet.new ActionItem("拍照", R.id.qii_btn_camera,
                                mOnClickListener));
                mActionSheet.addActionItem(
                        mActionSheet.new ActionItem("从手机相册选择",
                                R.id.qii_btn_photos, mOnClickListener));
            }
        }
        // 删除临时文件
        File tempFile = new File(Environment.getExternalStorageDirectory()
                + "/temp.jpg");
        // delete() just returns false when the file does not exist.
        tempFile.delete();
        mActionSheet.show();
        // 删除之前的拍照图片和裁剪的图片
        File startPhotoFile = new File(Uri.parse(getPhotoPath()).getPath());
        startPhotoFile.delete();
        File cropPhoto = new File(Uri.parse(getPhotoCropPath()).getPath());
        cropPhoto.delete();
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 拍照获得图片
            if (v.getId() == R.id.qii_btn_camera) {
                handleCameraEvent();
                // 从相册选择图片
            } else if (v.getId() == R.id.qii_btn_photos) {
                handlePhotoEvent();
                // 多选图片,从相册选择图片
            } else if (v.getId() == R.id.qii_btn_photos_mutil) {
                // Multi-select uses startActivity rather than startActivityForResult; its
                // selection comes back through AlbumInterfaceImpl, not handleOnActivityResult.
                if (mActionSheet != null)
                    mActionSheet.dismiss();
                if (mAct != null) {
                    if (albumInterfaceImpl == null) {
                        albumInterfaceImpl = new AlbumInterfaceImpl();
                        AlbumActivity.setListener(albumInterfaceImpl);
                    }
                    Intent i = new Intent(mAct, AlbumActivity.class);
                    i.putExtra("maxCount", maxCount);
                    mAct.startActivity(i);
                }
            }
        }
    };

    /**
     * 创建拍照图片文件，并记录其路径
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = getPhotoPath();
        int idx = imageFileName.indexOf("file://");
        if (idx > -1) {
            imageFileName = imageFileName.substring(idx + 7);
        }
        File image = new File(imageFileName);
        // createNewFile returns false without error if the file already exists.
        image.createNewFile();
        // Recorded for the newer-API camera result, which reads the photo from this path.
        mCurrentPhotoPath = imageFileName;
        return image;
    }

    // 根据文件路径查询媒体库得到图片的content Uri，查询不到时插入媒体库
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Looks up the media-store row whose DATA column equals the absolute path.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            // When there is no row but the file exists, a new media-store row is inserted and its
            // content URI returned; insert itself may return null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * 拍照获得图片
     */
    private void handleCameraEvent() {
        // The timestamp gives each capture a distinct name, and the extension depends on
        // saveImage.
        if (saveImage) {
            filename = "photo" + System.currentTimeMillis() + ".jpg";
        } else {
            filename = "photo" + System.currentTimeMillis() + ".fng";
        }
        mActionSheet.dismiss();
        // If storage is not mounted, the sheet is closed and nothing is launched, so no callback
        // follows.
        if (!isSdCardUnmounted()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Without the photo file the camera is not launched.
                    return;
                }
                Uri photoURI =  FileProvider.getUriForFile(mAct,
                        mAct.getPackageName() + ".provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                // Older versions take the plain file URI built from filename.
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                        Uri.parse(getPhotoPath()));
            }
            mAct.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * 从相册选择图片
     */
    private void handlePhotoEvent() {
        mActionSheet.dismiss();
        // ACTION_PICK limited to images; the chosen item comes back as data.getData().
        Intent intent = new Intent(
                Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        mAct.startActivityForResult(intent, REQUEST_CODE_PHOTOS);
    }

    /**
     * 处理页面返回事件
     * 
     * @param requestCode
     *            操作类型（拍照、单选图库、裁剪）
     * @param resultCode
     *            返回码
     * @param data
     *            操作对象
     */
    public void handleOnActivityResult(int requestCode, int resultCode,
            Intent data) {
        // 从相册中选取图片
        if (requestCode == REQUEST_CODE_PHOTOS) {
            // Only RESULT_OK is handled; a cancelled pick produces no callback.
            if (resultCode == Activity.RESULT_OK) {
                if (isCropPhoto) {
                    // Cropping starts a second activity whose result returns here with
                    // REQUEST_CODE_CROP.
                    cropPhoto(data.getData());
                } else {
                    // 如果不裁剪，则不会返回图库或者照相机的原图片，而是根据setMaxSideLength的值重新生成位图
                    Bitmap bitmap = decodeUriAsBitmap(data.getData());
                    if (bitmap != null) {
                        LightJSAPI.sendBitmapResult(bitmap, mMaxWidth,
                                mMaxHeight);
                        if (mAcquisitionInterface != null)
                            mAcquisitionInterface
                                    .sendImageAcquisitionBitmapResult(bitmap);
                    } else {
                        // When decoding fails, the picked URI's path is sent instead and the
                        // callback receives null.
                        LightJSAPI.sendFileResult(
								data.getData().getPath());
                        if (mAcquisitionInterface != null)
                            mAcquisitionInterface
                                    .sendImageAcquisitionBitmapResult(null);
                    }
                }
            }
            // 调用系统相机拍照
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imgUri = null;
                String photoPath = "";
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                    imgUri = getImageContentUri(mAct, new File(mCurrentPhotoPath));
                    photoPath = mCurrentPhotoPath;
                } else {
                    imgUri = Uri.parse(getPhotoPath());
                    photoPath = Environment.getExternalStorageDirectory() + "/"
                            + filename;
                }
                if (saveImage) {
                    try {
                        // Copies the photo into the gallery with filename as its title. The scan
                        // broadcast that follows makes the file itself visible to media apps.
                        MediaStore.Images.Media.insertImage(
                                mAct.getContentResolver(), photoPath,
                                filename, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mAct.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            imgUri));
                }
                if (isCropPhoto) {
                    cropPhoto(imgUri);
                } else {
                    // 如果不裁剪，则不会返回图库或者照相机的原图片，而是根据setMaxSideLength的值重新生成位图
                    Bitmap bitmap = decodeUriAsBitmap(imgUri);
                    if (bitmap != null) {
                    	// If the sheet offers the multi-select item, the bitmap is sent with the
                    	// extra true flag and the loop stops at the first match; otherwise the
                    	// three-argument overload is used.
                    	boolean multiSelect = false;
                    	if(mActionSheet != null && mActionSheet.getItems() != null){
                    		List<ActionSheet.ActionItem> items = mActionSheet.getItems();
                    		for(ActionSheet.ActionItem item: items){
                    			if("多选相册".equals(item.getName())){
                    				LightJSAPI.sendBitmapResult(bitmap,
                                            mMaxWidth, mMaxHeight, true);
                    				multiSelect = true;
                    				break;
                    			} 
                    		}
                    	}
                        if(!multiSelect)
                        	LightJSAPI.sendBitmapResult(bitmap, mMaxWidth,
                                    mMaxHeight);
                        if (mAcquisitionInterface != null)
                            mAcquisitionInterface
                                    .sendImageAcquisitionBitmapResult(bitmap);
                    } else {
                        // When decoding fails, the plain photo path is sent and the callback
                        // receives null.
                        LightJSAPI.sendFileResult(photoPath);
                        if (mAcquisitionInterface != null)
                            mAcquisitionInterface
                                    .sendImageAcquisitionBitmapResult(null);
                    }
                }
            }
            // 裁剪图片发送到js页面
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // The cropped image is read from the fixed getPhotoCropPath file, not from data,
                // because cropPhoto asks for no inline data.
                if (data != null) {
                    // Orientation is read from the file's EXIF data before decoding, since the
                    // decoded Bitmap carries no orientation.
                    int degree = getBitmapDegree(getPhotoCropPath());
                    Bitmap bitmap = decodeUriAsBitmap(Uri
                            .parse(getPhotoCropPath()));
                    if (bitmap != null) {
                        if (degree != 0) {
                            // May return a new bitmap and recycle the decoded one, so only the
                            // returned reference is used afterward.
                            bitmap = rotateBitmapByDegree(bitmap, degree);
                        }
                        boolean multiSelect = false;
                    	if(mActionSheet != null && mActionSheet.getItems() != null){
                    		List<ActionSheet.ActionItem> items = mActionSheet.getItems();
                    		for(ActionSheet.ActionItem item: items){
                    			if("多选相册".equals(item.getName())){
                    				LightJSAPI.sendBitmapResult(bitmap,
                                            mMaxWidth, mMaxHeight, true);
                    				multiSelect = true;
                    				break;
                    			} 
                    		}
                    	}
                        if(!multiSelect)
                        	LightJSAPI.sendBitmapResult(bitmap, mMaxWidth,
                                    mMaxHeight);
                        if (mAcquisitionInterface != null)
                            mAcquisitionInterface
                                    .sendImageAcquisitionBitmapResult(bitmap);
                    } else {
                        // This is the same file as getPhotoCropPath, but without the URI scheme.
                        LightJSAPI.sendFileResult(Environment
                                .getExternalStorageDirectory()
                                + "/photo_crop.jpg");
                        if (mAcquisitionInterface != null)
                            mAcquisitionInterface
                                    .sendImageAcquisitionBitmapResult(null);
                    }
                }
            }
        }
    }

    /**
     * 根据图片路径判断图片旋转角度。
     * 
     * @param filePath
     *            图片路径
     * @return 图片旋转角度
     */
    private int getBitmapDegree(String filePath) {
        // Defaults to 0. A missing tag, an IOException, or any orientation other than the three
        // rotations handled here also yields 0.
        int degree = 0;
        try {
            if (filePath.startsWith("file://")) {
                filePath = filePath.substring(7);
            }
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(filePath);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     * 
     * @param bm
     *            需要旋转的图片
     * @param degree
     *            旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // If createBitmap runs out of memory, the original bitmap is returned unrotated.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // Recycles the source only when a distinct bitmap was produced, so a returned source is
        // never recycled.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * 从URI中解码图片 ，图片会被指定的尺寸缩放
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        int width;
        int height;
        // If either bound is zero or negative, the screen size is used as the decode bound
        // instead.
        if (mMaxWidth > 0 && mMaxHeight > 0) {
            width = mMaxWidth;
            height = mMaxHeight;
        } else {
            DisplayMetrics metric = new DisplayMetrics();
            mAct.getWindowManager().getDefaultDisplay().getMetrics(metric);
            width = metric.widthPixels;
            height = metric.heightPixels;
        }
        return ImageTool.decodeUriAsBitmap(mAct, uri, width, height);
    }

    /**
     * 根据SD卡状态判断是否不可用，未挂载时返回true
     */
    private boolean isSdCardUnmounted() {
        String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED counts as unusable, including read-only media.
        return !state.equals(Environment.MEDIA_MOUNTED);
    }

    // 拍照生成的图片路径信息
    public String getPhotoPath() {
        return "file://" + Environment.getExternalStorageDirectory() + "/"
                + filename;
    }

    // 裁剪的图片路径信息
    public String getPhotoCropPath() {
        return "file://" + Environment.getExternalStorageDirectory()
                + "/photo_crop.jpg";
    }

    /**  
     * 裁剪图片
     * @param      uri 图片的路径
     */
    public void cropPhoto(Uri uri) {
        // The system crop intent; the "crop" and "scale" extras are passed as the crop activity
        // expects.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (mAspectX > 0 && mAspectY > 0) {
            intent.putExtra("aspectX", mAspectX);
            intent.putExtra("aspectY", mAspectY);
        } else {
            // With no valid aspect set, the crop is forced to square.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        // Output size is requested only when both bounds are positive; otherwise the crop activity
        // picks its own size.
        if (mMaxWidth > 0 && mMaxHeight > 0) {
            intent.putExtra("outputX", mMaxWidth);
            intent.putExtra("outputY", mMaxHeight);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the crop is written to the EXTRA_OUTPUT file, which is why the
        // crop result branch decodes getPhotoCropPath.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.parse(getPhotoCropPath()));
        mAct.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * 获取当前处理的照片路径
     */
    public String getCurrentPhotoPath() {
        // Null until createImageFile runs, which happens only on the newer-API camera path.
        return mCurrentPhotoPath;
    }

    /**
     * 图片采集数据的回调接口
     */
    public interface AcquisitionInterface {

        /**
         * Receives null when the image could not be decoded; the path was already sent to
         * LightJSAPI in that case.
         */
        void sendImageAcquisitionBitmapResult(Bitmap bitmap);
    }

    /**
     * A non-static inner class, so it reads the outer mMaxWidth and mMaxHeight at callback time;
     * the selected paths come from the static Bimp.tempSelectPaths.
     */
    class AlbumInterfaceImpl implements AlbumActivity.AlbumInterface {

        @Override
        public void onReceivedSelectedPhotos() {
            LightJSAPI.sendMultiSelectedPhotosResult(
                    Bimp.tempSelectPaths,
                    mMaxWidth, mMaxHeight);
        }

    }

}
