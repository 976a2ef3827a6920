/*
 * Shows a short-duration toast with the given text on the given context.
 */
package com.zenvora.chat.aliwalletlib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void shortToast(Context context, String desc) {
        Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
    }
}
