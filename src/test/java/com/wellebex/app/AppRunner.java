/*
 * Boots the app inside Robolectric the way a launcher would, then prints what it shows. The output
 * covers the texts on the launcher activity's window and on any shown dialog, the activities it
 * started, and the pages PageManager holds, and the window is also saved as a PNG. run finds the
 * launcher activity through the package manager, drives it through setup and focus, and runs the
 * main looper twice around a one-second wait. printTexts walks the view tree recursively.
 */
package com.wellebex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host that starts the program, as Android would: the manifest's application, then its
 * launcher activity. Prints what the screen shows and writes target/screen.png. Not a test
 * (surefire's default includes leave it out): run it with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CommonApplication.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher match; with no launcher activity in the manifest, get(0) throws
        // and the run fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the window has views and a
        // size before it is printed and drawn.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launcher).setup();
        // Focus is delivered separately because setup does not send it; code that reacts to window
        // focus runs only after this.
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000); // the app's background requests (the notice) answer meanwhile
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();

        System.out.println("=== Screen of " + cls.getName() + " ===");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("=== Dialog ===");
                printTexts(dialog.getWindow().getDecorView(), "");
            }
        }
        Intent started;
        // getNextStartedActivity removes one intent per call, so the loop empties the queue and
        // prints each started activity once.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("=== Started on top: " + started.getComponent().getClassName() + " "
                    + started.getStringExtra("bundle_key_gmu_url") + " ===");
        }
        System.out.println("=== Open pages ===");
        for (int i = 0; i < PageManager.getInstance().getPageCount(); i++) {
            System.out.println("  " + PageManager.getInstance().getPageAt(i).getClass().getName());
        }
        File png = new File("target/screen.png");
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Window drawn to " + png.getAbsolutePath() + " ===");
    }

    private static void printTexts(View view, String indent) {
        // A hidden view ends the walk for its whole subtree, since isShown is false for any view
        // whose ancestor is not visible.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels print too; views with
        // no text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Each level deeper adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
