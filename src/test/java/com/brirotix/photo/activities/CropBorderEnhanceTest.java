/*
 * Covers the editing steps after background removal: cropping to the chosen size's ratio, drawing
 * and colouring the border, and saving to PhotoStorage.directory behind a progress dialog. It also
 * covers the enhance panel's slider values, the help dialogs shown on first launch and the
 * checkerboard drawable. Screens get their input from static fields
 * (RemoveBackgroundActivity.resultBitmap, CropPhotoActivity.croppedBitmap,
 * OrientationActivity.photoInfo), which each helper sets before building the activity. Work that
 * ends on the main looper is pushed through by idling it, and saving is awaited by polling with a
 * ten-second limit.
 */
package com.brirotix.photo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.checker.CheckerboardDrawable;

import com.brirotix.photo.BitmapLoader;
import com.brirotix.photo.PhotoSize;
import com.brirotix.photo.PhotoStorage;
import com.brirotix.photo.rd.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Crop, enhance, border and save, and the checkerboard. */
@RunWith(RobolectricTestRunner.class)
public class CropBorderEnhanceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each pixel a colour of its own. */
    private static Bitmap unique(int w, int h) {
        // Each colour is the pixel index with full alpha, so pixels stay distinct while w * h is
        // at most 2^24. A sameAs check against a sub-bitmap therefore pins the exact crop offset.
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = 0xFF000000 | i;
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** A 200 x 300 photo: red left half, blue right half, green last 10 columns. */
    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 300; y++) b.setPixel(x, y, x < 100 ? Color.RED : x < 190 ? Color.BLUE : Color.GREEN);
        }
        return b;
    }

    private static String nextActivity(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sets the source and a w x h mm size, builds the crop screen and presses done. This leaves
     * the result in CropPhotoActivity.croppedBitmap and a started intent to read.
     */
    private static CropPhotoActivity crop(Bitmap source, int w, int h) {
        RemoveBackgroundActivity.resultBitmap = source;
        OrientationActivity.photoInfo = new PhotoSize(w, h, PhotoSize.UNIT_MM, "flag_gb", "UK", "size");
        CropPhotoActivity a = Robolectric.buildActivity(CropPhotoActivity.class).setup().get();
        a.findViewById(R.id.done).performClick();
        return a;
    }

    private static AddBorderActivity border() {
        CropPhotoActivity.croppedBitmap = photo();
        OrientationActivity.photoInfo = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_gb", "UK", "size");
        return Robolectric.buildActivity(AddBorderActivity.class).setup().get();
    }

    /**
     * Expects the ImageView to hold a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void cropKeepsTheSizesRatio() {
        Bitmap source = unique(400, 600);
        CropPhotoActivity a = crop(source, 35, 45);
        assertEquals("Size\n35mm x 45mm", ((TextView) a.findViewById(R.id.title)).getText().toString());
        Bitmap c = CropPhotoActivity.croppedBitmap;
        assertEquals(400, c.getWidth());
        // 400 * 45 / 35 is about 514.3, so the crop is 400 x 514 and centred vertically: (600 -
        // 514) / 2 = 43 rows down from the top.
        assertTrue(Math.abs(c.getHeight() - 400 * 45 / 35f) <= 1);
        assertTrue(c.sameAs(Bitmap.createBitmap(source, 0, 43, 400, 514)));
        assertEquals(AddBorderActivity.class.getName(), nextActivity(a));
    }

    @Test
    public void borderColourAndSave() throws Exception {
        AddBorderActivity a = border();
        // Slider progress 10 is checked against 10 dp converted to pixels at the test density.
        int p = BitmapLoader.dpToPx(a, 10);
        ((SeekBar) a.findViewById(R.id.seekbar)).setProgress(10);
        Bitmap b = shown(a, R.id.image);
        assertEquals(200, b.getWidth());
        assertEquals(300, b.getHeight());
        // The first p pixels in from each edge are white, while the output keeps the 200 x 300
        // size.
        for (int i = 0; i < p; i++) {
            assertEquals(Color.WHITE, b.getPixel(i, 150));
            assertEquals(Color.WHITE, b.getPixel(199 - i, 150));
            assertEquals(Color.WHITE, b.getPixel(50, i));
            assertEquals(Color.WHITE, b.getPixel(150, 299 - i));
        }
        assertEquals(Color.RED, b.getPixel(p, 150));
        // Green shows at 199 - p only if the photo was shrunk to fit inside the border; a border
        // laid over the edges would cover the last green columns.
        assertEquals("scaled, not cut", Color.GREEN, b.getPixel(199 - p, 150));

        a.findViewById(R.id.btn_color_palete).performClick();
        // The picker's hue slider is found by its tag. Hue 120 is pure green, and the border takes
        // that colour after the positive button and a looper idle.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) picker.getWindow().getDecorView().findViewWithTag("hue")).setProgress(120);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        b = shown(a, R.id.image);
        assertEquals(Color.GREEN, b.getPixel(p / 2, 150));
        assertEquals(Color.RED, b.getPixel(p + 5, 150));

        // Saving into the temporary folder lets the test expect exactly one file there.
        PhotoStorage.directory = tmp.getRoot().getPath();
        a.findViewById(R.id.done).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent preview = null;
        // Keeps idling the main looper, 50 ms apart, until the preview intent has been seen and
        // the progress dialog is gone, for at most ten seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (preview == null || progress.isShowing()); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (preview == null) preview = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(preview);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("picture_saved", false));
        File[] files = tmp.getRoot().listFiles();
        assertEquals(1, files.length);
        // The file name is the width and height of the 35 x 45 mm size followed by digits.
        assertTrue(files[0].getName(), files[0].getName().matches("35_45_\\d+\\.jpg"));
        assertEquals(files[0].getPath(), preview.getStringExtra("uri"));
        // The saved JPEG keeps the 200 px width of the bordered image.
        assertEquals(200, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
    }

    @Test
    public void borderSaveFailuresAreShown() throws Exception {
        File taken = tmp.newFile("taken");
        // A path under a regular file cannot be made a directory, which gives create_dir_err.
        // Using the file itself as the directory gets past that step, but writing into it fails,
        // which gives error_while_saving.
        Object[][] cases = {{new File(taken, "photos").getPath(), R.string.create_dir_err},
                {taken.getPath(), R.string.error_while_saving}};
        for (Object[] c : cases) {
            AddBorderActivity a = border();
            PhotoStorage.directory = (String) c[0];
            a.findViewById(R.id.done).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Here only the progress dialog is awaited, because no preview is expected to start.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && progress.isShowing(); Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(progress.isShowing());
            assertEquals(a.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void enhancePanelKeepsValues() {
        CropPhotoActivity.croppedBitmap = photo();
        EnhanceActivity a = Robolectric.buildActivity(EnhanceActivity.class).setup().get();
        // The enhance screen first shows the very crop bitmap instance.
        assertSame(CropPhotoActivity.croppedBitmap, shown(a, R.id.imageView));
        SeekBar bar = a.findViewById(R.id.seekbar);
        a.findViewById(R.id.contrast).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekbar_lay).getVisibility());
        assertEquals(50, bar.getProgress());
        bar.setProgress(80);
        // onStopTrackingTouch is called directly, because setProgress alone does not fire the
        // tracking callbacks.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        a.findViewById(R.id.btn_ok).performClick();
        // Each panel keeps its own value: brightness still shows 50, while contrast comes back at
        // 80.
        a.findViewById(R.id.brightness).performClick();
        assertEquals(50, bar.getProgress());
        a.findViewById(R.id.contrast).performClick();
        assertEquals(80, bar.getProgress());
        assertEquals(80, a.contrastValue);
        // Cancel sets contrast back to 50 and moves the bar with it.
        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(50, a.contrastValue);
        assertEquals(50, bar.getProgress());
        a.findViewById(R.id.done).performClick();
        assertEquals(AddBorderActivity.class.getName(), nextActivity(a));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void helpOpensByItselfOnlyTheFirstTimeAndOnRequest() {
        OrientationActivity.currentBitmap = photo();
        CropPhotoActivity.croppedBitmap = photo();
        Object[][] screens = {{StraightenActivity.class, R.string.help_straighten},
                {AddBorderActivity.class, R.string.help_add_border}, {EnhanceActivity.class, R.string.help_enhance}};
        for (Object[] screen : screens) {
            // On the first launch, each screen opens its help dialog by itself.
            Activity first = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(help.isShowing());
            assertEquals(first.getString((Integer) screen[1]), shadowOf(help).getMessage().toString());
            help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Activity second = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            // A second launch opens nothing new, so the latest dialog is still the first one. The
            // tutorial button then opens a fresh dialog with the same message.
            assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
            second.findViewById(R.id.tutorial).performClick();
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(help, again);
            assertTrue(again.isShowing());
            assertEquals(first.getString((Integer) screen[1]), shadowOf(again).getMessage().toString());
        }
    }

    @Test
    public void checkerboardDrawsTheTwoGreys() {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CheckerboardDrawable d = CheckerboardDrawable.createDefault();
        d.setBounds(0, 0, 100, 100);
        d.draw(new Canvas(b));
        // Cells alternate between the two greys: (10,10) and (50,50) share one, and (50,10) and
        // (10,50) share the other.
        assertEquals(0xFFC2C2C2, b.getPixel(10, 10));
        assertEquals(0xFFF3F3F3, b.getPixel(50, 10));
        assertEquals(0xFFF3F3F3, b.getPixel(10, 50));
        assertEquals(0xFFC2C2C2, b.getPixel(50, 50));
    }

    @Test
    public void borderAndRatioRules() {
        AddBorderActivity a = border();
        SeekBar bar = a.findViewById(R.id.seekbar);
        // Moving from 20 to 10 must leave a 10 dp border; drawing over the already bordered image
        // would make p + 1 white rather than red.
        bar.setProgress(20);
        bar.setProgress(10);
        int p = BitmapLoader.dpToPx(a, 10);
        assertEquals("borders do not stack", Color.RED, shown(a, R.id.image).getPixel(p + 1, 150));
        // With a border of 0, the screen shows the crop bitmap instance itself.
        bar.setProgress(0);
        assertSame("border 0 shows the crop itself", CropPhotoActivity.croppedBitmap, shown(a, R.id.image));

        Bitmap wide = unique(600, 400);
        // A 600 x 400 source cut to a square keeps its full height and is centred horizontally:
        // (600 - 400) / 2 = 100.
        crop(wide, 51, 51);
        assertTrue(CropPhotoActivity.croppedBitmap.sameAs(Bitmap.createBitmap(wide, 100, 0, 400, 400)));
    }
}
