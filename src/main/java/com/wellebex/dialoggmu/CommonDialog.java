/*
 * Builds and shows a dialog in one call, as the static openGMU that GmuManager finds by reflection
 * on a GMU's page class. Title, message and href come from the args Bundle; inputParams is not
 * used. Close only dismisses, while the bottom bar dismisses and then opens href as a GMU url.
 */
package com.wellebex.dialoggmu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;

/**
 * The page behind gmu://dialog: a dialog over the opening activity showing the arguments' "title"
 * and "message". Its bottom bar opens "href" (hidden when there is none); close dismisses it.
 */
public class CommonDialog {

    public static void openGMU(final Context ctx, JSONObject inputParams, Bundle args) {
        final Dialog dialog = new Dialog(ctx);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hlgb_common_dialog_layout);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(args.getString("title"));
        ((TextView) dialog.findViewById(R.id.text_dialog)).setText(args.getString("message"));
        dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final String href = args.getString("href");
        // Null and empty both hide the whole bottom bar, so no click can ever open an empty url.
        if (TextUtils.isEmpty(href)) {
            dialog.findViewById(R.id.rela_bom).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.linear_bom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    GmuManager.getInstance().openGmu(ctx, href);
                }
            });
        }
        dialog.show();
    }
}
