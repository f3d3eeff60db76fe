/*
 * A thin static wrapper that passes debug, warning and error messages with their tag to
 * android.util.Log unchanged.
 */
package com.zendesk.sdk.logger;

import android.util.Log;

/**
 * The library's log, written to the Android log.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
