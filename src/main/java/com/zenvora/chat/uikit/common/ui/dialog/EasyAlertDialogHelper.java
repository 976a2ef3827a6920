/*
 * Builds EasyAlertDialogs with fixed sets of buttons. createOkCancelDialog returns an unshown
 * dialog whose confirm and cancel buttons call the listener. showOneButtonDialog shows its dialog
 * at once.
 */
package com.zenvora.chat.uikit.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Ready-made EasyAlertDialogs.
 */
public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /**
     * The caller must call show on the result. listener must not be null, because either button
     * calls it. As with any AlertDialog button, pressing one also closes the dialog.
     */
    public static EasyAlertDialog createOkCancelDialog(Context context, CharSequence title, CharSequence message,
                                                       boolean cancelable, final OnDialogActionListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The button labels are fixed texts, "确定" for confirm and "取消" for cancel, not string
        // resources.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.doOkAction();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.doCancelAction();
            }
        });
        return dialog;
    }

    public static void showOneButtonDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence button, boolean cancelable, final View.OnClickListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // The view argument is null because no View was clicked here, so listeners
                    // must not rely on it.
                    listener.onClick(null);
                }
            }
        });
        dialog.show();
    }
}
