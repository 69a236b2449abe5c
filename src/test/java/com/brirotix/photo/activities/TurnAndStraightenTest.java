/*
 * Robolectric tests for a photo flow that passes bitmaps between activities through static fields.
 * OrientationActivity decodes the photo named by the intent's URI into
 * OrientationActivity.currentBitmap and turns it in quarter turns. StraightenActivity reads that
 * same static bitmap and turns it by a seek-bar angle. Its result goes out through BitmapHolder at
 * the original size. So each test must set the statics, such as photoInfo or currentBitmap, before
 * building the activity that reads them.
 */
package com.brirotix.photo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brirotix.photo.BitmapHolder;
import com.brirotix.photo.PhotoSize;
import com.brirotix.photo.Straightener;
import com.brirotix.photo.rd.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** OrientationActivity's quarter turns and StraightenActivity's small turn, with Straightener's cover rule. */
@RunWith(RobolectricTestRunner.class)
public class TurnAndStraightenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Makes a gray image with a 20 by 20 square of markColor covering markX to markX+19 and markY
     * to markY+19, so tests can find where that square lands after a turn.
     */
    private static Bitmap image(int width, int height, int markX, int markY, int markColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        Paint paint = new Paint();
        paint.setColor(markColor);
        new Canvas(bitmap).drawRect(markX, markY, markX + 20, markY + 20, paint);
        return bitmap;
    }

    @Test
    public void turn() throws Exception {
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image(600, 400, 0, 0, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the activity is built, because the activity reads it in setup; the flag
        // checks below expect flag_de from it.
        OrientationActivity.photoInfo = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_de", "Germany", "35x45mm");
        OrientationActivity activity = Robolectric.buildActivity(OrientationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        ImageView view = activity.findViewById(R.id.image);
        assertSame(OrientationActivity.currentBitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(600, OrientationActivity.currentBitmap.getWidth());

        activity.findViewById(R.id.btn_rotate_right).performClick();
        Bitmap turned = OrientationActivity.currentBitmap;
        assertEquals(400, turned.getWidth());
        assertEquals(600, turned.getHeight());
        // A clockwise quarter turn sends (x, y) to (399 - y, x) in the 400-wide result. The red
        // square at 0..19, 0..19 therefore lands at 380..399, 0..19, which puts (390, 10) in it
        // and leaves (10, 10) gray.
        assertEquals(Color.RED, turned.getPixel(390, 10));
        assertEquals(Color.GRAY, turned.getPixel(10, 10));
        assertSame(turned, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(R.drawable.flag_de, OrientationActivity.flagDrawableId);
        assertNotNull(activity.findViewById(R.id.btn_flag).getBackground());

        activity.findViewById(R.id.done).performClick();
        assertEquals(StraightenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An intent with no data has no photo to load, so the activity is expected to finish at
        // once and show the error toast.
        OrientationActivity empty = Robolectric.buildActivity(OrientationActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(activity.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void straighten() {
        // The blue square spans 250..269 by 190..209, so its centre is about (260, 200).
        Bitmap source = image(400, 600, 250, 190, Color.BLUE);
        OrientationActivity.currentBitmap = source;
        StraightenActivity activity = Robolectric.buildActivity(StraightenActivity.class).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        Bitmap preview = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        Bitmap before = preview.copy(Bitmap.Config.ARGB_8888, false);
        // Progress 60 gives 15 degrees here, and progress 45 below gives an unchanged image, so 45
        // is the seek bar's zero point.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60, true);
        assertEquals(15f, activity.angle, 0f);
        assertFalse(before.sameAs(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap()));

        activity.findViewById(R.id.done).performClick();
        Bitmap result = BitmapHolder.getBitmap();
        assertEquals(400, result.getWidth());
        assertEquals(600, result.getHeight());
        // The mark's centre (260, 200) turned clockwise about (200, 300), then scaled to cover.
        double a = Math.toRadians(15), cos = Math.cos(a), sin = Math.sin(a);
        // The turned image's bounding box, divided by the original size, gives the zoom that lets
        // it cover the whole frame. At 15 degrees this is max(541.7 / 400, 683.1 / 600), which is
        // about 1.354.
        double scale = Math.max((400 * cos + 600 * sin) / 400, (400 * sin + 600 * cos) / 600);
        double dx = 60, dy = -100;
        // Traced: 60·cos + 100·sin ≈ 83.84, times 1.354 gives about 113.5, so x ≈ 314. Then 60·sin
        // − 100·cos ≈ −81.06, times 1.354 gives about −109.8, so y ≈ 190.
        int x = (int) Math.round(200 + scale * (dx * cos - dy * sin));
        int y = (int) Math.round(300 + scale * (dx * sin + dy * cos));
        assertEquals(Color.BLUE, result.getPixel(x, y));
        // The mark has moved away, so its old place now shows gray.
        assertEquals(Color.GRAY, result.getPixel(260, 200));
        assertEquals(RemoveBackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 45, true);
        activity.findViewById(R.id.done).performClick();
        // At zero angle the result matches the source pixel for pixel.
        assertTrue(BitmapHolder.getBitmap().sameAs(source));
    }

    @Test
    public void straightenLeavesNoEmptyCorners() {
        // Every pixel here is opaque, so any corner with alpha below 255 would be an uncovered gap
        // left by the turn.
        Bitmap opaque = image(300, 200, 10, 10, Color.GREEN);
        Straightener straightener = Straightener.getInstance();
        for (float angle : new float[]{15, -45}) {
            // The Straightener instance keeps its angle between calls, so it is set before each
            // straighten. The test tries both directions, 15 and −45.
            straightener.setAngle(angle);
            Bitmap result = straightener.straighten(opaque);
            assertEquals(300, result.getWidth());
            assertEquals(200, result.getHeight());
            for (int[] corner : new int[][]{{0, 0}, {299, 0}, {0, 199}, {299, 199}}) {
                assertEquals("corner at " + angle, 255, Color.alpha(result.getPixel(corner[0], corner[1])));
            }
        }
    }
}
