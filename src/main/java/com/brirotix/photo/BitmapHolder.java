package com.brirotix.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands the straightened bitmap from StraightenActivity to RemoveBackgroundActivity, and names
 * and opens the PDFs that PrintActivity writes.
 */
public class BitmapHolder {
    private static Bitmap bitmap;
    private static String pdfFileName;

    public static void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A new .pdf name that no file in PhotoStorage.pdfFolder has yet; afterPdfSaved opens it.
     */
    public static synchronized String createPdfFileName() {
        long stamp = System.currentTimeMillis();
        String name = "Print-" + stamp + ".pdf";
        while (name.equals(pdfFileName) || new File(PhotoStorage.pdfFolder, name).exists()) {
            name = "Print-" + (++stamp) + ".pdf";
        }
        pdfFileName = name;
        return name;
    }

    /**
     * Offers the last named PDF to the apps that can open it, through the FileProvider.
     */
    public static void afterPdfSaved(Activity activity) {
        File file = new File(PhotoStorage.pdfFolder, pdfFileName);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Open PDF"));
    }
}
