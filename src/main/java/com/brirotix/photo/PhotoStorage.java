package com.brirotix.photo;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders under the public Pictures folder: saved photos (read by the gallery), print
 * sheets saved as JPG, and PDFs.
 */
public class PhotoStorage {
    private static final File ROOT = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PassportPhotos");

    public static String folderPath = ROOT.getPath();
    public static String directory = folderPath;
    public static String imageFolder = new File(ROOT, "Print").getPath();
    public static String pdfFolder = new File(ROOT, "PDF").getPath();
}
