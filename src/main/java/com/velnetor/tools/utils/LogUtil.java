package com.velnetor.tools.utils;

import android.util.Log;

/**
 * 日志工具，DEBUG 为 false 时不输出
 */
public class LogUtil {

    private static final String TAG = "jrmf";
    public static boolean DEBUG = true;

    public static void i(Object msg) {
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
        if (DEBUG) Log.e(tag, String.valueOf(tr), tr);
    }
}
