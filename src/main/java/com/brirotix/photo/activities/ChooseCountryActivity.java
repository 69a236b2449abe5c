/*
 * Presents a searchable list of preset photo sizes, each a PhotoSize in millimetres, plus a dialog
 * for entering a custom width and height in pixels, millimetres, centimetres or inches. onCreate
 * derives per-unit upper limits from the screen's pixel size, builds and sorts the preset list,
 * and hands it to SizeAdapter, whose SizeFilter narrows the visible rows by title as the search
 * box changes. Picking a row or confirming a valid custom size stores the chosen PhotoSize in the
 * static OrientationActivity.photoInfo and starts OrientationActivity with this activity's intent
 * data. The limits are set in onCreate before any dialog can open, and the last accepted custom
 * entry is kept in fields so the next dialog opens prefilled.
 */
package com.brirotix.photo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirotix.photo.PhotoSize;
import com.brirotix.photo.SystemBarsHelper;
import com.brirotix.photo.rd.R;

import java.util.ArrayList;
import java.util.Collections;

public class ChooseCountryActivity extends AppCompatActivity {
    /**
     * Preset list filled in onCreate and sorted before the adapter gets it; the adapter and its
     * filter keep reading this same list object as their unfiltered source.
     */
    ArrayList<PhotoSize> sizes = new ArrayList<PhotoSize>();
    /**
     * Filled only at the end of onCreate, after sorting, so its order matches the adapter's full
     * list.
     */
    public static ArrayList<PhotoSize> allSizes = new ArrayList<PhotoSize>();

    public ListView listView;
    /**
     * Display height in pixels, read in onCreate; every height limit below is derived from it.
     */
    private int screenHeight = 0;

    public SizeAdapter adapter;
    private int screenWidth = 0;

    /**
     * Upper limits read by validateWidth and validateHeight, one width and height pair per spinner
     * unit. Each is truncated to a whole number of its unit, so a screen whose size converts to
     * 3.54 inches gives a limit of 3.
     */
    private int maxWidthPx;
    private int maxHeightPx;
    private int maxWidthMilli;
    private int maxHeightMilli;
    private int maxWidthCm;
    private int maxHeightCm;
    private int maxWidthInch;
    private int maxHeightInch;
    Button customButton;

    /**
     * Point at the text fields of the most recently built dialog. The validators write their
     * errors through these references, so showCustomDialog assigns them before any listener can
     * call a validator.
     */
    public EditText widthField;
    public EditText heightField;
    /**
     * Last accepted custom entry, kept as the typed text and the spinner index; showCustomDialog
     * prefills from them. They are plain fields, so they last only as long as this activity
     * instance.
     */
    public String savedWidth = "";
    public String savedHeight = "";
    public int savedUnit = 0;

    Resources resources;
    /**
     * Multiplies by 10 and truncates toward zero, so 3.57 cm becomes 35 mm, not 36.
     */
    public int cmToMm(float value) {
        return (int) (value * 10);
    }

