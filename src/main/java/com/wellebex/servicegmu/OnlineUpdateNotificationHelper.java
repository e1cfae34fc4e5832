/*
 * Builds the two dialogs used around app updates. confirm uses a stock AlertDialog with positive
 * and negative buttons, while alert inflates hlsc_qii_widget_system_notification and wires its
 * single button by hand. Both turn cancelling off, so the dialog closes only through its buttons
 * and the caller's listener always hears the outcome.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/** The app update dialogs: a two-button confirm and a one-button alert that can't be dismissed otherwise. */
public class OnlineUpdateNotificationHelper {

    public static void confirm(Activity activity, String title, String message, String okText,
                               DialogInterface.OnClickListener ok, String cancelText,
                               DialogInterface.OnClickListener cancel) {
        // With setCancelable(false) the back key does nothing; the user must choose one of the two
        // buttons.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel)
                .setCancelable(false).show();
    }

    /** On layout hlsc_qii_widget_system_notification: title, message and one button. */
    public static void alert(Activity activity, String message, final DialogInterface.OnClickListener ok,
                             String title, String okText) {
        // A plain Dialog rather than AlertDialog, so the look comes wholly from the layout; the
        // title bar is dropped before the content is set.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hlsc_qii_widget_system_notification);
        ((TextView) dialog.findViewById(R.id.system_notification_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.system_notification_content)).setText(message);
        TextView button = (TextView) dialog.findViewById(R.id.system_notification_button);
        button.setText(okText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then reports BUTTON_POSITIVE so a listener written for
                // AlertDialog gets the code it expects. ok must not be null, or the click throws.
                dialog.dismiss();
                ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // No back-key or outside-touch exit, so the button is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }
}
