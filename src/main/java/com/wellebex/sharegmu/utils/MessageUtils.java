package com.wellebex.sharegmu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts and alerts of the share module.
 */
public class MessageUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** An alert with one button, which closes it and calls listener (may be null). */
    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener listener, String title, String okText) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(okText, listener).show();
    }
}
