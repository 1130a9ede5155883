/*
 * Writes the push library's log lines to logcat at verbose, debug, warning or error level.
 */
package com.navercorp.npush;

import android.util.Log;

/**
 * The library's log: every line goes to logcat under one tag.
 */
public class FcmLogger {

    private static final String TAG = "NPush";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void e(Throwable t) {
        // The throwable's toString becomes the message, or "null" for a null throwable, so the
        // line names the exception.
        Log.e(TAG, String.valueOf(t), t);
    }
}
