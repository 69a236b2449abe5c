/*
 * Builds a bordered copy of the cropped photo and saves it. The source is
 * CropPhotoActivity.croppedBitmap, a static shared with the crop screen. Each seek bar move or
 * colour pick calls addBorder on that original, never on an earlier result, so borders do not
 * stack. The latest result is kept in borderedBitmap; the image view shows it, and saveImage
 * writes it to a file on a background thread before opening PreviewActivity with the path. A help
 * dialog opens on entry until it has been dismissed once, tracked by the "addborder" flag in the
 * "MyPrefs" preferences.
 */
package com.brirotix.photo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.brirotix.photo.BitmapLoader;
import com.brirotix.photo.ErrorLogger;
import com.brirotix.photo.PhotoStorage;
import com.brirotix.photo.rd.R;

import java.io.File;
import java.io.FileOutputStream;

import top.defaults.colorpicker.ColorPickerPopup;

public class AddBorderActivity extends Activity implements View.OnClickListener {
    private SeekBar seekBar;
    /**
     * Image currently shown and the one saveImage compresses; it is replaced wholesale on each
     * border change.
     */
    public Bitmap borderedBitmap;
    /**
     * borderSize is the seek bar progress, handed to BitmapLoader.dpToPx as a dp value, with 0
     * meaning no border; borderColor starts white and changes only through the colour picker.
     */
    public int borderSize = 0, borderColor = Color.WHITE;
    public ImageView imageView;
    /**
     * Absolute path of the last written file, set on the save thread and passed to
     * PreviewActivity.
     */
    public String savedImagePath;
    SharedPreferences prefs;

