/*
 * Collects share items with addActionItem and shows them as a full-width sheet at the bottom of
 * the screen. show() posts to the Activity's UI thread, where build() makes a new Dialog, fills
 * the grid from mItems through an adapter that reads the list on demand, and wires item clicks and
 * the cancel button. mDialog always refers to the most recent build, which isShowing and dismiss
 * act on.
 */
package com.wellebex.sharegmu.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.sharegmu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with a title, a grid of icon-and-name items and a cancel button. It may be filled
 * on any thread (the JS bridge's); the dialog is built and shown on the activity's UI thread.
 */
public class ActionSheetDialog {

    private final Context mContext;
    private final List<ActionItem> mItems = new ArrayList<>();
    private String mTitle;
    private Dialog mDialog;

    /**
     * An inner, not static, class, so it is created through a sheet instance; mIndex becomes the
     * grid item id.
     */
    public class ActionItem {
        private final String mName;
        private final int mIconRes;
        private final int mIndex;
        private final View.OnClickListener mListener;

        public ActionItem(String name, int iconRes, int index, View.OnClickListener listener) {
            mName = name;
            mIconRes = iconRes;
            mIndex = index;
            mListener = listener;
        }
    }

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    /**
     * mContext must be an Activity, or this cast throws; the posting lets callers on other threads
     * show the sheet.
     */
    public void show() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new Dialog and replaces mDialog, so a second show() leaves
                // the first dialog out of reach of dismiss().
                build().show();
            }
        });
    }

    /**
     * False until the posted build has run, even right after show().
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private Dialog build() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.hlsdg_share_dialog);
        ((TextView) mDialog.findViewById(R.id.share_title)).setText(mTitle);
        GridView grid = mDialog.findViewById(R.id.share_gridView);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The caller's index, not the grid position, is the id handed to click listeners.
                return mItems.get(position).mIndex;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one and only inflates for new cells.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(mContext).inflate(R.layout.hlsdg_share_diaglog_gridview_item, parent, false);
                ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(mItems.get(position).mIconRes);
                ((TextView) view.findViewById(R.id.itemName)).setText(mItems.get(position).mName);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's listener gets the clicked cell; the sheet stays open unless that
                // listener dismisses it.
                mItems.get(position).mListener.onClick(view);
            }
        });
        mDialog.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only closes the sheet; no item listener is called.
                mDialog.dismiss();
            }
        });
        // Pins the window to the bottom, full width, with height following the content, which
        // gives the sheet look.
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mDialog;
    }
}
