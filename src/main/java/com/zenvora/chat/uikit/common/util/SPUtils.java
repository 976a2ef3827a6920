/*
 * Wraps one private SharedPreferences file chosen by name, with put and get methods for long and
 * int values.
 */
package com.zenvora.chat.uikit.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file.
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context, String spName) {
        // Each call makes a new wrapper. Wrappers with the same name share data, because Android
        // hands out one SharedPreferences per file name.
        return new SPUtils(context, spName);
    }

    public void put(String key, long value) {
        // apply writes to disk asynchronously: the new value can be read at once but may not be
        // saved yet.
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }
}
