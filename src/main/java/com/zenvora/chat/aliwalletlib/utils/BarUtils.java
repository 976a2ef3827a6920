package com.zenvora.chat.aliwalletlib.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helper: paints the status bar in one solid colour.
 */
public class BarUtils {

    public static void setColorNoTranslucent(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor needs the translucent flag cleared and the system-bar-backgrounds flag
        // added, or the colour is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
