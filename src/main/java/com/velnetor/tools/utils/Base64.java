/*
 * Delegates to the platform Base64 encoder with the NO_WRAP flag.
 */
package com.velnetor.tools.utils;

public class Base64 {

    /**
     * 不换行的 Base64，用于表单字段
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
