/*
 * Static logging helpers: log writes at debug level, and error logs the throwable's toString with
 * its stack trace.
 */
package com.telveza.ads.utils;

import android.util.Log;

/** The ad code's logging, to android.util.Log. */
public class D {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, throwable.toString(), throwable);
    }
}
