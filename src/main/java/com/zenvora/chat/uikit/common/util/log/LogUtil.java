package com.zenvora.chat.uikit.common.util.log;

import android.util.Log;

/**
 * The UI kit's log.
 */
public class LogUtil {

    public static void ui(String msg) {
        // Everything is logged at info level under the tag "ui".
        Log.i("ui", msg);
    }
}
