// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper): a small
// crop view with only the members this app calls, written for this project; not the library's code.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view (centred, aspect kept) with a crop frame over it; the area
 * outside the frame is dimmed. The frame is kept in bitmap pixels, so it does not depend on
 * layout. The frame keeps the aspect ratio and starts as the largest centred frame of that ratio
 * inside the bitmap. One finger moves it, a two-finger pinch resizes it about its centre keeping
 * its ratio; it always stays inside the image. Touches map to bitmap pixels through the fit scale
 * (scale 1 while the view has no size yet).
 */
public class CropImageView extends View {
    private static final float MIN_FRAME = 10f;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private int ratioX = 1;
    private int ratioY = 1;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the image to crop and resets the frame. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    /** Does nothing: the frame always keeps the ratio given to setAspectRatio. */
    public void setFixedAspectRatio(boolean fixed) {
    }

    /** Sets the frame's width:height ratio; resets the frame. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        ratioX = aspectRatioX;
        ratioY = aspectRatioY;
        resetFrame();
    }

    /** Returns the bitmap's pixels under the frame, at the bitmap's resolution, or null. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth()));
        int h = Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight()));
        int x = Math.max(0, Math.min(Math.round(frame.left), bitmap.getWidth() - w));
        int y = Math.max(0, Math.min(Math.round(frame.top), bitmap.getHeight() - h));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** The largest centred frame of the ratio. */
    private void resetFrame() {
        if (bitmap == null) {
            frame.setEmpty();
        } else {
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            float w = bw;
            float h = Math.min(bh, Math.round(bw * ratioY / ratioX));
            if (bw * ratioY > bh * ratioX) {
                w = Math.min(bw, Math.round(bh * ratioX / ratioY));
            }
            frame.set(0, 0, w, h);
            frame.offset(Math.round((bw - w) / 2), Math.round((bh - h) / 2));
        }
        invalidate();
    }

    /** View pixels per bitmap pixel; 1 while the view has no size. */
    private float scale() {
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float s = scale();
        float left = (getWidth() - bitmap.getWidth() * s) / 2;
        float top = (getHeight() - bitmap.getHeight() * s) / 2;
        RectF image = new RectF(left, top, left + bitmap.getWidth() * s,
                top + bitmap.getHeight() * s);
        RectF f = new RectF(left + frame.left * s, top + frame.top * s,
                left + frame.right * s, top + frame.bottom * s);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        canvas.drawRect(image.left, image.top, image.right, f.top, dimPaint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, dimPaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                remember(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        ? event.getActionIndex() : -1);
                return true;
            case MotionEvent.ACTION_MOVE:
                float s = scale();
                if (event.getPointerCount() >= 2) {
                    float span = span(event, -1);
                    if (lastSpan > 0 && span > 0) {
                        resizeBy(span / lastSpan);
                    }
                    lastSpan = span;
                } else if (event.getPointerCount() == 1) {
                    moveBy((event.getX() - lastX) / s, (event.getY() - lastY) / s);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Records the first pointer still down and the span of the first two (skipping one). */
    private void remember(MotionEvent event, int skip) {
        int first = skip == 0 ? 1 : 0;
        if (first < event.getPointerCount()) {
            lastX = event.getX(first);
            lastY = event.getY(first);
        }
        lastSpan = event.getPointerCount() - (skip >= 0 ? 1 : 0) >= 2 ? span(event, skip) : 0;
    }

    /** Distance between the first two pointers, leaving out the one at index skip. */
    private static float span(MotionEvent event, int skip) {
        int a = skip == 0 ? 1 : 0;
        int b = a + 1 == skip ? a + 2 : a + 1;
        return (float) Math.hypot(event.getX(a) - event.getX(b), event.getY(a) - event.getY(b));
    }

    /** Moves the frame by (dx, dy) bitmap pixels, stopping at the image's edges. */
    private void moveBy(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Scales the frame about its centre keeping its ratio, then shifts it back inside. */
    private void resizeBy(float factor) {
        if (factor <= 0 || frame.isEmpty()) {
            return;
        }
        float ratio = (float) ratioY / ratioX;
        float maxW = Math.min(bitmap.getWidth(), bitmap.getHeight() / ratio);
        float minW = Math.min(maxW, Math.max(MIN_FRAME, MIN_FRAME / ratio));
        float w = Math.max(minW, Math.min(maxW, frame.width() * factor));
        float h = w * ratio;
        float cx = frame.centerX();
        float cy = frame.centerY();
        frame.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        moveBy(Math.max(0, -frame.left) - Math.max(0, frame.right - bitmap.getWidth()), 0);
        moveBy(0, Math.max(0, -frame.top) - Math.max(0, frame.bottom - bitmap.getHeight()));
    }
}
