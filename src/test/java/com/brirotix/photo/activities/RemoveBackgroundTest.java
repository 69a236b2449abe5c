/*
 * Tests RemoveBackgroundActivity's MaskEditorView by sending touches and button clicks and reading
 * pixels of the editor's result bitmap. start builds a 400 x 600 source, hands it over through
 * BitmapHolder, and works out where the image sits on screen so touch() can aim at image
 * coordinates. The editor holds the image at 200 x 300, half size: blue covers x 0 to 99, the
 * stripe x 100 to 119, and the lone square x 160 to 179, y 20 to 39. The tests cover brush
 * erasing, the magic fill's threshold and connectivity, moving the image, undo and redo, and the
 * hand-off to cropping.
 */
package com.brirotix.photo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.brirotix.photo.BitmapHolder;
import com.brirotix.photo.rd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RemoveBackgroundActivity with its MaskEditorView: brush, magic fill, position, history. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBackgroundTest {
    /**
     * STRIPE differs from BLUE only in red, by 0x33 = 51: a threshold of 20 gives 20 x 255 / 100 =
     * 51 and includes it, while 19 gives 48 and does not.
     */
    private static final int BLUE = 0xFF0000FF, STRIPE = 0xFF3300FF;
    private RemoveBackgroundActivity activity;
    /**
     * Screen offset of the image inside the editor, added to every touch.
     */
    private float left, top;

    /** 400 x 600: blue left half; red right half with a 40 px STRIPE by the blue and an isolated blue square. */
    private void start() {
        Bitmap b = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        fill(b, 0, 0, 200, 600, BLUE);
        fill(b, 200, 0, 240, 600, STRIPE);
        fill(b, 320, 40, 360, 80, BLUE);
        BitmapHolder.setBitmap(b);
        activity = Robolectric.buildActivity(RemoveBackgroundActivity.class).setup().get();
        assertEquals(200, activity.imageWidth);
        // The image is taken to be centred in the editor's screen area.
        left = (activity.screenWidth - activity.imageWidth) / 2f;
        top = (activity.screenHeight - activity.imageHeight) / 2f;
    }

    private static void fill(Bitmap b, int x0, int y0, int x1, int y1, int c) {
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) b.setPixel(x, y, c);
    }

    private void touch(int action, float imageX, float imageY) {
        activity.editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, left + imageX, top + imageY, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setProgress alone does not refill; calling onStopTrackingTouch as a released finger would
     * re-runs the last magic pass at the new threshold.
     */
    private void threshold(int t) {
        SeekBar bar = activity.findViewById(R.id.magic_seekbar);
        bar.setProgress(t);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Pixel of the result at (x, y) in the 200 x 300 image the editor holds. */
    private int at(int x, int y) {
        return activity.editor.getResultBitmap().getPixel(x, y);
    }

    @Test
    public void eraseUndoRedoAndDoneOpenCrop() {
        start();
        assertSame(activity.findViewById(R.id.mainLayout), activity.editor.getParent());
        assertFalse(activity.editor.canUndo());
        // A vertical stroke at x 20 from y 50 to 150: (35, 150) cleared and (45, 100) kept bound
        // the brush radius between 15 and 25 px.
        touch(MotionEvent.ACTION_DOWN, 20, 50);
        touch(MotionEvent.ACTION_MOVE, 20, 100);
        touch(MotionEvent.ACTION_UP, 20, 150);
        assertEquals(Color.TRANSPARENT, at(20, 100));
        assertEquals(Color.TRANSPARENT, at(35, 150));
        assertEquals(BLUE, at(20, 200));
        assertEquals(BLUE, at(45, 100));
        click(R.id.redoButton); // any click syncs the history buttons
        assertTrue(activity.findViewById(R.id.undoButton).isEnabled());

        click(R.id.undoButton);
        assertEquals(BLUE, at(20, 100));
        assertTrue(activity.findViewById(R.id.redoButton).isEnabled());
        // The whole stroke is a single history step, so one undo empties undo.
        assertFalse(activity.findViewById(R.id.undoButton).isEnabled());
        click(R.id.redoButton);
        assertEquals(Color.TRANSPARENT, at(20, 100));

        click(R.id.done);
        assertEquals(CropPhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The edited image is handed to the crop screen through this static field at image size,
        // 200 x 300.
        Bitmap result = RemoveBackgroundActivity.resultBitmap;
        assertEquals(200, result.getWidth());
        assertEquals(300, result.getHeight());
        assertEquals(Color.TRANSPARENT, result.getPixel(20, 100));
        assertEquals(Color.RED, result.getPixel(150, 100));
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void magicFillFollowsThresholdAndConnectivity() {
        start();
        click(R.id.magicButton);
        threshold(10);
        assertFalse("no pass before a tap", activity.editor.canUndo());
        tap(10, 10);
        // Every seventh row checks the blue half's edge column and a diagonal across it, both
        // cleared at threshold 10 (25).
        for (int y = 0; y < 300; y += 7) {
            assertEquals(Color.TRANSPARENT, at(99, y));
            assertEquals(Color.TRANSPARENT, at(y % 100, y));
        }
        // The stripe's difference of 51 exceeds 25, and the square is cut off from the tap by red
        // pixels.
        assertEquals(STRIPE, at(100, 10));
        assertEquals(Color.RED, at(150, 150));
        assertEquals("not connected", BLUE, at(170, 30));

        threshold(20);
        assertEquals("51 <= 20 * 255 / 100", Color.TRANSPARENT, at(110, 200));
        assertEquals(Color.RED, at(125, 200));
        // Even at 51 the square stays, because red still separates it from the cleared area.
        assertEquals(BLUE, at(170, 30));
        threshold(19);
        assertEquals("the pass replaces the last one", STRIPE, at(110, 200));
        assertEquals(Color.TRANSPARENT, at(50, 200));

        click(R.id.magic_restore_button);
        // Restore puts back the connected region, as far as the opposite corner (0, 299).
        tap(50, 50);
        assertEquals(BLUE, at(50, 50));
        assertEquals(BLUE, at(0, 299));

        click(R.id.magic_remove_button);
        tap(60, 60);
        // The result before the move; dragging in position mode by (30, 40) must leave the
        // result's pixels unchanged.
        Bitmap before = activity.editor.getResultBitmap();
        click(R.id.positionButton);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 80, 90);
        touch(MotionEvent.ACTION_UP, 80, 90);
        assertTrue(before.sameAs(activity.editor.getResultBitmap()));
        click(R.id.magic_restore_button);
        // After the move, the tap at (125, 45) lands on image (125 - 30, 45 - 40) = (95, 5),
        // inside the blue half, so the blue half is restored.
        tap(125, 45);
        assertEquals("the tap hit image (95, 5) of the moved image", BLUE, at(50, 50));
        assertEquals(Color.RED, at(125, 45));
    }

    @Test
    public void undoRedoHistory() {
        start();
        click(R.id.magicButton);
        // The tap is one step and the threshold change another, which the two undos below take
        // back one at a time.
        tap(10, 10);
        threshold(20);
        click(R.id.undoButton);
        assertEquals(STRIPE, at(110, 10));
        assertEquals(Color.TRANSPARENT, at(10, 10));
        click(R.id.undoButton);
        assertEquals(BLUE, at(10, 10));
        assertFalse(activity.editor.canUndo());
        click(R.id.redoButton);
        click(R.id.redoButton);
        assertEquals(Color.TRANSPARENT, at(110, 10));
        assertFalse(activity.editor.canRedo());

        click(R.id.undoButton);
        assertTrue(activity.editor.canRedo());
        // At threshold 20 the tap in the red half clears it as a new step.
        tap(150, 150);
        assertFalse("a new edit clears redo", activity.editor.canRedo());
        assertEquals(Color.TRANSPARENT, at(150, 150));

        for (int i = 0; i < 25; i++) tap(150, 150);
        for (int i = 0; i < 20; i++) activity.editor.undo();
        assertFalse("history keeps 20 steps", activity.editor.canUndo());
        // Only the newest 20 of the 26 steps can be undone, so the red half stays cleared.
        assertEquals(Color.TRANSPARENT, at(150, 150));
    }
}
