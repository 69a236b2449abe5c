/*
 * Rotates the working image by a user-chosen angle before background removal. onCreate copies
 * OrientationActivity.currentBitmap, builds a preview through the shared Straightener instance and
 * centres the seek bar so that the angle starts at 0. Dragging updates the angle and shows a
 * checkerboard until release. Done applies the angle to the full copy, publishes the result in
 * BitmapHolder and the static straightenedBitmap, and opens RemoveBackgroundActivity. A help
 * dialog appears until it has been dismissed once.
 */
package com.brirotix.photo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.brirotix.photo.BitmapHolder;
import com.brirotix.photo.BitmapLoader;
import com.brirotix.photo.ErrorLogger;
import com.brirotix.photo.Straightener;
import com.brirotix.photo.rd.R;

public class StraightenActivity extends Activity implements View.OnClickListener {

    private Bitmap sourceBitmap;

    public ImageView imageView;
    public ImageView checkerboard;
    private SeekBar seekBar;
    /**
     * Equals seek-bar progress minus 45, so progress 45 gives 0 and progress 60 gives 15.
     */
    public float angle = 0;
    /**
     * Becomes false only when a drag starts with no straightener; release shows an error toast and
     * sets it back to true.
     */
    public boolean rotationEnabled = true;
    public Straightener straightener;
    /**
     * Also placed in BitmapHolder, which is where RemoveBackgroundActivity reads its input.
     */
    public static Bitmap straightenedBitmap;
    private ImageView flagButton;
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {

        // Tutorial and unknown ids return early, so only back and done reach the transition
        // override at the end.
        switch (view.getId()) {
            case R.id.tutorial:
                showTutorial();
                return;
            case R.id.btn_back:
                finish();
                break;
            case R.id.done:
                if (straightener == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                    return;
                }
                // The angle is set again and applied to the full-size copy, not the preview, so
                // the output keeps the source resolution.
                straightener.setAngle(angle);
                straightenedBitmap = straightener.straighten(sourceBitmap);
                BitmapHolder.setBitmap(straightenedBitmap);
                startActivity(new Intent(this, RemoveBackgroundActivity.class));
                break;
            default:
                return;
        }

        overridePendingTransition(0, 0);

    }

    /**
     * Any way of closing the dialog sets the "straighten" flag, so onCreate shows it automatically
     * only until it has been dismissed once.
     */
    private void showTutorial() {
        new AlertDialog.Builder(this, R.style.CustomDialogLight)
                .setTitle(R.string.help)
                .setMessage(R.string.help_straighten)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        prefs.edit().putBoolean("straighten", true).apply();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_straighten);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        imageView = findViewById(R.id.image);
        flagButton = findViewById(R.id.btn_flag);
        checkerboard = findViewById(R.id.checkboard);
        seekBar = findViewById(R.id.seekBar);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The checkerboard is scaled to the screen minus 2dp in width and 112dp in height.
        checkerboard.setImageBitmap(BitmapLoader.loadScaledBitmap(this, R.drawable.checktile, metrics.widthPixels - BitmapLoader.dpToPx(this, 2), metrics.heightPixels - BitmapLoader.dpToPx(this, 112)));

        // CENTER draws the preview at its own pixel size without scaling.
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        Bitmap previewBitmap;

        straightener = Straightener.getInstance();

        try {
            // A mutable copy keeps straightening from touching the shared bitmap. A null
            // currentBitmap throws NullPointerException, which the Exception branch catches
            // together with out-of-memory errors.
            sourceBitmap = OrientationActivity.currentBitmap.copy(OrientationActivity.currentBitmap.getConfig(), true);
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        previewBitmap = null;

        try {
            // Only a NullPointerException is caught here; the activity then closes with an error
            // toast.
            previewBitmap = straightener.createPreview(sourceBitmap);
        } catch (NullPointerException e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        imageView.setImageBitmap(previewBitmap);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignoring programmatic changes means the setProgress(45) call below leaves the
                // angle at 0.
                if (!fromUser) return;
                if (rotationEnabled) {
                    angle = progress - 45;
                    straightener.setAngle(angle);
                    // Only the angle changes here; the preview bitmap is not rebuilt, and the view
                    // is just invalidated and laid out again.
                    imageView.postInvalidate();
                    imageView.requestLayout();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (straightener == null) {
                    rotationEnabled = false;
                }
                checkerboard.setVisibility(View.VISIBLE);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                checkerboard.setVisibility(View.GONE);
                if (!rotationEnabled) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
                    rotationEnabled = true;
                }
            }
        });

        // Centres the bar, which corresponds to an angle of 0.
        seekBar.setProgress(45);

        if (!prefs.getBoolean("straighten", false)) showTutorial();

    }

    /**
     * The flag background is reapplied from OrientationActivity.flagDrawableId on every resume,
     * not only at creation.
     */
    public void onResume() {
        super.onResume();
        try {
            flagButton.setBackgroundResource(OrientationActivity.flagDrawableId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
        }
    }

}
