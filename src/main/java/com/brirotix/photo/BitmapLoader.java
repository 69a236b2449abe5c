package com.brirotix.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Density conversion and drawable loading for the editing screens.
 */
public class BitmapLoader {

    /**
     * Converts density-independent pixels to whole screen pixels.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes a drawable resource and scales it to exactly width x height.
     */
    public static Bitmap loadScaledBitmap(Context context, int drawableId, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), drawableId);
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}
