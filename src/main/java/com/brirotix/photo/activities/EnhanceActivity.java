/*
 * Shows the cropped photo with six adjustment controls, then hands off to AddBorderActivity. Each
 * adjustment button sets adjustmentMode and slides up a shared seek bar preset to that
 * adjustment's stored value. Releasing the bar writes the new value into the field the mode
 * selects, OK slides the panel away, and cancel resets the current value to 50. All six values
 * start at 50 and return to 50 when request 223 comes back with RESULT_OK. The image is the static
 * CropPhotoActivity.croppedBitmap, and a help dialog is gated by the "enhance" flag.
 */
package com.brirotix.photo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotix.photo.ErrorLogger;
import com.brirotix.photo.rd.R;

public class EnhanceActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private Animation slideUpAnimation, slideDownAnimation;
    public RelativeLayout buttonsLayout, seekBarLayout;
    private RelativeLayout contentLayout;
    /**
     * Every adjustment defaults to 50; the seek bar is preset to the stored value when its panel
     * opens.
     */
    public int brightnessValue = 50, contrastValue = 50;
    private SeekBar seekBar;
    public TextView headerText;
    /**
     * Selects which value the shared seek bar edits: 1 contrast, 2 brightness, 3 sharpness, 4
     * saturation, 5 exposure, 6 white balance. It stays 0 until a button is picked, and while it
     * is 0, release and cancel change nothing.
     */
    private int adjustmentMode = 0;
    public Animation blinkAnimation;
    public int exposureValue = 50, whiteBalanceValue = 50,
            sharpnessValue = 50, saturationValue = 50;

    public Bitmap bitmap;
    ImageView imageView;

    public HorizontalScrollView scrollView;

    public Button doneButton;
    public ImageButton okButton;
    ImageView flagView;
    SharedPreferences prefs;

    /**
     * Registered in onCreate for the "Remove_Watermark_Enhance" action and unregistered in
     * onDestroy; the two calls must stay paired, because unregistering a receiver that is not
     * registered throws.
     */
    private BroadcastReceiver removeWatermarkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            defaultPrefs.getBoolean("isAdsDisabled", false);
        }
    };
    SharedPreferences defaultPrefs;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Shows the current bitmap again and puts all six values back to the midpoint.
        if (resultCode == RESULT_OK && requestCode == 223) {
            showImage(bitmap);
            contrastValue = 50;
            brightnessValue = 50;
            sharpnessValue = 50;
            saturationValue = 50;
            exposureValue = 50;
            whiteBalanceValue = 50;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.contrast:
                headerText.setText(getResources().getString(R.string.contrast));
                adjustmentMode = 1;
                // The listener is removed so the setProgress inside showSeekBar reaches no
                // listener; showSeekBar reattaches it at its end. Each adjustment case repeats
                // this pattern.
                seekBar.setOnSeekBarChangeListener(null);
                showSeekBar(contrastValue);
                break;
            case R.id.brightness:
                headerText.setText(getResources().getString(R.string.brightness));
                adjustmentMode = 2;
                seekBar.setOnSeekBarChangeListener(null);
                showSeekBar(brightnessValue);
                break;

            case R.id.sharpness:
                headerText.setText(getResources().getString(R.string.sharpness));
                adjustmentMode = 3;
                seekBar.setOnSeekBarChangeListener(null);
                showSeekBar(sharpnessValue);
                break;

            case R.id.saturation:
                headerText.setText(getResources().getString(R.string.saturation));
                adjustmentMode = 4;
                seekBar.setOnSeekBarChangeListener(null);
                showSeekBar(saturationValue);
                break;
            case R.id.exposure:
                headerText.setText(getResources().getString(R.string.exposure));
                adjustmentMode = 5;
                seekBar.setOnSeekBarChangeListener(null);
                showSeekBar(exposureValue);
                break;

            case R.id.whitebalance:
                headerText.setText(getResources().getString(R.string.white_balance));
                adjustmentMode = 6;
                seekBar.setOnSeekBarChangeListener(null);
                showSeekBar(whiteBalanceValue);
                break;

            case R.id.btn_ok:

                try {
                    hideSeekBarPanel(true);
                } catch (InterruptedException e) {
                    ErrorLogger.log(e, "Exception");
                    e.printStackTrace();
                }
                break;
            case R.id.btn_cancel:
                // Only the field for the open adjustment is reset. setProgress(50) then moves the
                // bar, but it does not call onStopTrackingTouch, so the assignment here is what
                // records the value.
                if (adjustmentMode == 1) {
                    contrastValue = 50;
                } else if (adjustmentMode == 2) {
                    brightnessValue = 50;
                } else if (adjustmentMode == 3) {
                    sharpnessValue = 50;
                } else if (adjustmentMode == 4) {
                    saturationValue = 50;
                } else if (adjustmentMode == 5) {
                    exposureValue = 50;
                } else if (adjustmentMode == 6) {
                    whiteBalanceValue = 50;
                }
                seekBar.setProgress(50);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tutorial:
                showTutorial();
                break;
            case R.id.btn_removebg:
                prefs.getBoolean("needForTut", true);
                break;

        }
    }

    /**
     * Moves on to the border screen, which reads CropPhotoActivity.croppedBitmap itself rather
     * than this activity's bitmap.
     */
    public void onClickDone(View v) {

        startActivity(new Intent(EnhanceActivity.this, AddBorderActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enhance);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        try {
            bitmap = CropPhotoActivity.croppedBitmap;

        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(0, 0);
        }

        headerText = findViewById(R.id.headertext);
        imageView = findViewById(R.id.imageView);/*Imageview (used to display image after
                                                            enhancements are applied)*/
        flagView = findViewById(R.id.btn_flag);/*Flag view (used to display image of
                                                        selected dimension)*/
        okButton = findViewById(R.id.btn_ok);/*Ok button (used to close the
                                                        seekbar panel)*/
        doneButton = findViewById(R.id.done);
        seekBar = findViewById(R.id.seekbar);/*Seekbar (used to display the adj bar for
                                                    different enhancements)*/
        contentLayout = findViewById(R.id.rel);
        seekBarLayout = findViewById(R.id.seekbar_lay);
        buttonsLayout = findViewById(R.id.buttons_lay);

        try {
            flagView.setBackgroundResource(OrientationActivity.flagDrawableId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
        }

        // If the shared crop is null, showImage throws on getWidth, and the catch closes the
        // screen with a toast.
        try {
            showImage(bitmap);
        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
        }

        scrollView = findViewById(R.id.horizontalscrollview); // Scroll view

        // Delayed by 500 ms so the first row of buttons animates once the layout is on screen.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View firstChild = scrollView.getChildAt(0);
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test);
                firstChild.startAnimation(anim);
            }
        }, 500);

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);/*Blink
                                                            animation (used on the done and ok
                                                             buttons)*/

        doneButton.startAnimation(blinkAnimation);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_up);/*Slide up
                                                                      animation (used when
                                                                        showing seekbar layout)*/
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_down);/*Slide down
                                                                      animation (used when
                                                                        hiding seekbar layout)*/

        if (!prefs.getBoolean("enhance", false)) {
            // Opens help only until its dismissal has stored the "enhance" flag.
            showTutorial();
        }
        prefs = this.getSharedPreferences(
                "MyPrefs", MODE_PRIVATE);
        registerReceiver(removeWatermarkReceiver, new IntentFilter("Remove_Watermark_Enhance"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(removeWatermarkReceiver);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Values are committed only when the finger lifts, not while dragging. Example: in mode 2,
     * dragging to 70 and releasing stores brightnessValue = 70, and reopening brightness presets
     * the bar to 70.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (adjustmentMode == 1) {
            contrastValue = seekBar.getProgress();
        } else if (adjustmentMode == 2) {
            brightnessValue = seekBar.getProgress();
        } else if (adjustmentMode == 3) {
            sharpnessValue = seekBar.getProgress();
        } else if (adjustmentMode == 4) {
            saturationValue = seekBar.getProgress();
        } else if (adjustmentMode == 5) {
            exposureValue = seekBar.getProgress();
        } else if (adjustmentMode == 6) {
            whiteBalanceValue = seekBar.getProgress();
        }

    }

    // Hiding the seekbar on click of OK

    private void hideSeekBarPanel(boolean enhancePerformed) throws InterruptedException {

        // When the animation starts, the button row reappears and the header returns to the
        // enhance title. When it ends, the panel is hidden and the blink moves from OK back to the
        // done button. setAnimationListener replaces the previous listener, so only the latest one
        // runs.
        seekBarLayout.startAnimation(slideDownAnimation);

        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation anim) {
                seekBarLayout.setVisibility(View.GONE);
                okButton.clearAnimation();
                doneButton.setVisibility(View.VISIBLE);
                doneButton.startAnimation(blinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation anim) {
                buttonsLayout.setVisibility(View.VISIBLE);
                headerText.setText(getResources().getString(R.string.enhance_photo));
            }

        });
    }

    /**
     * Mirror of hideSeekBarPanel: the panel is made visible before it slides up, and when the
     * animation ends the button row and done button are hidden and OK starts blinking. setProgress
     * runs while no listener is attached, since onClick detached it.
     */
    private void showSeekBar(int progress) {

        seekBarLayout.setVisibility(View.VISIBLE);
        seekBarLayout.startAnimation(slideUpAnimation);
        seekBar.setProgress(progress);

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation anim) {
                buttonsLayout.setVisibility(View.GONE);
                doneButton.clearAnimation();
                doneButton.setVisibility(View.INVISIBLE);
                okButton.startAnimation(blinkAnimation);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation anim) {

            }

        });

        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Logs the pixel size, then displays the image; a null image throws here.
     */
    private void showImage(Bitmap img) {

        Log.i("Input Size: ", (float) img.getWidth() + " " + (float) img.getHeight());
        imageView.setImageBitmap(img);

    }

    /**
     * Dismissal stores "enhance", so onCreate shows help only until the first dismissal; the
     * tutorial button can still open it.
     */
    private void showTutorial() {
        new AlertDialog.Builder(this, R.style.CustomDialogLight)
                .setTitle(R.string.help)
                .setMessage(R.string.help_enhance)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        prefs.edit().putBoolean("enhance", true).apply();
                    }
                })
                .show();
    }
}
