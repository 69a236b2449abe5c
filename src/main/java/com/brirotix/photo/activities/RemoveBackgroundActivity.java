/*
 * Edits the background mask of an image taken from BitmapHolder. onCreate scales that bitmap to
 * fit the screen area left after 110dp of controls and a 60dp footer, then hands it to a
 * MaskEditorView added to the main layout. The click handler switches the editor between erase,
 * unerase, magic remove/restore and position modes, sets brush offsets, cycles the background
 * colour and drives undo and redo, keeping button selection and tool-panel visibility in step.
 * Releasing the seek bar sets the magic threshold and reapplies the active magic mode. Done stores
 * the editor's result in the static resultBitmap and opens the crop screen.
 */
package com.brirotix.photo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;

import com.brirotix.photo.BitmapHolder;
import com.brirotix.photo.ErrorLogger;
import com.brirotix.photo.activities.background.editor.view.MaskEditorView;
import com.brirotix.photo.rd.R;

import org.json.JSONObject;

public class RemoveBackgroundActivity extends Activity implements View.OnClickListener {

    /**
     * Starts as the bitmap from BitmapHolder and is replaced by its scaled copy, which the editor
     * receives.
     */
    private Bitmap bitmap;
    MaskEditorView editor;

    /**
     * screenHeight is the height available to the editor, not the full display height; imageWidth
     * and imageHeight are the fitted bitmap size.
     */
    int screenWidth, screenHeight, imageWidth, imageHeight;
    double density, viewAspect, bitmapAspect;
    int controlsHeight, footerHeight;

    //Buttons
    Button eraseButton, magicButton, backButton, positionButton, doneButton;
    RelativeLayout eraserLayout, magicWandLayout, mainLayout;

    /**
     * Resolved from the saved "prevSize" JSON in onCreate; set to 0 when that lookup throws.
     */
    public static int drawableResId;
    SharedPreferences prefs;

    ImageView eraseSubButton, unEraseSubButton, flagButton, brushSize1Button, brushSize2Button, brushSize3Button, brushSize4Button, magicRemoveButton, magicRestoreButton, colorButton, undoButton, redoButton;
    SeekBar magicSeekBar;
    /**
     * Cycles through 0 (bg drawable), 1 (white) and 2 (black) via setBackgroundMode.
     */
    int colorMode = 0;

    /**
     * Filled from the editor when Done is pressed.
     */
    public static Bitmap resultBitmap;

