/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.aldavio.h5game.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "H5Game";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
