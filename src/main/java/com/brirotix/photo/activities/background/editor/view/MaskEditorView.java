package com.brirotix.photo.activities.background.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;

/**
 * Background-removal editor. Shows the bitmap centred in a view of viewWidth x viewHeight and
 * keeps a mask of removed image pixels; removed pixels are drawn transparent, so the parent
 * layout's background shows through them.
 * <p>
 * Conventions:
 * <ul>
 * <li>The image (imageWidth x imageHeight) is drawn at scale {@code s} (1 at start) with its
 * top-left corner at {@code ((viewWidth - imageWidth * s) / 2 + offsetX,
 * (viewHeight - imageHeight * s) / 2 + offsetY)}; the offset starts at 0, so the image starts
 * centred. A view point (x, y) maps to image pixel {@code floor((x - left) / s)}.</li>
 * <li>{@link #setEraseOffset(int)} is the brush <em>diameter</em> in view pixels (default 40).
 * A pixel is painted when its centre lies within diameter / 2 / s image pixels of the segment
 * between successive touch points.</li>
 * <li>{@link #setMagicThreshold(int)} takes 0..100 (clamped, default 15). A pixel matches the
 * tapped colour when the largest difference over its A, R, G and B channels is at most
 * {@code threshold * 255 / 100} (integer division), so 0 matches the exact colour only. The fill
 * is 4-connected and follows the original image colours, whatever the current mask. A magic
 * tap acts on ACTION_DOWN; taps off the image are ignored. The apply methods restore the mask
 * from before the last tap and fill again; a brush stroke forgets the last tap.</li>
 * <li>Each finished stroke, magic tap or re-applied magic pass is one undo step; the history
 * keeps the last {@value #MAX_HISTORY} steps and a new edit clears redo.</li>
 * </ul>
 */
public class MaskEditorView extends View {

    public static final int MODE_ERASE = 0;
    public static final int MODE_UNERASE = 1;
    public static final int MODE_MAGIC_REMOVE = 2;
    public static final int MODE_MAGIC_RESTORE = 3;
    public static final int MODE_POSITION = 4;

    private static final int MAX_HISTORY = 20;
    private static final float MIN_SCALE = 0.25f;
    private static final float MAX_SCALE = 8f;
    private static final int[] NEIGHBOUR_X = {1, -1, 0, 0};
    private static final int[] NEIGHBOUR_Y = {0, 0, 1, -1};

    private final int imageWidth, imageHeight, viewWidth, viewHeight;
    private final int[] pixels;
    private final Bitmap display;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Bit y * imageWidth + x is set when that pixel is removed.
    private BitSet removed = new BitSet();
    private final Deque<BitSet> undoStack = new ArrayDeque<>();
    private final Deque<BitSet> redoStack = new ArrayDeque<>();

    private int mode = MODE_ERASE;
    private int eraseOffset = 40;
    private int magicThreshold = 15;

    private float offsetX, offsetY, scale = 1f;

    // Brush stroke in progress: the mask before it (null when none) and the last point, in view px.
    private BitSet strokeBefore;
    private boolean strokeErases;
    private float lastX, lastY;

    // Position gesture: the image point held under the fingers' focus, and the pinch start.
    private float anchorX, anchorY, startSpan, startScale;

    // Last magic tap: its image pixel and the mask as it was before it (null before any tap).
    private int magicX, magicY;
    private BitSet magicBefore;

    public MaskEditorView(Context context, Bitmap bitmap, int imageWidth, int imageHeight,
                          int viewWidth, int viewHeight) {
        super(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        pixels = new int[imageWidth * imageHeight];
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        display = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        updateDisplay(0, 0, this.imageWidth - 1, this.imageHeight - 1);

        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3f);
        brushPaint.setColor(0xFFFF4081);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Sets the brush diameter in view pixels (40, 60, 80 or 100 from the brush buttons). */
    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = Math.max(1, eraseOffset);
    }

    /** Sets the magic-wand tolerance on the seek bar's 0..100 scale; see the class notes. */
    public void setMagicThreshold(int threshold) {
        magicThreshold = Math.max(0, Math.min(100, threshold));
    }

    /** Redoes the last magic tap as a remove at the current threshold, replacing its result. */
    public void applyMagicRemove() {
        reapplyMagic(true);
    }

