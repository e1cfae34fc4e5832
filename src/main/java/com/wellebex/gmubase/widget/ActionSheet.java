package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen: one row per item, then "取消". A row's view
 * carries its item's id, so one listener can tell the rows apart by View.getId().
 */
public class ActionSheet {

    private final Activity mActivity;
    private final List<ActionItem> mItems = new ArrayList<ActionItem>();
    private Dialog mDialog;

    public ActionSheet(Activity act) {
        mActivity = act;
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    public List<ActionItem> getItems() {
        return mItems;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout list = new LinearLayout(mActivity);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.parseColor("#eeeeee"));
            for (final ActionItem item : mItems) {
                TextView row = addRow(list, item.getName());
                row.setId(item.mId);
                row.setOnClickListener(item.mListener);
            }
            addRow(list, "取消").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mDialog.setContentView(list);
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

    private TextView addRow(LinearLayout list, String name) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        TextView row = new TextView(mActivity);
        row.setText(name);
        row.setTextSize(17);
        row.setTextColor(Color.parseColor("#333333"));
        row.setBackgroundColor(Color.WHITE);
        row.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
        params.topMargin = (int) density;
        list.addView(row, params);
        return row;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /** A row of the sheet: its text, the id its view carries, and what a tap on it does. */
    public class ActionItem {
        private final String mName;
        private final int mId;
        private final View.OnClickListener mListener;

        public ActionItem(String name, int id, View.OnClickListener listener) {
            mName = name;
            mId = id;
            mListener = listener;
        }

        public String getName() {
            return mName;
        }
    }
}
