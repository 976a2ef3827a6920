/*
 * Lazily created singleton that reads and writes string, int and boolean values in one private
 * SharedPreferences file. Every method checks the context first: when it is null, reads fall back
 * to the caller's default and writes are dropped.
 */
package com.velnetor.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 各 SDK 共用的一个 SharedPreferences 文件；context 为 null（SDK 未初始化）时读取返回默认值，写入忽略
 */
public class SPManager {

    private static final String NAME = "jrmf_sdk";
    private static SPManager sInstance;

    public static synchronized SPManager getInstance() {
        if (sInstance == null) {
            sInstance = new SPManager();
        }
        return sInstance;
    }

    private SharedPreferences sp(Context context) {
        // Callers check the context before calling this, so they never reach the null branch.
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        if (context != null) sp(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return context == null ? def : sp(context).getString(key, def);
    }

    public void putInt(Context context, String key, int value) {
        if (context != null) sp(context).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String key, int def) {
        return context == null ? def : sp(context).getInt(key, def);
    }

    public void putBoolean(Context context, String key, boolean value) {
        if (context != null) sp(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return context == null ? def : sp(context).getBoolean(key, def);
    }
}