    /** Redoes the last magic tap as a restore at the current threshold, replacing its result. */
    public void applyMagicRestore() {
        reapplyMagic(false);
    }

    public void undo() {
        swapMask(undoStack, redoStack);
    }

    public void redo() {
        swapMask(redoStack, undoStack);
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void refresh() {
        invalidate();
    }

    /** Returns a new ARGB_8888 copy of the image where every removed pixel is fully transparent. */
    public Bitmap getResultBitmap() {
        Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        result.setPixels(maskedPixels(0, 0, imageWidth - 1, imageHeight - 1), 0, imageWidth,
                0, 0, imageWidth, imageHeight);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(imageLeft(), imageTop());
        canvas.scale(scale, scale);
        canvas.drawBitmap(display, 0, 0, bitmapPaint);
        canvas.restore();
        if (strokeBefore != null) {
            canvas.drawCircle(lastX, lastY, eraseOffset / 2f, brushPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (strokeBefore != null || mode == MODE_ERASE || mode == MODE_UNERASE) {
            handleBrush(event);
        } else if (mode == MODE_MAGIC_REMOVE || mode == MODE_MAGIC_RESTORE) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                magicTap(event.getX(), event.getY(), mode == MODE_MAGIC_REMOVE);
            }
        } else if (mode == MODE_POSITION) {
            handlePosition(event);
        }
        return true;
    }

    private float imageLeft() {
        return (viewWidth - imageWidth * scale) / 2f + offsetX;
    }

    private float imageTop() {
        return (viewHeight - imageHeight * scale) / 2f + offsetY;
    }

    /** Erase / unerase: one stroke from ACTION_DOWN to ACTION_UP (or CANCEL), one undo step. */
    private void handleBrush(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokeBefore = (BitSet) removed.clone();
                strokeErases = mode == MODE_ERASE;
                lastX = event.getX();
                lastY = event.getY();
                paintSegment(lastX, lastY, lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (strokeBefore == null) {
                    break;
                }
                if (event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        paintTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    paintTo(event.getX(), event.getY());
                }
                if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                    pushHistory(strokeBefore);
                    strokeBefore = null;
                    // A later threshold change must not undo this stroke by re-running an old tap.
                    magicBefore = null;
                }
                invalidate();
                break;
            default:
                break;
        }
    }

