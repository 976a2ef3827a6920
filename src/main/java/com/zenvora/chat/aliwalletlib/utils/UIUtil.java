package com.zenvora.chat.aliwalletlib.utils;

import android.content.Context;

/**
 * dp to pixels for the screen's density.
 */
public class UIUtil {

    public static int dp(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
