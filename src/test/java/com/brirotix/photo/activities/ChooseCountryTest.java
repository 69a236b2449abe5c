/*
 * Drives the size chooser, launched with a photo Uri as intent data. It covers the sorted list of
 * 122 sizes, its case-insensitive search, tapping a size, and the custom-size dialog with its unit
 * spinner and limits. Tapping a size or confirming a custom one sets the static
 * OrientationActivity.photoInfo and starts OrientationActivity with the same Uri, which the tests
 * read back from Robolectric's record of started intents. Search results arrive asynchronously, so
 * each search is followed by awaitCount. The dialog helpers rely on ShadowDialog returning the
 * dialog shown most recently.
 */
package com.brirotix.photo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirotix.photo.PhotoSize;
import com.brirotix.photo.rd.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** ChooseCountryActivity: the size list, its search, and the custom-size dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryTest {
    private final Uri photo = Uri.parse("file:///tmp/photo.jpg");

    /**
     * The Uri goes in as intent data so the tests can check that it is forwarded to the next
     * screen.
     */
    private ChooseCountryActivity start() {
        return Robolectric.buildActivity(ChooseCountryActivity.class,
                new Intent(Intent.ACTION_VIEW, photo)).setup().get();
    }

    @Test
    public void listSearchAndTap() throws Exception {
        ChooseCountryActivity activity = start();
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(122, adapter.getCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 122; i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txt_head)).getText().toString());
            assertNotNull(((ImageView) adapter.getView(i, null, list).findViewById(R.id.image)).getDrawable());
            // Titles must already be in case-insensitive ascending order; the i == 0 case skips
            // the comparison for the first row.
            assertTrue(i == 0 || titles.get(i - 1).compareToIgnoreCase(titles.get(i)) <= 0);
        }

        EditText search = activity.findViewById(R.id.etSearch);
        // The mixed-case "bOTSw" must match only Botswana, which shows the search ignores case.
        search.setText("bOTSw");
        awaitCount(adapter, 1);
        assertEquals("Botswana", title(adapter, list, 0));
        search.setText("");
        awaitCount(adapter, 122);
        // The expected count for "pass" is worked out from the full title list, so the check holds
        // for any number of matching sizes, as long as there is more than one and fewer than all.
        search.setText("pass");
        long passports = titles.stream().filter(t -> t.toLowerCase().contains("pass")).count();
        awaitCount(adapter, (int) passports);
        assertTrue(passports > 1 && passports < 122);
        for (int i = 0; i < passports; i++) {
            assertTrue(title(adapter, list, i).toLowerCase().contains("pass"));
        }

        search.setText("botswana");
        awaitCount(adapter, 1);
        // Cleared first, so the assertion below proves that the tap itself set it.
        OrientationActivity.photoInfo = null;
        adapter.getView(0, null, list).findViewById(R.id.llContainer).performClick();
        assertEquals("Botswana", OrientationActivity.photoInfo.getTitle());
        assertEquals(63, OrientationActivity.photoInfo.getWidth());
        // The tap also stores the chosen size as JSON under prevSize in the MyPrefs preferences.
        String prev = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("prevSize", null);
        assertEquals("flag_botswana", new JSONObject(prev).getString("drawableId"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrientationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(photo, started.getData());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void customSizeInMmOpensOrientation() throws Exception {
        ChooseCountryActivity activity = start();
        OrientationActivity.photoInfo = null;
        // Spinner position 1 is millimetres, as the unit check below confirms, and
        // photoInfo.toString() is parsed as JSON holding that unit.
        enter(activity, "35", "45", 1);
        assertSize(35, 45);
        assertEquals(PhotoSize.UNIT_MM, new JSONObject(OrientationActivity.photoInfo.toString()).getInt("unit"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrientationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(photo, started.getData());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void unitConversionAndLimits() {
        ChooseCountryActivity activity = start();
        // Position 2 scales by ten: 3.5 x 4.5 becomes 35 x 45.
        enter(activity, "3.5", "4.5", 2);
        assertSize(35, 45);
        // Reopening the dialog must restore the last unit position and the width exactly as typed.
        activity.customButton.performClick();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.unit_spinner)).getSelectedItemPosition());
        assertEquals("3.5", ((EditText) reopened.findViewById(R.id.dimen_width)).getText().toString());
        reopened.dismiss();

        // Position 3 turns 2 x 2 into 50 x 50.
        enter(activity, "2", "2", 3);
        assertSize(50, 50);
        // Drains every queued started intent, so the assertNull checks below see only what the
        // rejected entries start.
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        // A width of 100 at position 1 is refused. The width field shows the warning followed by
        // 90, the dialog stays open, and the earlier 50 x 50 size is kept.
        Dialog refused = enter(activity, "100", "45", 1);
        assertEquals(activity.getString(R.string.size_warn) + " 90",
                ((EditText) refused.findViewById(R.id.dimen_width)).getError().toString());
        assertTrue(refused.isShowing());
        assertSize(50, 50);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty width only raises a toast and starts nothing.
        enter(activity, "", "45", 1);
        assertEquals(activity.getString(R.string.fill_details), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Opens the custom dialog again on each call and returns it, so callers can read field errors
     * or whether it is still showing.
     */
    private static Dialog enter(ChooseCountryActivity activity, String width, String height, int unit) {
        activity.customButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.unit_spinner)).setSelection(unit);
        ((EditText) dialog.findViewById(R.id.dimen_width)).setText(width);
        ((EditText) dialog.findViewById(R.id.dimen_height)).setText(height);
        dialog.findViewById(R.id.button_ok).performClick();
        return dialog;
    }

    private static void assertSize(int width, int height) {
        assertEquals(width, OrientationActivity.photoInfo.getWidth());
        assertEquals(height, OrientationActivity.photoInfo.getHeight());
    }

    private static String title(ListAdapter adapter, ListView list, int i) {
        return ((TextView) adapter.getView(i, null, list).findViewById(R.id.txt_head)).getText().toString();
    }

    /** The Filter publishes on the main looper after its worker thread ran. */
    private static void awaitCount(ListAdapter adapter, int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each time
        // so that published results reach the adapter. On timeout, the final assertEquals reports
        // the count it actually saw.
        for (int i = 0; i < 500 && adapter.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, adapter.getCount());
    }
}
