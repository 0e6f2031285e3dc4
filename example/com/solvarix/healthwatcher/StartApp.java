/*
 * Walks the app's launch chain under Robolectric. It builds SplashActivity, then drains the main
 * looper and prints the class name and visible texts of the current screen. It then follows the
 * activity that screen started, and stops at the first screen that starts none. Each next activity
 * is built from the class named in the started intent, together with that intent, so its extras
 * arrive as they would on a device. The last screen's decor view is drawn into a bitmap and
 * written as a PNG, and printTexts is the recursive helper for the text dump.
 */
package com.solvarix.healthwatcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvarix.healthwatcher.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric: SplashActivity, then each activity
 * that is started in turn. Prints what each screen shows and writes target/start.png of the
 * last one. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so the splash's onCreate
        // has already called startActivity before the loop begins.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            // Runs work posted to the main thread, so text set from posted work is printed and any
            // start it makes is recorded before the check below.
            ShadowLooper.idleMainLooper();
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            // Each recorded intent is returned once, so every start is followed once; a screen
            // that starts nothing ends the walk and is the one captured.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Resolved by name from the explicit component; a class that is not an Activity fails
            // in asSubclass with ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // The window follows the configured w360dp-h640dp at xhdpi, about 720 by 1280 pixels;
        // native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target directory does
        // not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first in child order, printing every shown TextView, buttons and edit fields included,
     * that has text and some part on screen.
     */
    private static void printTexts(View view) {
        // isShown also checks every ancestor, so a hidden group prunes its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect is false for a view clipped wholly out of sight, so text scrolled
        // away is not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
