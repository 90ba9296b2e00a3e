/*
 * Sends debug, info and error lines to Android's log under a single tag.
 */
package com.valmevex.myapi.util;

import android.util.Log;

/**
 * The library's log, under one tag.
 */
public class ViLogger {
    private static final String TAG = "ViLogger";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", because Log throws on a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
