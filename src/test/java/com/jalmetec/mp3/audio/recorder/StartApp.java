/*
 * Runs the launcher activity under Robolectric with storage mounted, every declared permission
 * granted, and overlay and write-settings access allowed. It then settles the activity, renders
 * the decor view to a bitmap and prints the visible text. Control passes from setup to a loop that
 * closes up to five screens opened on the way, then to drawing, and then to the recursive print
 * helper.
 */
package com.jalmetec.mp3.audio.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;

/**
 * Starts the program: the manifest's launcher activity, started as the launcher starts it, with
 * the permissions a user grants. Screens it opens on the way (the start-up help) are closed as the
 * user closes them with back. The screen is drawn to target/screen.png, and what it shows is
 * printed. Kept out of the test suite; run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // GET_PERMISSIONS fills requestedPermissions from the manifest, so every permission the
        // app declares is granted in one call.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Write-settings is an app op, not a runtime permission, so it is allowed through the
        // AppOpsManager shadow for the app's own uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, info.applicationInfo.uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start, resume and the rest. Passing the launch
        // intent gives it the same intent a launcher start would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Idling runs the work posted on the main looper, so screens started from posted code also
        // reach the started-activity queue before the loop reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // At most five screens are closed; the loop stops early at the first empty read of the
        // queue.
        for (int i = 0; i < 5; i++) {
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (opened == null) break;
            System.out.println("Opened on the way, closed with back: " + opened.getComponent().getClassName());
            // Pausing and resuming replays the launcher activity coming back to the front after
            // the opened screen closes with back. The idle that follows lets it start its next
            // screen, if any.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity activity = controller.visible().get();

        View root = activity.getWindow().getDecorView();
        // Measuring at exactly 480 by 800 and laying out at the same bounds matches the bitmap
        // size, so the whole decor view lands inside the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. try-with-resources closes the stream even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/screen.png. The screen shows:");
        print(root);
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Groups print nothing themselves, only their visible descendants, depth first in child
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        CharSequence description = view.getContentDescription();
        // A TextView counts as having text only when its text is non-empty. A leaf with neither
        // text nor a content description prints nothing.
        if (text.isEmpty() && description == null) return;
        System.out.println("  " + view.getClass().getSimpleName()
                + (text.isEmpty() ? "" : " \"" + text + "\"")
                + (description == null ? "" : " (" + description + ")"));
    }
}
