package com.zenvora.chat.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A title, a message and one or two buttons.
 */
public class EasyAlertDialog extends AlertDialog {

    /**
     * A plain AlertDialog; callers set the title, message and buttons.
     */
    public EasyAlertDialog(Context context) {
        super(context);
    }
}
