/*
 * Shows a modal loading dialog with a spinning image and a message, built on a layout the caller
 * passes in. The only way to get one is the static show(), which creates the dialog, fills the
 * message, starts the spin, sets how it can be cancelled, shows it and returns it so the caller
 * can dismiss it later.
 */
package com.wellebex.onlineupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.wellebex.servicegmu.R;

/** A modal loading dialog: a turning spinner and a message, on the layout the caller names. */
public class CustomLoadDialog extends Dialog {

    /**
     * Private so every instance comes from show(), which sets the content and animation first.
     */
    private CustomLoadDialog(Context context) {
        super(context);
    }

    /** Shows the dialog; the layout holds R.id.spinnerImageView and R.id.message. */
    public static CustomLoadDialog show(Context context, CharSequence message, boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener, int layoutId) {
        CustomLoadDialog dialog = new CustomLoadDialog(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        // Pivots at half the view's own width and height, so the image turns about its centre.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per second; the linear interpolator keeps the speed even, and INFINITE
        // repeats it until the dialog goes away.
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        dialog.findViewById(R.id.spinnerImageView).startAnimation(spin);
        dialog.setCancelable(cancelable);
        // Touches outside never cancel it; when cancelable is true only the back key does, and
        // that calls cancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
