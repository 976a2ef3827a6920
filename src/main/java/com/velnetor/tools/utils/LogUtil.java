/*
 * Sends log calls to android.util.Log only when the build is a debug build; otherwise every method
 * does nothing.
 */
package com.velnetor.tools.utils;

import android.util.Log;

import com.velnetor.tools.BuildConfig;

/**
 * 日志工具，跟随 BuildConfig.DEBUG
 */
public class LogUtil {

    private static final String TAG = "jrmf";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    public static void i(Object msg) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        if (DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (DEBUG) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        // Passes the throwable as well, so the stack trace is logged.
        if (DEBUG) Log.e(tag, String.valueOf(tr), tr);
    }
}
