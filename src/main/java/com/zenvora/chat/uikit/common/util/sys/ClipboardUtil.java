/*
 * Writes text to the system clipboard and reads back the length of its current text through the
 * legacy android.text.ClipboardManager. A missing clipboard service turns a copy into a no-op and
 * makes the length 0, as does an empty clipboard.
 */
package com.zenvora.chat.uikit.common.util.sys;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 系统复制操作
 */
public class ClipboardUtil {

    public final static void clipboardCopyText(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setText(text);
        }
    }

    public final static int clipboardTextLength(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cm != null ? cm.getText() : null;
        return text != null ? text.length() : 0;
    }
}
