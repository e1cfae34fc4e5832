/*
 * A grid picker over the device's images. onCreate reads their file paths from the media store,
 * newest first, then builds a top bar and a three-column grid. A tap on a cell adds or removes
 * that path in mSelected, up to mMaxCount. "完成" copies the picks into the shared Bimp list, in
 * picking order, and then calls the static listener. Because that listener is static, it must be
 * set before the activity starts and is shared by every instance.
 */
package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's images in a grid; the user picks up to the extra "maxCount" of them. "完成" leaves
 * the picks in Bimp.tempSelectPaths, tells the listener and closes; "取消" closes.
 */
public class AlbumActivity extends Activity {

    public interface AlbumInterface {
        void onReceivedSelectedPhotos();
    }

    private static AlbumInterface sListener;

    private final List<String> mImages = new ArrayList<String>();
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private int mMaxCount;
    private TextView mDoneBtn;
    private GridView mGrid;

    public static void setListener(AlbumInterface listener) {
        sListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "maxCount" extra the limit is 9.
        mMaxCount = getIntent().getIntExtra("maxCount", 9);
        // Runs before the adapter is built, so the grid counts the full list from its first
        // layout.
        loadImages();
        float density = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.parseColor("#e81f1f"));
        TextView cancel = barText("取消", 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts blank. updateDone at the end of onCreate fills in the text, and it can do so only
        // after this button exists.
        mDoneBtn = barText("", 0);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first replaces any earlier selection instead of adding to it.
                Bimp.tempSelectPaths.clear();
                Bimp.tempSelectPaths.addAll(mSelected);
                if (sListener != null) {
                    sListener.onReceivedSelectedPhotos();
                }
                finish();
            }
        });
        bar.addView(cancel);
        // The centred title takes all the spare width, which pushes cancel to the left edge and
        // done to the right.
        bar.addView(barText("相册", 1), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(mDoneBtn);
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));

        mGrid = new GridView(this);
        mGrid.setNumColumns(3);
        // Square cells a third of the screen wide: a 1080px-wide screen gives 360px cells.
        mGrid.setAdapter(new ImageAdapter(getResources().getDisplayMetrics().widthPixels / 3));
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mImages.get(position));
            }
        });
        root.addView(mGrid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        updateDone();
    }

    /** The images of the media store, newest first. */
    private void loadImages() {
        // The DATA column holds each image's file path. If the query returns a null cursor, the
        // list stays empty and the grid shows nothing.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            mImages.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void toggle(String path) {
        // A second tap on a picked image removes it; the limit only applies to adding.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            // At the limit the tap is refused and nothing is redrawn: with maxCount 9 and nine
            // picks, a tenth tap only shows this toast.
            Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        // The whole grid is redrawn so that the tapped cell's frame changes and the done count
        // matches.
        updateDone();
        ((BaseAdapter) mGrid.getAdapter()).notifyDataSetChanged();
    }

    private void updateDone() {
        mDoneBtn.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private TextView barText(String text, int weight) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(weight > 0 ? 18 : 15);
        view.setGravity(Gravity.CENTER);
        // This padding is in raw pixels, not dp.
        view.setPadding(30, 0, 30, 0);
        return view;
    }

    private class ImageAdapter extends BaseAdapter {
        private final int mSize;

        ImageAdapter(int size) {
            mSize = size;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, so its padding and background must be set again on every
            // call.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(AlbumActivity.this);
            view.setLayoutParams(new GridView.LayoutParams(mSize, mSize));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A picked image is framed in the bar's colour.
            boolean picked = mSelected.contains(mImages.get(position));
            view.setBackgroundColor(picked ? Color.parseColor("#e81f1f") : Color.LTGRAY);
            // The padding shows the background as a frame around the image: a 360px cell gives a
            // 22px red frame when picked, and a 1px grey line otherwise.
            int pad = picked ? mSize / 16 : 1;
            view.setPadding(pad, pad, pad, pad);
            // The image loads asynchronously from the file path and is cropped to fill the square
            // cell.
            Glide.with(AlbumActivity.this).load(new File(mImages.get(position))).centerCrop().into(view);
            return view;
        }
    }
}
