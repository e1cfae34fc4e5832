package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.wellebex.hybrid.manager.HybridCore;

/**
 * Holds the quote notice message and shows it in a dialog on the current activity.
 */
public class DialogUtils {

    public interface DialogUtilsHandler {
        void dialogContentReceive(String content);
    }

    private static DialogUtils mInstance;

    private String mMsgContent;

    private DialogUtilsHandler mHandler;

    public static synchronized DialogUtils getInstance() {
        if (mInstance == null)
            mInstance = new DialogUtils();
        return mInstance;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    /** Stores newly arrived content and passes it to the handler, if one is set. */
    public void setMsgContent(String content) {
        mMsgContent = content;
        if (mHandler != null) {
            mHandler.dialogContentReceive(content);
        }
    }

    public void setDialogUtilsHandler(DialogUtilsHandler handler) {
        mHandler = handler;
    }

    public void openDialog(final String content) {
        final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(content)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
