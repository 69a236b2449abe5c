package com.brirotix.photo;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the external storage, the FileProvider's root: saved photos (read by the
 * gallery) and print sheets saved as JPG under Pictures, PDFs under Documents.
 */
public class PhotoStorage {
    private static final File STORAGE = Environment.getExternalStorageDirectory();
    private static final File ROOT = new File(STORAGE, Environment.DIRECTORY_PICTURES + "/PassportPhotos");

    public static String folderPath = ROOT.getPath();
    public static String directory = folderPath;
    public static String imageFolder = new File(ROOT, "Print").getPath();
    public static String pdfFolder = new File(STORAGE, Environment.DIRECTORY_DOCUMENTS + "/PassportPhotos").getPath();
}
