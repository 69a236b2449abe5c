package com.brirotix.photo.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirotix.photo.ErrorLogger;
import com.brirotix.photo.PhotoSize;
import com.brirotix.photo.rd.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo of the data URI and lets the user turn it by quarter turns. The chosen size,
 * the photo and its flag are kept in statics that the following screens read.
 */
public class OrientationActivity extends Activity implements View.OnClickListener {
    /** The longest side a loaded photo keeps. */
    static final int MAX_SIDE = 2048;

    public static PhotoSize photoInfo;
    public static Bitmap currentBitmap;
    public static int flagDrawableId;
    /** Set for custom sizes, whose pixel limits came from the screen as it is now. */
    public static boolean orientationLocked;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_orientation);
        if (orientationLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        Bitmap loaded = loadBitmap(getIntent().getData());
        if (loaded == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currentBitmap = loaded;
        imageView = findViewById(R.id.image);
        imageView.setImageBitmap(currentBitmap);

        flagDrawableId = photoInfo == null ? 0 : photoInfo.getFlagResource(this);
        findViewById(R.id.btn_flag).setBackgroundResource(flagDrawableId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rotate_left:
                rotate(-90);
                break;
            case R.id.btn_rotate_right:
                rotate(90);
                break;
            case R.id.done:
                startActivity(new Intent(this, StraightenActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(currentBitmap);
    }

    /**
     * Decodes the image behind a file or content URI, subsampled and then scaled so that its long
     * side is at most MAX_SIDE. Returns null when there is no readable image.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            if (longSide <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            ErrorLogger.log(e, "OrientationActivity");
            return null;
        }
    }
}