    private void paintTo(float x, float y) {
        paintSegment(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
    }

    /** Paints a round-capped segment between two view points into the mask. */
    private void paintSegment(float viewX0, float viewY0, float viewX1, float viewY1) {
        float ax = (viewX0 - imageLeft()) / scale, ay = (viewY0 - imageTop()) / scale;
        float bx = (viewX1 - imageLeft()) / scale, by = (viewY1 - imageTop()) / scale;
        float r = eraseOffset / 2f / scale;
        int x0 = Math.max(0, (int) Math.floor(Math.min(ax, bx) - r));
        int y0 = Math.max(0, (int) Math.floor(Math.min(ay, by) - r));
        int x1 = Math.min(imageWidth - 1, (int) Math.ceil(Math.max(ax, bx) + r));
        int y1 = Math.min(imageHeight - 1, (int) Math.ceil(Math.max(ay, by) + r));
        if (x0 > x1 || y0 > y1) {
            return;
        }
        float dx = bx - ax, dy = by - ay, length2 = dx * dx + dy * dy, r2 = r * r;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float px = x + 0.5f - ax, py = y + 0.5f - ay;
                float t = length2 > 0 ? Math.max(0f, Math.min(1f, (px * dx + py * dy) / length2)) : 0f;
                float ex = px - t * dx, ey = py - t * dy;
                if (ex * ex + ey * ey <= r2) {
                    removed.set(y * imageWidth + x, strokeErases);
                }
            }
        }
        updateDisplay(x0, y0, x1, y1);
        invalidate();
    }

    /** Magic tap at a view point: one flood fill, one undo step. Taps off the image are ignored. */
    private void magicTap(float viewX, float viewY, boolean remove) {
        int x = (int) Math.floor((viewX - imageLeft()) / scale);
        int y = (int) Math.floor((viewY - imageTop()) / scale);
        if (x < 0 || y < 0 || x >= imageWidth || y >= imageHeight) {
            return;
        }
        magicX = x;
        magicY = y;
        magicBefore = (BitSet) removed.clone();
        pushHistory((BitSet) removed.clone());
        floodFill(x, y, remove);
        updateAll();
    }

    /** Restores the mask from before the last tap and fills again; this is one new undo step. */
    private void reapplyMagic(boolean remove) {
        if (magicBefore == null) {
            return;
        }
        pushHistory(removed);
        removed = (BitSet) magicBefore.clone();
        floodFill(magicX, magicY, remove);
        updateAll();
    }

    /** Sets or clears the 4-connected area of colours within the threshold of the seed's colour. */
    private void floodFill(int seedX, int seedY, boolean remove) {
        int tolerance = magicThreshold * 255 / 100;
        int start = seedY * imageWidth + seedX;
        int seed = pixels[start];
        BitSet visited = new BitSet(pixels.length);
        int[] stack = new int[256];
        int size = 0;
        stack[size++] = start;
        visited.set(start);
        while (size > 0) {
            int index = stack[--size];
            removed.set(index, remove);
            int x = index % imageWidth, y = index / imageWidth;
            for (int k = 0; k < 4; k++) {
                int nx = x + NEIGHBOUR_X[k], ny = y + NEIGHBOUR_Y[k];
                if (nx < 0 || ny < 0 || nx >= imageWidth || ny >= imageHeight) {
                    continue;
                }
                int next = ny * imageWidth + nx;
                if (visited.get(next) || colourDistance(pixels[next], seed) > tolerance) {
                    continue;
                }
                visited.set(next);
                if (size == stack.length) {
                    stack = Arrays.copyOf(stack, size * 2);
                }
                stack[size++] = next;
            }
        }
    }

    private static int colourDistance(int a, int b) {
        int d = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            d = Math.max(d, Math.abs(((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF)));
        }
        return d;
    }

    /** Position: the image point under the fingers' focus follows it; two fingers also scale. */
    private void handlePosition(MotionEvent event) {
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float fx = 0, fy = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                fx += event.getX(i);
                fy += event.getY(i);
                count++;
            }
        }
        if (count == 0 || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return;
        }
        fx /= count;
        fy /= count;
        float span = 0;
        for (int i = 0; count > 1 && i < event.getPointerCount(); i++) {
            if (i != lifted) {
                span += (float) Math.hypot(event.getX(i) - fx, event.getY(i) - fy) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (startSpan > 1f && span > 0) {
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * span / startSpan));
            }
            offsetX = fx - anchorX * scale - (viewWidth - imageWidth * scale) / 2f;
            offsetY = fy - anchorY * scale - (viewHeight - imageHeight * scale) / 2f;
            invalidate();
        } else {
            // A finger went down or up: restart the gesture from the current placement.
            anchorX = (fx - imageLeft()) / scale;
            anchorY = (fy - imageTop()) / scale;
            startSpan = span;
            startScale = scale;
        }
    }

    /** Moves the current mask onto {@code to} and takes the top of {@code from} as the mask. */
    private void swapMask(Deque<BitSet> from, Deque<BitSet> to) {
        if (from.isEmpty()) {
            return;
        }
        to.push(removed);
        removed = from.pop();
        updateAll();
    }

    private void pushHistory(BitSet before) {
        undoStack.push(before);
        while (undoStack.size() > MAX_HISTORY) {
            undoStack.removeLast();
        }
        redoStack.clear();
    }

    private void updateAll() {
        updateDisplay(0, 0, imageWidth - 1, imageHeight - 1);
        invalidate();
    }

    private void updateDisplay(int x0, int y0, int x1, int y1) {
        int w = x1 - x0 + 1, h = y1 - y0 + 1;
        display.setPixels(maskedPixels(x0, y0, x1, y1), 0, w, x0, y0, w, h);
    }

    /** The image pixels of a rectangle (inclusive bounds), with removed pixels transparent. */
    private int[] maskedPixels(int x0, int y0, int x1, int y1) {
        int w = x1 - x0 + 1;
        int[] out = new int[w * (y1 - y0 + 1)];
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                int index = y * imageWidth + x;
                out[(y - y0) * w + x - x0] = removed.get(index) ? Color.TRANSPARENT : pixels[index];
            }
        }
        return out;
    }
}