    /**
     * Keeps the source dimensions: the image is shrunk by the padding on every side and drawn
     * inside a canvas filled with borderColor. For a 600x800 source and 20 px of padding, the
     * scaled copy is 560x760 drawn at (20,20), leaving a 20 px band on each edge. Padding must
     * stay under half the smaller side, because createScaledBitmap rejects a width or height of
     * zero or less; both callers catch that exception.
     */
    public synchronized Bitmap addBorder(final Bitmap src) {
        int padding = BitmapLoader.dpToPx(this, borderSize);
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Bitmap scaled = Bitmap.createScaledBitmap(src, src.getWidth() - 2 * padding, src.getHeight() - 2 * padding, true);
        Canvas canvas = new Canvas(bmOut);
        // Fill first so the band left around the scaled image shows the border colour.
        canvas.drawColor(borderColor);
        canvas.drawBitmap(scaled, padding, padding, null);
        return bmOut;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero enter and exit animations suppress the activity transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:

                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.done:

                // Always requests a JPEG; this is the only call to saveImage, so the PNG branch is
                // not reached from here.
                saveImage(false);
                break;
            case R.id.tutorial:
                showTutorial();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_save_image);
        final ImageButton colorPalette = findViewById(R.id.btn_color_palete);
        colorPalette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickColors(null);
            }
        });
        // Holds the first-run tutorial flag; CropPhotoActivity and EnhanceActivity open the same
        // preferences file.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Starts from the unbordered crop, so a save made before any change writes the original.
        borderedBitmap = CropPhotoActivity.croppedBitmap;
        imageView = findViewById(R.id.image);

        imageView.setImageBitmap(borderedBitmap);
        // The flag image is decorative, so any failure setting it is only logged and the screen
        // still opens.
        try {
            final ImageView flagview = findViewById(R.id.btn_flag);
            flagview.setBackgroundResource(OrientationActivity.flagDrawableId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
        }

        seekBar = findViewById(R.id.seekbar);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Progress 0 shows the original crop directly instead of building a new
                    // bitmap; any other value rebuilds from the original, e.g. progress 10 gives
                    // dpToPx(this, 10) pixels of padding.
                    borderSize = progress;
                    if (progress == 0) {
                        borderedBitmap = CropPhotoActivity.croppedBitmap;
                        imageView.setImageBitmap(borderedBitmap);
                    } else {
                        borderedBitmap = addBorder(CropPhotoActivity.croppedBitmap);
                        imageView.setImageBitmap(borderedBitmap);
                    }

                } catch (Error | Exception e) {
                    ErrorLogger.log(e, "Exception");
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Opens help automatically only until its dismissal has set the flag.
        if (!prefs.getBoolean("addborder", false)) {
            showTutorial();
        }
    }

    private void saveImage(final boolean withoutBackground) {
        // The non-cancelable dialog blocks input while the file is written; the save thread
        // dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "", getResources().
                getString(R.string.save_image_), true);
        progress.setCancelable(false);
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(PhotoStorage.directory);
                    String fileName;
                    // The directory is created on demand; if it neither exists nor can be made,
                    // only a toast is shown.
                    if (dir.exists() || dir.mkdirs()) {

                        // Names follow width_height_millis plus extension, e.g. a 35x45 size gives
                        // 35_45_<millis>.jpg; the timestamp keeps successive saves apart.
                        fileName = OrientationActivity.photoInfo.getWidth() + "_"
                                + OrientationActivity.photoInfo.getHeight() + "_";
                        fileName = fileName + System.currentTimeMillis();
                        if (withoutBackground) {
                            fileName += ".png";
                        } else {
                            fileName += ".jpg";
                        }
                        savedImagePath = dir.getPath() + File.separator + fileName;
                        File file = new File(savedImagePath);
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // try-with-resources closes the stream even if compress throws.
                            // Quality 100 matters only for JPEG, since PNG is lossless and ignores
                            // it.
                            try (FileOutputStream ostream = new FileOutputStream(file)) {
                                //Image

                                if (withoutBackground) {
                                    borderedBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);

                                } else {
                                    borderedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);

                                }
                                ostream.flush();
                            }
                            // Asks the media scanner to index the new file so that gallery apps
                            // list it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            Intent i = new Intent(getApplicationContext(), PreviewActivity.class);
                            // PreviewActivity receives the path string under "uri" along with a
                            // saved flag.
                            i.putExtra("uri", savedImagePath);
                            i.putExtra("picture_saved", true);
                            startActivity(i);
                        } catch (Exception e) {
                            ErrorLogger.log(e, "Exception");
                            e.printStackTrace();
                            showToast(R.string.error_while_saving);
                        }

                        // Keeps the dialog up for a second after the write attempt, whether it
                        // succeeded or not.
                        Thread.sleep(1000);
                        progress.dismiss();
                    } else {
                        Log.d("", "Can't create directory to save image.");
                        showToast(R.string.create_dir_err);
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, "Exception");
                }

            }
        });
        saveThread.start();

        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });


    }

    /** Toasts must be made on the UI thread; saveImage's thread posts them there. */
    private void showToast(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(message),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dismissing the dialog by any means records "addborder", which stops onCreate from showing
     * it; the help button can still open it.
     */
    private void showTutorial() {
        new AlertDialog.Builder(this, R.style.CustomDialogLight)
                .setTitle(R.string.help)
                .setMessage(R.string.help_add_border)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        prefs.edit().putBoolean("addborder", true).apply();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Alpha and brightness controls are enabled, so the picked colour may be translucent, and the
     * popup opens at white each time. A pick rebuilds the border from the original crop at the
     * current borderSize.
     */
    public void pickColors(final View button) {
        ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(this);
        builder.initialColor(Color.WHITE);
        builder.enableBrightness(true);
        builder.enableAlpha(true);
        builder.okTitle("Apply");
        builder.cancelTitle("Cancel");
        builder.showIndicator(true);
        builder.showValue(false);

        ColorPickerPopup dialog = builder.build();
        dialog
                .show(null,
                        new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int color) {
                                try {
                                    borderColor = color;
                                    borderedBitmap = addBorder(CropPhotoActivity.croppedBitmap);
                                    imageView.setImageBitmap(borderedBitmap);
                                } catch (Exception e) {

                                }

                            }
                        });
    }
}
