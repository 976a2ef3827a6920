/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses the old
 * one, and dismissProgressDialog clears the field.
 */
package com.zenvora.chat.uikit.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one progress dialog shown while something runs.
 */
public class DialogMaker {

    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgressDialog(Context context, String title, String message,
                                                    boolean canCancelable, DialogInterface.OnCancelListener listener) {
        // Closes any earlier dialog so two never stack. Afterwards the field refers only to the
        // newest dialog.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(canCancelable);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog is not showing, so a dialog the user already
        // cancelled is also forgotten.
        progressDialog = null;
    }
}
