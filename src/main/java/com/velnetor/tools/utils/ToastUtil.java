/*
 * Shows short or long toasts. showToast and showLongToast create a new toast per call, while
 * showNoWaitToast reuses one static instance.
 */
package com.velnetor.tools.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast sToast;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 复用同一个 Toast，连续调用时立即换成新文字
     */
    public static void showNoWaitToast(Context context, String msg) {
        if (sToast == null) {
            // The application context keeps the static toast from holding an Activity.
            sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(msg);
        }
        sToast.show();
    }
}
