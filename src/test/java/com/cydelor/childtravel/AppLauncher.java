/*
 * Starts the app the way its launcher would under Robolectric, with the backend replacement
 * running, and follows each activity the latest screen starts, printing the visible texts of every
 * screen. When no further screen opens, it draws the last one into a PNG. It then pumps the main
 * looper until a dialog appears or the wait runs out, and prints that dialog's texts. The helpers
 * share no state.
 */
package com.cydelor.childtravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host does (`mvn -B test -Dtest=AppLauncher`): the manifest's MAIN/LAUNCHER
 * Activity with the backend replacement running; prints the texts of each screen that opens and
 * saves the top one as target/screen.png. Not a test: the default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("backend replacement: " + TestBackend.SERVER.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity; without one this returns null and the
        // next statement fails on getComponent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name so any launcher activity works; setup() runs create, start
        // and resume, so its views exist before print walks them.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        TestBackend.await(() -> true);
        print(screen);
        // Screens the app opens on top of it (the login screen while logged out)
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            print(screen);
        }
        // Saved before the dialog wait, so the image shows the screen without the update dialog.
        save(screen, "target/screen.png");
        // The version check's update dialog, once the backend replacement answers
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog shows within the wait, the run simply ends without failing.
        if (dialog != null) {
            System.out.println("== dialog");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Depends on the decor view having a laid-out size from the configured qualifiers; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(name);
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk that skips whole subtrees that are INVISIBLE or GONE; buttons print too,
     * since they are TextViews.
     */
    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
