/*
 * One static timestamp, shared by all callers, decides duplicates.
 */
package com.velnetor.tools.utils;

/**
 * 防止按钮重复点击：距上次点击不足 800ms 视为重复
 */
public class NoDoubleClickUtils {

    private static final long INTERVAL = 800;
    private static long sLastClickTime;

    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDouble = now - sLastClickTime < INTERVAL;
        // Updated even on rejected clicks, so steady fast tapping stays blocked.
        sLastClickTime = now;
        return isDouble;
    }
}
