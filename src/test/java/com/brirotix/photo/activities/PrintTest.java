/*
 * Tests PrintActivity's sheet of repeated copies of one photo: saving it as a JPEG and as a PDF,
 * error toasts when a save folder cannot be made, the paper size search and the rows and columns
 * chosen for a gap. setUp rebuilds the static state each test depends on: it empties
 * FileProvider's cached roots, moves PhotoStorage's folders onto this test's storage root, writes
 * a red 140 x 180 JPEG and points PreviewActivity.lastImagePath and OrientationActivity.photoInfo
 * at a 35 x 45 mm photo. The tests wait for saving with await, which polls until the progress
 * dialog closes while idling the main looper.
 */
package com.brirotix.photo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brirotix.photo.PhotoSize;
import com.brirotix.photo.PhotoStorage;
import com.brirotix.photo.rd.R;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 9: the print sheet saved as JPG and PDF, the paper search and the layout maths. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    /**
     * A colour with three distinct channels lets assertColor tell photo pixels from the white page
     * despite JPEG error.
     */
    private static final int RED = Color.rgb(200, 30, 30);

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, from an earlier test's external storage folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // PhotoStorage's folders were computed on the storage root of the test that loaded it, and
        // each test has a root of its own: they are moved to the same place under this test's root
        File root = Environment.getExternalStorageDirectory();
        PhotoStorage.imageFolder = onRoot(PhotoStorage.imageFolder, root);
        PhotoStorage.pdfFolder = onRoot(PhotoStorage.pdfFolder, root);
        // The millisecond time keeps the file name unique, and 140 x 180 has the same 35 : 45
        // ratio as the photo size.
        File photo = new File(root, "35_45_" + System.currentTimeMillis() + ".jpg");
        Bitmap b = Bitmap.createBitmap(140, 180, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        PreviewActivity.lastImagePath = photo.getPath();
        // A 35 x 45 mm photo, the size whose copies the sheet repeats.
        OrientationActivity.photoInfo = new PhotoSize(35, 45, PhotoSize.UNIT_MM, "flag_uk", "UK", "35x45mm");
    }

    @Test
    public void saveAsImage() throws Exception {
        PrintActivity a = start();
        // A4 is the paper chosen before the user picks another.
        assertEquals("A4\n210 x 297 mm", ((TextView) a.findViewById(R.id.headertext)).getText().toString());
        // Each picker starts at its maximum: 6 rows of 45 mm and 5 columns of 35 mm fit on 210 x
        // 297 mm.
        assertPickers(a, 6, 5);
        a.findViewById(R.id.btn_save_image).performClick();
        await(() -> !a.progressDialog.isShowing());
        File[] saved = new File(PhotoStorage.imageFolder).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Print-\\d+\\.jpg"));
        Bitmap page = BitmapFactory.decodeFile(saved[0].getPath());
        // Points become pixels at 96 / 72 and are truncated: 595 pt gives 793.3, so 793, and 842
        // pt gives 1122.7, so 1122.
        assertEquals(793, page.getWidth());
        assertEquals(1122, page.getHeight());
        // The first two points fall inside copies; the right edge, the strip under the sixth row
        // and the bottom right corner must stay white.
        assertColor(RED, page.getPixel(60, 80));
        assertColor(RED, page.getPixel(600, 1000));
        assertColor(Color.WHITE, page.getPixel(700, 80));
        assertColor(Color.WHITE, page.getPixel(60, 1050));
        assertColor(Color.WHITE, page.getPixel(780, 1110));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the saved dialog opens the image with ACTION_VIEW through the
        // app's FileProvider authority.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.brirotix.photo.rd.provider", view.getData().getAuthority());
    }

    @Test
    public void makePdf() throws Exception {
        PrintActivity a = start();
        a.findViewById(R.id.mak_pdf).performClick();
        await(() -> !a.progressDialog.isShowing());
        File[] pdfs = new File(PhotoStorage.pdfFolder).listFiles();
        assertEquals(1, pdfs.length);
        // The PDF folder sits one level inside the public Documents directory.
        assertEquals(Environment.DIRECTORY_DOCUMENTS, pdfs[0].getParentFile().getParentFile().getName());
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        assertEquals(1, reader.getNumberOfPages());
        assertEquals(595, reader.getPageSize(1).getWidth(), 0.01);
        assertEquals(842, reader.getPageSize(1).getHeight(), 0.01);
        String content = new String(reader.getPageContent(1), "ISO-8859-1");
        // Splitting on " Do" counts image draws: 30 is 6 rows by 5 columns.
        assertEquals(30, content.split(" Do").length - 1);
        // 99.21 x 127.56 pt is 35 x 45 mm; PDF's y axis rises from the bottom, so the first copy
        // sits at x 0, y 842 - 127.56 = 714.44. The last sits at x 4 x 99.21 = 396.85, y 714.44 -
        // 5 x 127.56, about 76.65, so here the copies touch each other.
        assertTrue(content.contains("99.21 0 0 127.56 0 714.44 cm"));
        assertTrue(content.contains("99.21 0 0 127.56 396.85 76.65 cm"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", open.getData().getScheme());
        assertTrue(open.getData().getPath().endsWith(pdfs[0].getName()));
    }

    @Test
    public void failedSavesAreShownAsErrors() throws Exception {
        // The parent is made first so that an ordinary file can take the folder's place, which
        // makes creating that folder impossible.
        for (String folder : new String[]{PhotoStorage.imageFolder, PhotoStorage.pdfFolder}) {
            new File(folder).getParentFile().mkdirs();
            assertTrue("a file stands where the folder goes", new File(folder).createNewFile());
        }
        PrintActivity a = start();
        a.findViewById(R.id.btn_save_image).performClick();
        await(() -> !a.progressDialog.isShowing());
        assertEquals(a.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
        assertSame("no saved dialog", a.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
        a.findViewById(R.id.mak_pdf).performClick();
        await(() -> !a.progressDialog.isShowing());
        // One error toast for the image and one for the PDF, and neither starts a viewer or
        // chooser.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void paperSearch() throws Exception {
        PrintActivity a = start();
        a.findViewById(R.id.btn_paper_size).performClick();
        Dialog d = a.paperDialog;
        ListView list = d.findViewById(R.id.lvProducts);
        // The dialog lists eight paper sizes before any search.
        assertEquals(8, list.getAdapter().getCount());
        ((EditText) d.findViewById(R.id.etSearch)).setText("le");
        // Polls until filtering leaves two entries; the idle after it lays out the list so
        // getChildAt returns rows.
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // "le" matches "Letter" and "Legal" only if case is ignored, and they keep the list's
        // order.
        assertEquals("Letter", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Legal", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        list.getChildAt(0).findViewById(R.id.llContainer).performClick();
        // Letter is 612 x 792 pt, 8.5 x 11 in, which the header shows as 612 / 72 x 25.4 = 215.9
        // by 279.4 mm.
        assertEquals(612, a.pageSize.getWidth(), 0.01);
        assertEquals(792, a.pageSize.getHeight(), 0.01);
        assertEquals("Letter\n215.9 x 279.4 mm", ((TextView) a.findViewById(R.id.headertext)).getText().toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void layoutMaths() throws Exception {
        // Even with no photo info, the counts below equal those for a 35 x 45 mm photo.
        OrientationActivity.photoInfo = null;
        PrintActivity a = start();
        assertPickers(a, 6, 5);
        ((SeekBar) a.findViewById(R.id.gap)).setProgress(10);
        // With a 10 mm gap, 5 rows take 5 x 45 + 6 x 10 = 285 mm of 297, while 6 would need 340; 4
        // columns take 4 x 35 + 5 x 10 = 190 mm of 210, while 5 would need 235.
        assertPickers(a, 5, 4);
        assertEquals(5, a.rows);
        assertEquals(4, a.columns);
        // 25.4 mm is one inch, 72 pt.
        assertEquals(72, a.mmToPoints(25.4f), 0.001);
        // 35 mm is 99.21 pt, and 99.21 x 96 / 72 = 132.28 truncates to 132.
        assertEquals(132, a.pointsToPixels(a.mmToPoints(35)));
        // Two 35 mm photos and three 2 mm gaps make 76 mm, 215.43 pt, 287.24 px, truncated to 287.
        assertEquals(287, a.pointsToPixels(2 * a.mmToPoints(35) + 3 * a.mmToPoints(2)));
        // at a 10 mm gap copies start at 37 px and 245 px across, 37 px down
        assertColor(Color.WHITE, a.pageBitmap.getPixel(30, 30));
        assertColor(RED, a.pageBitmap.getPixel(40, 40));
        assertColor(Color.WHITE, a.pageBitmap.getPixel(200, 100));
        assertColor(RED, a.pageBitmap.getPixel(250, 100));
    }

    @Test
    public void photoOfTheSlotsSizeIsDrawn() throws Exception {
        // 132 x 170 px is exactly one slot: 45 mm is 127.56 pt, 170.08 px. This overwrites the
        // photo setUp wrote.
        Bitmap b = Bitmap.createBitmap(132, 170, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        try (FileOutputStream out = new FileOutputStream(PreviewActivity.lastImagePath)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertColor(RED, start().pageBitmap.getPixel(60, 80));
    }

    /**
     * Keeps the part of a folder path after the first directory named like this test's root and
     * re-creates it under the root; the assertion fails when no such directory is in the path.
     */
    private static String onRoot(String folder, File root) {
        String marker = File.separator + root.getName() + File.separator;
        assertTrue(folder, folder.contains(marker));
        return new File(root, folder.substring(folder.indexOf(marker) + marker.length())).getPath();
    }

    private static PrintActivity start() {
        return Robolectric.buildActivity(PrintActivity.class).setup().get();
    }

    /**
     * Checks that each picker's current value equals its maximum, as it does after a layout
     * change.
     */
    private static void assertPickers(PrintActivity a, int rows, int columns) {
        NumberPicker r = a.findViewById(R.id.per_row), c = a.findViewById(R.id.per_cell);
        assertEquals(rows, r.getMaxValue());
        assertEquals(rows, r.getValue());
        assertEquals(columns, c.getMaxValue());
        assertEquals(columns, c.getValue());
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) within 12 each, ignoring alpha,
     * to absorb JPEG compression error.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    /**
     * Checks the condition first, then idles the main looper and sleeps 20 ms on each round, and
     * fails after 20 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
