/*
 * Sends debug and error messages, optionally with a throwable, straight to android.util.Log under
 * the caller's tag.
 */
package com.pos.sdk;

import android.util.Log;

/**
 * Log output of the SDK, written to android.util.Log.
 */
public class PosLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
