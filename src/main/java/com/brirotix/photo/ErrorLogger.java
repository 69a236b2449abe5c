package com.brirotix.photo;

import android.util.Log;

/**
 * Writes caught errors to the Android log.
 */
public class ErrorLogger {

    public static void log(Throwable error, String tag) {
        Log.e(tag, String.valueOf(error), error);
    }
}