    /**
     * Must run after the editor exists, because updateRedoState below calls editor.canRedo(). Only
     * the redo button is initialised here; the undo button's state is first refreshed on the next
     * click.
     */
    public void initViews() {

        eraseButton = findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(this);

        magicButton = findViewById(R.id.magicButton);
        magicButton.setOnClickListener(this);

        positionButton = findViewById(R.id.positionButton);
        positionButton.setOnClickListener(this);

        eraseSubButton = findViewById(R.id.erase_sub_button);
        eraseSubButton.setOnClickListener(this);

        unEraseSubButton = findViewById(R.id.unerase_sub_button);
        unEraseSubButton.setOnClickListener(this);

        brushSize1Button = findViewById(R.id.brush_size_1_button);
        brushSize1Button.setOnClickListener(this);

        brushSize2Button = findViewById(R.id.brush_size_2_button);
        brushSize2Button.setOnClickListener(this);

        brushSize3Button = findViewById(R.id.brush_size_3_button);
        brushSize3Button.setOnClickListener(this);

        brushSize4Button = findViewById(R.id.brush_size_4_button);
        brushSize4Button.setOnClickListener(this);

        magicSeekBar = findViewById(R.id.magic_seekbar);
        // The starting value of 15 only moves the bar; the editor gets a threshold only on release
        // or through resetMagicThreshold, which sets 0.
        magicSeekBar.setProgress(15);
        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Work happens only on release, so the magic operation runs once per drag instead
                // of on every progress step.
                int threshold = seekBar.getProgress();
                editor.setMagicThreshold(threshold);

                // In erase, unerase or position mode the threshold is stored but nothing is
                // applied.
                if (editor.getMode() == MaskEditorView.MODE_MAGIC_REMOVE) {
                    editor.applyMagicRemove();
                } else if (editor.getMode() == MaskEditorView.MODE_MAGIC_RESTORE) {
                    editor.applyMagicRestore();
                }

                editor.refresh();

            }
        });

        magicRemoveButton = findViewById(R.id.magic_remove_button);
        magicRemoveButton.setOnClickListener(this);

        magicRestoreButton = findViewById(R.id.magic_restore_button);
        magicRestoreButton.setOnClickListener(this);

        // Gets no click listener; only its background is set, at the end of onCreate.
        flagButton = findViewById(R.id.btn_flag);

        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);

        redoButton = findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);

        updateRedoState();

        eraserLayout = findViewById(R.id.eraser_layout);
        magicWandLayout = findViewById(R.id.magicWand_layout);

        // Erase is the mode button shown selected at start.
        eraseButton.setSelected(true);

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(this);

    }

    public void deselectBrushSizeButtons() {
        brushSize1Button.setSelected(false);
        brushSize2Button.setSelected(false);
        brushSize3Button.setSelected(false);
        brushSize4Button.setSelected(false);
    }

    public void deselectModeButtons() {
        eraseButton.setSelected(false);
        magicButton.setSelected(false);
        positionButton.setSelected(false);
    }

    /**
     * Sets the bar and the editor together so that both show 0 after a magic mode is chosen.
     */
    public void resetMagicThreshold() {
        magicSeekBar.setProgress(0);
        editor.setMagicThreshold(0);
    }

    public void deselectEraseButtons() {
        eraseSubButton.setSelected(false);
        unEraseSubButton.setSelected(false);
    }

    public void deselectMagicButtons() {
        magicRemoveButton.setSelected(false);
        magicRestoreButton.setSelected(false);
    }

    /**
     * The colour button shows the swatch of the next mode: mode 0 shows white, 1 shows black and 2
     * shows transparent. Any other value leaves both views unchanged but is still stored in
     * colorMode.
     */
    public void setBackgroundMode(int mode) {
        switch (mode) {
            case 0:
                mainLayout.setBackgroundResource(R.drawable.bg);
                colorButton.setBackgroundResource(R.drawable.white_drawable);
                break;
            case 1:
                mainLayout.setBackgroundColor(Color.WHITE);
                colorButton.setBackgroundResource(R.drawable.black_drawable);
                break;
            case 2:
                mainLayout.setBackgroundColor(Color.BLACK);
                colorButton.setBackgroundResource(R.drawable.transparent_drawable);
                break;
        }

        colorMode = mode;

    }

    public void updateRedoState() {
        if (editor.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    public void updateUndoState() {
        if (editor.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {

        // Refreshing before the dispatch lets any button press pick up history changes made since
        // the previous click.
        updateUndoState();
        updateRedoState();

        switch (view.getId()) {
            case R.id.undoButton:
                // Both tool panels are hidden so that undo leaves no open panel.
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);

                editor.undo();

                // Re-evaluated after undo, because that undo may have used up the last step.
                if (editor.canUndo()) {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1.0f);
                } else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }

                updateRedoState();
                break;
            case R.id.redoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                editor.redo();
                updateUndoState();
                updateRedoState();
                break;
            case R.id.colorButton:
                // Wraps around: from mode 2, (2 + 1) % 3 = 0, which brings back the bg drawable.
                setBackgroundMode((colorMode + 1) % 3);
                break;

            case R.id.brush_size_1_button:
                deselectBrushSizeButtons();
                // The four size buttons pass offsets of 40, 60, 80 and 100 to the editor, and
                // exactly one of them is marked selected.
                editor.setEraseOffset(40);
                brushSize1Button.setSelected(true);
                break;

            case R.id.brush_size_2_button:
                deselectBrushSizeButtons();
                editor.setEraseOffset(60);
                brushSize2Button.setSelected(true);
                break;

            case R.id.brush_size_3_button:
                deselectBrushSizeButtons();
                editor.setEraseOffset(80);
                brushSize3Button.setSelected(true);
                break;

            case R.id.brush_size_4_button:
                deselectBrushSizeButtons();
                editor.setEraseOffset(100);
                brushSize4Button.setSelected(true);
                break;

            case R.id.magic_remove_button:
                deselectMagicButtons();
                magicRemoveButton.setSelected(true);
                editor.setMode(MaskEditorView.MODE_MAGIC_REMOVE);
                // Changing the magic direction resets the threshold to 0, so the user must drag
                // the seek bar again to apply it.
                resetMagicThreshold();
                break;

            case R.id.magic_restore_button:
                deselectMagicButtons();
                magicRestoreButton.setSelected(true);
                editor.setMode(MaskEditorView.MODE_MAGIC_RESTORE);
                resetMagicThreshold();
                break;

            case R.id.eraseButton:
                // Pressing this toggles the eraser panel. It always returns to plain erase, even
                // if unerase was chosen before, and closes the magic panel.
                editor.setMode(MaskEditorView.MODE_ERASE);
                if (eraserLayout.getVisibility() == View.VISIBLE) {
                    eraserLayout.setVisibility(View.GONE);
                } else {
                    eraserLayout.setVisibility(View.VISIBLE);
                }
                magicWandLayout.setVisibility(View.GONE);
                deselectModeButtons();
                deselectEraseButtons();
                eraseSubButton.setSelected(true);
                eraseButton.setSelected(true);
                break;

            case R.id.magicButton:
                // Always enters magic remove with a threshold of 0, whether or not the panel was
                // already open.
                editor.setMode(MaskEditorView.MODE_MAGIC_REMOVE);
                if (magicWandLayout.getVisibility() == View.VISIBLE) {
                    magicWandLayout.setVisibility(View.GONE);
                } else {
                    magicWandLayout.setVisibility(View.VISIBLE);
                }
                eraserLayout.setVisibility(View.GONE);
                deselectModeButtons();
                deselectMagicButtons();
                resetMagicThreshold();
                magicRemoveButton.setSelected(true);
                magicButton.setSelected(true);
                break;

            case R.id.positionButton:
                // Position mode hides both panels and leaves the sub-button selections as they
                // were.
                editor.setMode(MaskEditorView.MODE_POSITION);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                deselectModeButtons();
                positionButton.setSelected(true);
                break;

            case R.id.erase_sub_button:
                editor.setMode(MaskEditorView.MODE_ERASE);
                deselectEraseButtons();
                eraseSubButton.setSelected(true);
                break;

            case R.id.unerase_sub_button:
                editor.setMode(MaskEditorView.MODE_UNERASE);
                deselectEraseButtons();
                unEraseSubButton.setSelected(true);
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.done:

                // The crop screen is started first and resultBitmap is assigned in the same click.
                // This activity is not finished, so back returns to the editor.
                Intent iDone = new Intent(RemoveBackgroundActivity.this, CropPhotoActivity.class);
                startActivity(iDone);
                overridePendingTransition(0, 0);

                resultBitmap = editor.getResultBitmap();

                break;

            default:
                break;

        }
    }

    /**
     * requestWindowFeature must come before setContentView, or the framework throws.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_remove_background);

        getContentResolver();

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // The storage permission is requested without waiting for the answer; setup carries on
        // either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        // StraightenActivity stores this bitmap before starting this screen; if it is null,
        // getHeight below throws.
        bitmap = BitmapHolder.getBitmap();

        mainLayout = findViewById(R.id.mainLayout);

        // Fixed UI heights (in dp converted to px)
        density = getResources().getDisplayMetrics().density;

        // At a density of 2.0 this reserves 220 px for controls and 120 px for the footer.
        controlsHeight = (int) (110 * density); //110dp
        footerHeight = (int) (60 * density);    //60dp

        // buttons
        backButton = findViewById(R.id.btn_back);

        screenWidth  = getResources().getDisplayMetrics().widthPixels;

        // full screen minus reserved areas
        screenHeight = getResources().getDisplayMetrics().heightPixels - controlsHeight - footerHeight;

        // Both aspects are height divided by width. Comparing them decides which side of the
        // bitmap touches the edge of the available area.
        viewAspect   = (double) screenHeight / screenWidth;
        bitmapAspect = (double) bitmap.getHeight() / bitmap.getWidth();

        // Fit bitmap inside the available area (no cropping)
        if (bitmapAspect < viewAspect) {
            // Fit to screen width
            imageWidth  = screenWidth;
            // Example: an area of 1080x1580 gives viewAspect 1.463. A 1000x500 bitmap has aspect
            // 0.5, so its width becomes 1080 and its height 1080 * 0.5 = 540.
            imageHeight = (int) (imageWidth * ((double) bitmap.getHeight() / bitmap.getWidth()));
        } else {
            // Fit to screen height
            imageHeight = screenHeight;
            // Example: a 500x1000 bitmap has aspect 2.0, which is not below 1.463, so its height
            // becomes 1580 and its width 1580 * 0.5 = 790.
            imageWidth  = (int) (imageHeight * ((double) bitmap.getWidth() / bitmap.getHeight()));
        }

        // Resize bitmap once to the final size
        bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);

        // Create editor with fixed-size container
        editor = new MaskEditorView(this, bitmap, imageWidth, imageHeight, screenWidth, screenHeight);
        // The view fills the whole available area, while the fitted image size is passed to the
        // editor separately.
        editor.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));

        mainLayout.addView(editor);

        // initViews needs the editor created above.
        initViews();

        try {
            // A missing "prevSize" value gives "", which makes the JSONObject constructor throw.
            // The catch block logs this and sets drawableResId to 0.
            drawableResId = getResources().getIdentifier(new JSONObject(prefs.getString("prevSize", "")).getString("drawableId"), "drawable", getPackageName());
            flagButton.setBackgroundResource(drawableResId);
        } catch (Error | Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
            drawableResId = 0;
        }

    }
}
