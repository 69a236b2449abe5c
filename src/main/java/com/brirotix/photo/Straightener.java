package com.brirotix.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;

/**
 * Turns a photo by a small angle about its centre. The turned image keeps its width and height and
 * is scaled up just enough that no empty corner shows. One shared instance keeps the angle and the
 * screen-sized preview that follows it.
 */
public class Straightener {
    private static Straightener instance;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap previewSource;
    private Bitmap preview;
    private float angle;

    public static synchronized Straightener getInstance() {
        if (instance == null) {
            instance = new Straightener();
        }
        return instance;
    }

    /**
     * Makes a copy of the bitmap that fits the screen, drawn level, and keeps it as the preview
     * that setAngle redraws.
     */
    public Bitmap createPreview(Bitmap bitmap) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float scale = Math.min(1f, Math.min((float) metrics.widthPixels / bitmap.getWidth(),
                (float) metrics.heightPixels / bitmap.getHeight()));
        previewSource = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        preview = Bitmap.createBitmap(previewSource.getWidth(), previewSource.getHeight(), Bitmap.Config.ARGB_8888);
        angle = 0;
        drawTurned(previewSource, preview);
        return preview;
    }

    /**
     * Sets the angle in degrees (clockwise) and redraws the preview at it.
     */
    public void setAngle(float degrees) {
        angle = degrees;
        if (preview != null) {
            drawTurned(previewSource, preview);
        }
    }

    /**
     * Returns the full image turned by the current angle, of the same width and height.
     */
    public Bitmap straighten(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawTurned(bitmap, result);
        return result;
    }

    /**
     * The scale at which a width x height image turned by degrees still covers its own rectangle.
     */
    static float coverScale(int width, int height, float degrees) {
        double radians = Math.toRadians(Math.abs(degrees));
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        return (float) Math.max((width * cos + height * sin) / width, (width * sin + height * cos) / height);
    }

    /** Draws source, which has the target's size, turned by the current angle into target. */
    private void drawTurned(Bitmap source, Bitmap target) {
        int width = target.getWidth();
        int height = target.getHeight();
        float scale = coverScale(width, height, angle);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(angle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, matrix, paint);
    }
}
