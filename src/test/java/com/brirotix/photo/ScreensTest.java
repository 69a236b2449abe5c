/*
 * Opens each listed screen under Robolectric and checks that its key view ids resolve to views of
 * the expected classes, with extra checks for the straighten and country screens. Before anything
 * is launched, it seeds the static fields several screens share with one 350 x 450 bitmap and a 35
 * x 45 mm size. It also writes that bitmap as a JPEG and puts its path in
 * PreviewActivity.lastImagePath. The seeding has to come first because every screen is built and
 * set up inside the loop.
 */
package com.brirotix.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirotix.photo.activities.AddBorderActivity;
import com.brirotix.photo.activities.CameraActivity;
import com.brirotix.photo.activities.ChooseCountryActivity;
import com.brirotix.photo.activities.CropPhotoActivity;
import com.brirotix.photo.activities.EnhanceActivity;
import com.brirotix.photo.activities.OrientationActivity;
import com.brirotix.photo.activities.PreviewActivity;
import com.brirotix.photo.activities.PrintActivity;
import com.brirotix.photo.activities.RemoveBackgroundActivity;
import com.brirotix.photo.activities.StraightenActivity;
import com.brirotix.photo.activities.gallery.GalleryActivity;
import com.brirotix.photo.rd.R;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Each first-commit screen opens with the views its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyScreenInflatesItsViews() throws Exception {
        Bitmap photo = Bitmap.createBitmap(350, 450, Bitmap.Config.ARGB_8888);
        OrientationActivity.currentBitmap = photo;
        OrientationActivity.photoInfo = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_af", "T", "D");
        BitmapHolder.setBitmap(photo);
        RemoveBackgroundActivity.resultBitmap = photo;
        CropPhotoActivity.croppedBitmap = photo;
        // The name follows the width_height_digits.jpg pattern that saved photos use, here 35_45_
        // for the 35 x 45 mm size seeded above.
        File saved = new File(tmp.getRoot(), "35_45_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PreviewActivity.lastImagePath = saved.getPath();

        // Each row is an activity class followed by pairs of a view id and the expected view
        // class, and rows hold two to four pairs, so they differ in length.
        Object[][] screens = {
            {ChooseCountryActivity.class, R.id.list, ListView.class, R.id.customId, Button.class, R.id.etSearch, EditText.class},
            {StraightenActivity.class, R.id.image, ImageView.class, R.id.checkboard, ImageView.class, R.id.seekBar, SeekBar.class},
            {RemoveBackgroundActivity.class, R.id.mainLayout, RelativeLayout.class, R.id.eraser_layout, RelativeLayout.class,
                R.id.magic_seekbar, SeekBar.class},
            {CropPhotoActivity.class, R.id.CropImageView, CropImageView.class, R.id.title, TextView.class, R.id.done, Button.class},
            {EnhanceActivity.class, R.id.btn_ok, ImageButton.class, R.id.seekbar, SeekBar.class,
                R.id.horizontalscrollview, HorizontalScrollView.class},
            {AddBorderActivity.class, R.id.btn_color_palete, ImageButton.class, R.id.image, ImageView.class, R.id.seekbar, SeekBar.class},
            {PrintActivity.class, R.id.per_row, NumberPicker.class, R.id.gap, SeekBar.class, R.id.imgViewPrev, ImageView.class, R.id.adView, AdView.class},
            {GalleryActivity.class, R.id.gallery_grid, GridView.class, R.id.folder_img, ImageView.class, R.id.adView, AdView.class},
            {CameraActivity.class, R.id.fragment_container, FrameLayout.class, R.id.adView, AdView.class},
        };
        for (Object[] row : screens) {
            // setup() takes the activity through create, start and resume before any lookup, so
            // views built in any of those steps are present.
            Activity screen = Robolectric.buildActivity((Class<Activity>) row[0]).setup().get();
            // i walks the id slots 1, 3, 5 and so on. isInstance is false for a null lookup, so a
            // missing id fails as well as a wrong type, and the message names the class and the
            // slot.
            for (int i = 1; i < row.length; i += 2) {
                assertTrue(row[0] + " " + i, ((Class<?>) row[i + 1]).isInstance(screen.findViewById((Integer) row[i])));
            }
            // The straighten slider must have a maximum of 90, and the checkerboard must start
            // hidden.
            if (screen instanceof StraightenActivity) {
                assertEquals(90, ((SeekBar) screen.findViewById(R.id.seekBar)).getMax());
                assertEquals(View.GONE, screen.findViewById(R.id.checkboard).getVisibility());
            }
            if (screen instanceof ChooseCountryActivity) {
                ListView list = screen.findViewById(R.id.list);
                // 122 rows are expected; each is inflated with no recycled view, and its flag
                // image must carry a drawable.
                assertEquals(122, list.getAdapter().getCount());
                for (int i = 0; i < 122; i++) {
                    View item = list.getAdapter().getView(i, null, list);
                    assertNotNull("row " + i, ((ImageView) item.findViewById(R.id.image)).getDrawable());
                }
            }
        }
    }
}
