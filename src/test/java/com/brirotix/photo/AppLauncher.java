/*
 * Launches the main screen under Robolectric in a 360 x 640 dp xxhdpi configuration, prints every
 * visible text it holds, then measures, lays out and draws the window into a bitmap saved as a
 * PNG. The layout pass is done by hand so the decor view has a size when drawn outside a real
 * window.
 */
package com.brirotix.photo;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.photo.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (the README's start command): launches MainActivity, prints
 * the texts it shows and saves its screen as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // 1080 x 1920 px is the configured 360 x 640 dp at xxhdpi's factor of 3, and the bitmap
        // below uses the same size, so the drawing fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        // The path is relative to the working directory, so if target does not exist, opening the
        // stream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home-screen.png");
    }

    /**
     * Depth-first walk; visibility is checked only on TextViews (Buttons and EditTexts count as
     * subclasses), so children of a hidden ViewGroup are still visited and printed.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