    /**
     * Truncates the entry to int before comparing it with the limit for the chosen unit, so with a
     * 19 cm limit an entry of 19.9 still passes. On failure it sets the localized warning followed
     * by the limit as heightField's error and returns false. A unit index outside 0 to 3 matches
     * no branch and returns false without setting any error.
     */
    public boolean validateHeight(float height , int unitPosition) {
        if (unitPosition == 0) { // Pixels
            if ((int) height <= maxHeightPx) {
                return true;
            }
            heightField.setError(getResources().getString(R.string.size_warn) +" " + maxHeightPx);
        }
        if (unitPosition == 1) { // Milli metres
            if ((int) height <= maxHeightMilli) {
                return true;
            }
            heightField.setError(getResources().getString(R.string.size_warn) +" " + maxHeightMilli);
        }
        if (unitPosition == 2) { // centimetres
            if ((int) height <= maxHeightCm) {
                return true;
            }
            heightField.setError(getResources().getString(R.string.size_warn) +" " + maxHeightCm);
        }
        if (unitPosition == 3) { // Inches
            if ((int) height <= maxHeightInch) {
                return true;
            }
            heightField.setError(getResources().getString(R.string.size_warn) +" " + maxHeightInch);
        }
        return false;
    }
    /**
     * Same rule as validateHeight, but against the width limits and with the error set on
     * widthField. On a 1080 px wide screen the millimetre limit is 90, so 90.5 truncates to 90 and
     * passes while 91 fails and shows the warning with 90.
     */
    public boolean validateWidth(float width, int unitPosition) {
        if (unitPosition == 0) { // Pixels

            if ((int) width <= maxWidthPx) {
                return true;
            }
            widthField.setError(getResources().getString(R.string.size_warn) +" " + maxWidthPx);
        }
        if (unitPosition == 1) { // Milli metres

            if ((int) width <= maxWidthMilli) {
                return true;
            }
            widthField.setError(getResources().getString(R.string.size_warn) +" " + maxWidthMilli);
        }
        if (unitPosition == 2) { // centimetres

            if ((int) width <= maxWidthCm) {
                return true;
            }
            widthField.setError(getResources().getString(R.string.size_warn) +" " + maxWidthCm);
        }
        if (unitPosition == 3) { // Inches

            if ((int) width <= maxWidthInch) {
                return true;
            }
            widthField.setError(getResources().getString(R.string.size_warn) +" " + maxWidthInch);
        }
        return false;
    }
    /**
     * Multiplies by 25.4 and truncates, so 1.5 in gives 38 mm and 2 in gives 50 mm (from 50.8),
     * one less than the 51 mm the 2 in presets use.
     */
    public int inchToMm(float value) {
        return (int) (value * 25.4);
    }
    /**
     * Builds a new dialog on every call, so its listeners and views never carry over from an
     * earlier one; only savedWidth, savedHeight and savedUnit do.
     */
    public void showCustomDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_ratio_dialog);
        // Repoints the activity fields at this dialog's views, which is where the validators read
        // and write.
        widthField = dialog.findViewById(R.id.dimen_width);
        heightField = dialog.findViewById(R.id.dimen_height);
        widthField.setText(savedWidth);
        heightField.setText(savedHeight);

        final Spinner unitSpinner = dialog.findViewById(R.id.unit_spinner);

        // The item order here sets the unit indices used throughout this class: 0 pixels, 1
        // millimetres, 2 centimetres, 3 inches.
        ArrayAdapter<String> unitAdapter =
                new ArrayAdapter<String>(ChooseCountryActivity.this, R.layout.unit_list_item,
                        new String[]{
                                getResources().getString(R.string.pixels),
                                getResources().getString(R.string.milli),
                                getResources().getString(R.string.centi),
                                getResources().getString(R.string.inch)});
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        unitSpinner.setAdapter(unitAdapter);
        // Restores the last accepted unit; savedUnit starts at 0, so the first opening shows
        // pixels.
        unitSpinner.setSelection(savedUnit);

        // Re-checks both entries when the unit changes, because the same number can fit within one
        // unit's limit and exceed another's, e.g. 50 is under a 195 mm limit but over a 19 cm one.
        unitSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(
                            AdapterView<?> adapterView, View view, int i, long l) {
                        String width = widthField.getText().toString().trim();
                        String height = heightField.getText().toString().trim();

                        int unitPosition = unitSpinner.getSelectedItemPosition();

                        // Width and height are parsed in separate try blocks, so an empty or
                        // unparsable width does not stop the height from being checked. Parse
                        // failures are only printed.
                        try {
                            float tempWidth = Float.parseFloat(width);
                            validateWidth(tempWidth, unitPosition);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        try {
                            float tempHeight = Float.parseFloat(height);
                            validateHeight(tempHeight, unitPosition);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override public void onNothingSelected(
                            AdapterView<?> adapterView) {}
                });

        // One watcher serves both fields, so typing in either re-validates both. Partial input
        // such as an empty field, a lone minus sign or a lone dot fails to parse and leaves that
        // field unchecked.
        TextWatcher tw = new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
                String width = widthField.getText().toString().trim();
                String height = heightField.getText().toString().trim();

                int unitPosition = unitSpinner.getSelectedItemPosition();

                try {
                    float tempWidth = Float.parseFloat(width);
                    validateWidth(tempWidth, unitPosition);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    float tempHeight = Float.parseFloat(height);
                    validateHeight(tempHeight, unitPosition);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        widthField.addTextChangedListener(tw);
        heightField.addTextChangedListener(tw);
        // Both fields are parsed inside one try block, so if either is empty or not a number, no
        // size is built and a toast asks for the details while the dialog stays open.
        Button button = dialog.findViewById(R.id.button_ok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String width = widthField.getText().toString().trim();
                String height = heightField.getText().toString().trim();

                // At most one of the four unit branches below can match. Inside it, validation
                // runs first, and because && stops early, the height is not checked when the width
                // fails.
                int unitPosition = unitSpinner.getSelectedItemPosition();
                try {
                    float tempWidth = Float.parseFloat(width);
                    float tempHeight = Float.parseFloat(height);
                    Log.i("testing", "Width : " + tempWidth + "  and Height : "
                    + tempHeight + " Selected Postion : " + unitPosition);
                    if (unitPosition == 0 // pixels
                            && validateWidth(tempWidth, unitPosition)
                            && validateHeight(tempHeight , unitPosition)) {
                        // Pixel entries are truncated to int and stored with UNIT_PIXEL, so 800.9
                        // by 600 becomes 800 by 600.
                        OrientationActivity.photoInfo
                                = new PhotoSize(
                                (int) tempWidth, (int) tempHeight,
                                PhotoSize.UNIT_PIXEL,
                                "", "PIXEL", "PIXEL");
                        // Dismissing here is what lets the isShowing check below go on to the
                        // launch. The typed strings and unit are saved only once a size has been
                        // accepted.
                        dialog.dismiss();
                        savedWidth = width;
                        savedHeight = height;
                        savedUnit = unitPosition;
                        // Set only on this custom path; the list's row click handler leaves it
                        // unchanged.
                        OrientationActivity.orientationLocked = true;
                    }
                    if (unitPosition == 1 // milli metres
                            && validateWidth(tempWidth, unitPosition)
                            && validateHeight(tempHeight , unitPosition)) {
                        // Millimetre entries are truncated to whole millimetres and stored with
                        // UNIT_MM.
                        OrientationActivity.photoInfo
                                = new PhotoSize(
                                (int) tempWidth, (int) tempHeight,
                                PhotoSize.UNIT_MM,
                                "", "MM", "MM");
                        dialog.dismiss();
                        savedWidth = width;
                        savedHeight = height;
                        savedUnit = unitPosition;
                        OrientationActivity.orientationLocked = true;
                    }
                    if (unitPosition == 2 // centi metres
                            && validateWidth(tempWidth, unitPosition)
                            && validateHeight(tempHeight , unitPosition)) {
                        // Centimetres become whole millimetres, e.g. 3.5 by 4.5 cm is stored as 35
                        // by 45 mm.
                        OrientationActivity.photoInfo
                                = new PhotoSize(
                                cmToMm(tempWidth), cmToMm(tempHeight),
                                PhotoSize.UNIT_MM, "", "CM", "CM");
                        dialog.dismiss();
                        savedWidth = width;
                        savedHeight = height;
                        savedUnit = unitPosition;
                        OrientationActivity.orientationLocked = true;
                    }
                    if (unitPosition == 3 // inches
                            && validateWidth(tempWidth, unitPosition)
                            && validateHeight(tempHeight , unitPosition)) {
                        // Inches also end up in millimetres, e.g. 2 by 2 in is stored as 50 by 50
                        // mm.
                        OrientationActivity.photoInfo
                                = new PhotoSize(
                                inchToMm(tempWidth), inchToMm(tempHeight),
                                PhotoSize.UNIT_MM, "", "INCHES", "INCHES");
                        dialog.dismiss();
                        savedWidth = width;
                        savedHeight = height;
                        savedUnit = unitPosition;
                        OrientationActivity.orientationLocked = true;
                    }
                    if (dialog.isShowing()) return; // a refused size keeps the dialog open
                    // Reached only after a branch has accepted the size and dismissed the dialog.
                    // The data URI of the intent that opened this activity is passed on to
                    // OrientationActivity.
                    Intent intent = new Intent(getApplicationContext(),
                            OrientationActivity.class);
                    intent.setData(getIntent().getData());
                    startActivity(intent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(ChooseCountryActivity.this, getResources().getString(R.string.fill_details), Toast.LENGTH_LONG).show();
                }
            }
        });


        Button cancelButton = dialog.findViewById(R.id.button_cancel);
        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The animation style is written into the window attributes before show so that it applies
        // to the opening.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the activity starts, even though the search field
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Window features have to be requested before setContentView, which is why these calls
        // come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_country);

        View rootView = findViewById(android.R.id.content).getRootView();
        new SystemBarsHelper(this, rootView).apply();

        // Cached once and used alongside getResources() while building the presets; both give this
        // activity's resources.
        resources = getResources();

        listView = findViewById(R.id.list);


        customButton = findViewById(R.id.customId);
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomDialog();
            }
        });

        // Reads the display size in pixels; all of the custom-size limits are derived from these
        // two numbers.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Convert maximum pixels to each unit
        maxWidthPx = screenWidth;
        maxHeightPx = screenHeight;

        // Converts at a fixed 12 pixels per millimetre, so a 1080 by 2340 screen gives limits of
        // 90 by 195 mm.
        maxWidthMilli = maxWidthPx / 12;
        maxHeightMilli = maxHeightPx / 12;

        // Uses the same ratio with 10 mm per cm and integer division, so 1080 and 2340 give 9 and
        // 19 cm (19.5 truncated).
        maxWidthCm = maxWidthPx / (10 * 12);
        maxHeightCm = maxHeightPx / (10 * 12);

        // Divides by 304.8 pixels per inch and truncates, so 1080 and 2340 give 3 and 7 in.
        maxWidthInch = (int) (maxWidthPx / (25.4 * 12));
        maxHeightInch = (int) (maxHeightPx / (25.4 * 12));



        // Each preset is width mm, height mm, unit, flag name, a whole number, a summary text,
        // title and description. Inch-based specs are stored as rounded millimetres, e.g. 2 in as
        // 51. The flag name is later resolved into an image by getFlagResource.
        sizes.add(new PhotoSize(34, 40, PhotoSize.UNIT_MM, "flag_af", 75,"34mm, 40mm, 70-80%",getResources().getString(R.string.cc_h_afghanistan), resources.getString(R.string.cc_d_afghanistan)));
        sizes.add(new PhotoSize(40, 50, PhotoSize.UNIT_MM, "flag_al", 70, "40mm, 50mm, 70%", getResources().getString(R.string.cc_h_albania), resources.getString(R.string.cc_d_albania)));
        sizes.add(new PhotoSize(40, 40, PhotoSize.UNIT_MM, "flag_ar", 65, "40mm, 40mm, 60-70%", getResources().getString(R.string.cc_h_argentina), resources.getString(R.string.cc_d_argentina)));
        sizes.add(new PhotoSize(40, 50, PhotoSize.UNIT_MM, "flag_au", 85, "40mm, 50mm, 32-36mm", resources.getString(R.string.cc_h_australia),resources.getString(R.string.cc_d_australia)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_at", 80, "35mm, 45mm, 36mm", resources.getString(R.string.cc_h_austria), resources.getString(R.string.cc_d_austria)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_bs", 60, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_bahamas), resources.getString(R.string.cc_d_bahamas)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_bd", 75, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_bangladesh), resources.getString(R.string.cc_d_bangladesh)));
        sizes.add(new PhotoSize(40, 50, PhotoSize.UNIT_MM, "flag_by", 68, "40mm, 50mm, 32-35mm", resources.getString(R.string.cc_h_belarus), resources.getString(R.string.cc_d_belarus)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_be", 67, "35mm, 45mm, 25-35mm", resources.getString(R.string.cc_h_belgium), resources.getString(R.string.cc_d_belgium)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_bz", 75, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_belize), resources.getString(R.string.cc_d_belize)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_bo", 75, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_bolivia), resources.getString(R.string.cc_d_bolivia)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_br", 70, "35mm, 45mm, 65-70%", resources.getString(R.string.cc_h_brazil_passport), resources.getString(R.string.cc_d_brazil_passport)));
        // Several presets share a flag name, e.g. three use flag_br; rows are told apart only by
        // their title and description.
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_br", 65, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_brazil_visa), resources.getString(R.string.cc_d_brazil_visa)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_br", 75, "35mm, 45mm, 31-36mm", resources.getString(R.string.cc_h_brazil_id), resources.getString(R.string.cc_d_brazil_id)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_bg", 67, "35mm, 45mm, 25-35mm", resources.getString(R.string.cc_h_bulgaria), resources.getString(R.string.cc_d_bulgaria)));
        sizes.add(new PhotoSize(50, 70, PhotoSize.UNIT_MM, "flag_ca", 49, "50mm, 70mm, 31-36mm", resources.getString(R.string.cc_h_canada1), resources.getString(R.string.cc_d_canada1)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_ca", 76, "35mm, 45mm, 31-36mm", resources.getString(R.string.cc_h_canada2),resources.getString(R.string.cc_d_canada2)));
        sizes.add(new PhotoSize(33, 48, PhotoSize.UNIT_MM, "flag_cn", 65, "33mm, 48mm, 29-33mm", resources.getString(R.string.cc_h_china1),resources.getString(R.string.cc_d_china1)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_cn", 65, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_china2),resources.getString(R.string.cc_d_china2)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_co", 65, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_colombia),resources.getString(R.string.cc_d_colombia)));
        sizes.add(new PhotoSize(38, 64, PhotoSize.UNIT_MM, "flag_co", 75, "1.5in, 2.5in, 1.75in-2", resources.getString(R.string.cc_h_colombia_passport),resources.getString(R.string.cc_d_colombia_passport)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_cr", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_costa_rica),resources.getString(R.string.cc_d_costa_rica)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_hr", 75, "35mm, 45mm, 31-36mm", resources.getString(R.string.cc_h_croatia1),resources.getString(R.string.cc_d_croatia1)));
        sizes.add(new PhotoSize(30, 35, PhotoSize.UNIT_MM, "flag_hr", 70, "30mm, 35mm, 24-26mm", resources.getString(R.string.cc_h_croatia2),resources.getString(R.string.cc_d_croatia2)));
        sizes.add(new PhotoSize(40, 50, PhotoSize.UNIT_MM, "flag_cy", 65, "40mm, 50mm, 32-36mm", resources.getString(R.string.cc_h_cyprus),resources.getString(R.string.cc_d_cyprus)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_cz", 75, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_czech_republic),resources.getString(R.string.cc_d_czech_republic)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_dk", 75, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_denmark),resources.getString(R.string.cc_d_denmark)));
        sizes.add(new PhotoSize(40, 50, PhotoSize.UNIT_MM, "flag_ee", 75, "40mm, 50mm, 30-40mm", resources.getString(R.string.cc_h_estonia1),resources.getString(R.string.cc_d_estonia1)));
        sizes.add(new PhotoSize(36, 47, PhotoSize.UNIT_MM, "flag_ee", 70, "36mm, 47mm, 70%", resources.getString(R.string.cc_h_estonia2),resources.getString(R.string.cc_d_estonia2)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_gb", 75, "35mm, 45mm, 70-80%", resources.getString(R.string.cc_h_european_union),resources.getString(R.string.cc_d_european_union)));
        sizes.add(new PhotoSize(36, 47, PhotoSize.UNIT_MM, "flag_fi", 75, "36mm, 47mm, 32-36mm", resources.getString(R.string.cc_h_finland),resources.getString(R.string.cc_d_finland)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_fr", 71, "35mm, 45mm, 29-34mm", resources.getString(R.string.cc_h_france),resources.getString(R.string.cc_d_france)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_de", 68, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_germany),resources.getString(R.string.cc_d_germany)));
        sizes.add(new PhotoSize(40, 60, PhotoSize.UNIT_MM, "flag_gr", 55, "40mm, 60mm, 31-35mm", resources.getString(R.string.cc_h_greece),resources.getString(R.string.cc_d_greece)));
        sizes.add(new PhotoSize(40, 50, PhotoSize.UNIT_MM, "flag_hk", 69, "40mm, 50mm, 32-36mm", resources.getString(R.string.cc_h_hongkong),resources.getString(R.string.cc_d_hongkong)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_hu", 75, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_hungary),resources.getString(R.string.cc_d_hungary)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_in", 65, "2in, 2in, 1.4in-1.6in", resources.getString(R.string.cc_h_india1),resources.getString(R.string.cc_d_india1)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_in", 65, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_india2),resources.getString(R.string.cc_d_india2)));
        sizes.add(new PhotoSize(35, 35, PhotoSize.UNIT_MM, "flag_in", 70, "35mm, 35mm, 24-26mm", resources.getString(R.string.cc_h_india3),resources.getString(R.string.cc_d_india3)));
        sizes.add(new PhotoSize(25, 35, PhotoSize.UNIT_MM, "flag_in", 70, "25mm, 35mm, 24-26mm", resources.getString(R.string.cc_h_india4),resources.getString(R.string.cc_d_india4)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_id", 75, "2in, 2in, 75%", resources.getString(R.string.cc_h_indonesia),resources.getString(R.string.cc_d_indonesia)));
        sizes.add(new PhotoSize(30, 40, PhotoSize.UNIT_MM, "flag_ir", 70, "30mm, 40mm, 65-75%", resources.getString(R.string.cc_h_iran),resources.getString(R.string.cc_d_iran)));
        sizes.add(new PhotoSize(38, 50, PhotoSize.UNIT_MM, "flag_ie", 75, "38mm, 50mm, 70-80%", resources.getString(R.string.cc_h_ireland),resources.getString(R.string.cc_d_ireland)));
        sizes.add(new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_il", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_israel),resources.getString(R.string.cc_d_israel)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_it", 75, "35mm, 45mm, 70-80%", resources.getString(R.string.cc_h_italy),resources.getString(R.string.cc_d_italy)));
        sizes.add(new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_jm", 66, "35mm, 45mm, 25-35mm", resources.getString(R.string.cc_h_jamaica),resources.getString(R.string.cc_d_jamaica)));
        // From here on each preset is built in the reused sizeObject variable before being added.
        // Each call creates a new object, so the list entries stay separate.
        PhotoSize sizeObject =  new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_jp", 75, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_japan1),resources.getString(R.string.cc_d_japan1));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(45, 45, PhotoSize.UNIT_MM, "flag_jp", 71, "45mm, 45mm, 29-34mm", resources.getString(R.string.cc_h_japan2),resources.getString(R.string.cc_d_japan2));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_ke", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_kenya),resources.getString(R.string.cc_d_kenya));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_kr", 67, "35mm, 45mm, 25-35mm", resources.getString(R.string.cc_h_korea_passport),resources.getString(R.string.cc_d_korea_passport));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_kr", 75, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_korea_visa),resources.getString(R.string.cc_d_korea_visa));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_lb", 65, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_lebanon),resources.getString(R.string.cc_d_lebanon));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 50, PhotoSize.UNIT_MM, "flag_my", 55, "35mm, 50mm, 25-30mm", resources.getString(R.string.cc_h_malaysia),resources.getString(R.string.cc_d_malaysia));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_mx", 75, "35mm, 45mm, 30-36mm", resources.getString(R.string.cc_h_mexico),resources.getString(R.string.cc_d_mexico));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_ma", 75, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_morocco),resources.getString(R.string.cc_d_morocco));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_np", 65, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_nepal1),resources.getString(R.string.cc_d_nepal1));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(23, 30, PhotoSize.UNIT_MM, "flag_np", 65, "0.9mm, 2.1mm, 60-70%", resources.getString(R.string.cc_h_nepal2),resources.getString(R.string.cc_d_nepal2));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_np", 65, "35mm, 45mm, 60-70%", resources.getString(R.string.cc_h_nepal3),resources.getString(R.string.cc_d_nepal3));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_nl", 68, "35mm, 45mm, 26-30mm", resources.getString(R.string.cc_h_netherlands),resources.getString(R.string.cc_d_netherlands));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_nz", 68, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_new_zealand),resources.getString(R.string.cc_d_new_zealand));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_ng", 75, "35mm, 45mm, 70-80%", resources.getString(R.string.cc_h_nigeria),resources.getString(R.string.cc_d_nigeria));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 40, PhotoSize.UNIT_MM, "flag_no", 75, "35mm, 40mm, 70-80%", resources.getString(R.string.cc_h_norway),resources.getString(R.string.cc_d_norway));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(38, 51, PhotoSize.UNIT_MM, "flag_pk", 75, "1.5in, 2in, 70-80%", resources.getString(R.string.cc_h_pakistan),resources.getString(R.string.cc_d_pakistan));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_pa", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_panama),resources.getString(R.string.cc_d_panama));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_pe", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_peru),resources.getString(R.string.cc_d_peru));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_ph", 75, "35mm, 45mm, 70-80%", resources.getString(R.string.cc_h_philippines_passport),resources.getString(R.string.cc_d_philippines_passport));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_ph", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_philippines_visa),resources.getString(R.string.cc_d_philippines_visa));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_pl", 75, "35mm, 45mm, 31-36mm", resources.getString(R.string.cc_h_poland),resources.getString(R.string.cc_d_poland));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_pt", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_portugal_passport),resources.getString(R.string.cc_d_portugal_passport));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(38, 38, PhotoSize.UNIT_MM, "flag_pt", 70, "1.5in, 1.5in, 70%", resources.getString(R.string.cc_h_portugal_id),resources.getString(R.string.cc_d_portugal_id));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_ro", 75, "35mm, 45mm, 31-36mm", resources.getString(R.string.cc_h_romania),resources.getString(R.string.cc_d_romania));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_sg", 68, "35mm, 45mm, 25-35mm", resources.getString(R.string.cc_h_singapore),resources.getString(R.string.cc_d_singapore));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_za", 75, "35mm, 45mm, 29-34mm", resources.getString(R.string.cc_h_south_africa1),resources.getString(R.string.cc_d_south_africa1));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_za", 75, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_south_africa2),resources.getString(R.string.cc_d_south_africa2));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(30, 40, PhotoSize.UNIT_MM, "flag_es", 70, "30mm, 40mm, 70%", resources.getString(R.string.cc_h_spain),resources.getString(R.string.cc_d_spain));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(30, 45, PhotoSize.UNIT_MM, "flag_se", 75, "30mm, 45mm, 30-36mm", resources.getString(R.string.cc_h_sweden),resources.getString(R.string.cc_d_sweden));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_ch", 70, "35mm, 45mm, 29-34mm", resources.getString(R.string.cc_h_switzerland),resources.getString(R.string.cc_d_switzerland));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(40, 40, PhotoSize.UNIT_MM, "flag_sy", 70, "40mm, 40mm, 60-80%", resources.getString(R.string.cc_h_syria),resources.getString(R.string.cc_d_syria));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_tw", 75, "2in, 2in, 1in-1 3/8in", resources.getString(R.string.cc_h_taiwan1),resources.getString(R.string.cc_d_taiwan1));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_tw", 75, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_taiwan2),resources.getString(R.string.cc_d_taiwan2));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(30, 45, PhotoSize.UNIT_MM, "flag_tz", 75, "30mm, 45mm, 30-36mm", resources.getString(R.string.cc_h_tanzania),resources.getString(R.string.cc_d_tanzania));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_th", 70, "35mm, 45mm, 32-36mm", resources.getString(R.string.cc_h_thailand),resources.getString(R.string.cc_d_thailand));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(44, 51, PhotoSize.UNIT_MM, "flag_tt", 63, "1.75in, 2in, 1in-1/4", resources.getString(R.string.cc_h_trinidad_and_tobago1),resources.getString(R.string.cc_d_trinidad_and_tobago1));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(31, 41, PhotoSize.UNIT_MM, "flag_tt", 70, "31mm, 41mm, 65-75%", resources.getString(R.string.cc_h_trinidad_and_tobago2),resources.getString(R.string.cc_d_trinidad_and_tobago2));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_tr", 70, "35mm, 45mm, 28-35mm", resources.getString(R.string.cc_h_turkey),resources.getString(R.string.cc_d_turkey));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_ua", 75, "35mm, 45mm, 31-36mm", resources.getString(R.string.cc_h_ukraine),resources.getString(R.string.cc_d_ukraine));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_uk", 68, "35mm, 45mm, 29-34mm", resources.getString(R.string.cc_h_uk),resources.getString(R.string.cc_d_uk));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_us", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_usa),resources.getString(R.string.cc_d_usa));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_uz", 75, "35mm, 45mm, 31-36mm", resources.getString(R.string.cc_h_uzbekistan),resources.getString(R.string.cc_d_uzbekistan));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_ve", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_venezuela),resources.getString(R.string.cc_d_venezuela));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_vn", 65, "2in, 2in, 1in-1 3/8", resources.getString(R.string.cc_h_vietnam),resources.getString(R.string.cc_d_vietnam));
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_zw", 65, "35mm, 45mm, 60-70%", resources.getString(R.string.cc_h_zimbabwe),resources.getString(R.string.cc_d_zimbabwe));
        sizes.add(sizeObject);

        // These entries pass literal English titles and descriptions instead of string resources,
        // so they are not translated with the app's locale.
        sizeObject = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_sr", 65, "35mm, 45mm, 70-80%", "Serbian Passport, Visa, Citizenship & ID  Pictures", "35x45mm for Passport");
        sizes.add(sizeObject);
        sizeObject = new PhotoSize(51, 51, PhotoSize.UNIT_MM, "flag_mk", 65, "2in, 2in, 1in-1 3/8", "Macedonia passport & Visa photo specifications  & requirements", "2x2in for Passport");
        sizes.add(sizeObject);
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_algeria", 75, "35mm, 45mm, 75%", "Algerian Passport & Visa","35x45mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_american_samoa", 75, "35mm, 45mm, 60-80%", "American Samoa","35x45mm for Passport"));
        sizes.add(new PhotoSize(40,50, PhotoSize.UNIT_MM, "flag_an", 70, "40mm, 50mm, 70%", "Andorra","40x50mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_angola", 70, "35mm, 45mm, 29-34mm", "Angola", "35x45mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_anguilla", 70, "35mm, 45mm, 65-75%", "Anguilla","35x45mm for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_antarctica", 65, "2in, 2in, 1in-1 3/8", "Antarctica","2x2in for Passport and VISA"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_antigua", 75, "35mm, 45mm, 32-36mm", "Antigua", "35x45mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_montenegro", 75, "35mm, 45mm, 30-36mm", "Montenegro","35x45mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_armenia", 60, "35mm, 45mm, 30-36mm", "Armenia","35x45mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_aruba", 60, "35mm, 45mm, 30-36mm", "Aruba","35x45mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_azerbaijan", 65, "35mm, 45mm, 25-35mm", "Azerbaijan","35x45mm for Passport"));
        sizes.add(new PhotoSize(38,64, PhotoSize.UNIT_MM, "flag_bahrain", 65, "1.5in, 2.5in, 1.75in-2", "Bahrain","1.5x2.5in for Passport"));
        // Barbados here, and Botswana below, have an empty summary text.
        sizes.add(new PhotoSize(50,50, PhotoSize.UNIT_MM, "flag_barbados", 75, "", "Barbados","50x50mm for Passport"));
        sizes.add(new PhotoSize(35,45, PhotoSize.UNIT_MM, "flag_barbuda", 75, "35mm, 45mm, 32-36mm", "Barbuda","35x45mm for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_benin", 75, "2in, 2in, 1in-1 3/8", "Benin","51x51mm for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_bermuda", 75, "2in, 2in, 1in-1 3/8", "Bermuda","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_bhutan", 75, "2in, 2in, 1in-1 3/8", "Bhutan","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_bosnia", 75, "2in, 2in, 1in-1 3/8", "Bosnia and Herzegovina","2x2in for Passport"));
        sizes.add(new PhotoSize(63,50, PhotoSize.UNIT_MM, "flag_botswana", 75, "", "Botswana","2½x2in for Passport"));
        sizes.add(new PhotoSize(40,50, PhotoSize.UNIT_MM, "flag_brunei", 70, "40mm, 50mm, 35mm", "Brunei Darussalam","40x50mm for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_burkina_faso", 65, "2in, 2in, 1in-1 3/8", "Burkina Faso","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_burundi", 60, "2in, 2in, 1in-1 3/8", "Burundi","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_cambodia", 65, "2in, 2in, 1in-1 3/8", "Cambodia","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_cameroon", 65, "2in, 2in, 1in-1 3/8", "Cameroon","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_cape_verde", 60, "2in, 2in, 1in-1 3/8", "Cape Verde","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_cayman_islands", 60, "2in, 2in, 1in-1 3/8", "Cayman Islands","2x2in for Passport"));
        sizes.add(new PhotoSize(51,51, PhotoSize.UNIT_MM, "flag_chad", 60, "2in, 2in, 1in-1 3/8", "Chad","2x2in for Passport"));
        sizes.add(new PhotoSize(45,45, PhotoSize.UNIT_MM, "flag_chile", 65, "45mm, 45mm, 60%-70%", "Chile","45x45mm for Passport"));

        // Display order comes from PhotoSize.COMPARATOR, not from the order of the add calls
        // above.
        Collections.sort(sizes,PhotoSize.COMPARATOR);

        // The adapter holds this same list object as both its full list and its visible list.
        adapter = new SizeAdapter(ChooseCountryActivity.this, sizes);
        listView.setAdapter(adapter);
        // allSizes is static and outlives this activity instance. Its contents are the same
        // PhotoSize objects that the adapter holds, refilled on each creation.
        allSizes.clear();
        allSizes.addAll(sizes);


        // Each edit of the search box passes the whole current text to the adapter's filter;
        // clearing the box brings back the full list.
        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Serves rows from visibleItems and keeps originalItems as the unfiltered source. Both start
     * as the same list; the filter then replaces visibleItems with either a new list of matches or
     * originalItems itself.
     */
    public class SizeAdapter extends BaseAdapter implements Filterable {

        private ArrayList<PhotoSize> originalItems; // backup of all the items
        private ArrayList<PhotoSize> visibleItems;
        LayoutInflater inflater;
        Context context;
        SizeFilter filter;

        public SizeAdapter(Context context, ArrayList<PhotoSize> results) {
            originalItems = results;
            visibleItems = results;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts visible rows only, so after a search it drops to the number of matches.
            return visibleItems.size();
        }

        /**
         * Returns the position itself rather than the PhotoSize; code in this class reads items
         * from visibleItems directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so a row never reuses the
            // text or listener of another position.
            View view = inflater.inflate(R.layout.list_item, null);
            RelativeLayout container = view.findViewById(R.id.llContainer);
            ImageView img = view.findViewById(R.id.image);
            TextView head = view.findViewById(R.id.txt_head);
            TextView desc = view.findViewById(R.id.txt_desc);
            head.setText(visibleItems.get(position).getTitle());
            desc.setText(visibleItems.get(position).getDescription());
            img.setImageResource(visibleItems.get(position).getFlagResource(context));

            // The listener captures the position and reads visibleItems only when clicked, so it
            // picks from whichever list is visible at that moment.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // startActivity only queues the launch; OrientationActivity is created after
                    // this handler returns, so photoInfo, set a few lines later, is in place by
                    // then.
                    Intent intent = new Intent(getApplicationContext(),
                            OrientationActivity.class);
                    intent.setData(getIntent().getData());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    OrientationActivity.photoInfo = visibleItems.get(position);
                    // Saves the chosen preset's text form under prevSize in MyPrefs; commit writes
                    // synchronously on the UI thread.
                    final SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                    editor.putString("prevSize", OrientationActivity.photoInfo.toString());
                    editor.commit();
                }
            });

            return view;
        }

        /**
         * Created on first use and reused afterwards, so every search goes through one SizeFilter.
         */
        @Override
        public Filter getFilter() {
            if( filter == null )
                filter = new SizeFilter();
            return filter;
        }

        /**
         * performFiltering runs on a worker thread and only reads originalItems; publishResults
         * runs on the UI thread and swaps the list the adapter shows.
         */
        private class SizeFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Case-insensitive substring match on the title. Among the literal titles, "and"
                // matches Andorra, Bosnia and Herzegovina and Cayman Islands. A null or empty
                // constraint gives back originalItems itself rather than a copy.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<PhotoSize> tempList = new ArrayList<>();

                    for (int i = 0; i < originalItems.size(); i++) {
                        if (originalItems.get(i).getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            tempList.add(originalItems.get(i));
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    results.count = originalItems.size();
                    results.values = originalItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the filtered list and redraws; row click handlers then index into this
                // new list.
                visibleItems = (ArrayList<PhotoSize>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
