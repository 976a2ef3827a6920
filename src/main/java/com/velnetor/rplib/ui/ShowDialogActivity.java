/*
 * Hosts a two-button dialog asking the user to bind a card, which cannot be dismissed any other
 * way. The left button closes the screen; the right button opens AddCardActivity and then closes
 * both the dialog and the screen.
 */
package com.velnetor.rplib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnetor.rplib.R;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;

public class ShowDialogActivity extends BaseActivity implements InputPwdErrorDialogFragment.InputPwdErrorListener {
    private InputPwdErrorDialogFragment dialogFragment;

    /**
     * userId and thirdToken travel in the extras under those key names.
     */
    public static void start(Context context, String userId, String thirdToken) {
        Intent intent = new Intent(context, ShowDialogActivity.class);
        Bundle b = new Bundle();
        b.putString("userId", userId);
        b.putString("thirdToken", thirdToken);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_show_dialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * The dialog is built and shown on the first resume; it stays shown across later ones.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dialogFragment == null) {
            dialogFragment = DialogDisplay.getInstance().setCanceledOnTouchOutside(false)
                    .dialogLeftAndRight(this, getString(R.string.jrmf_rp_bind_card_tip2), getString(R.string.jrmf_rp_identity_left),
                            getString(R.string.jrmf_rp_bind_card), this);
            // With setCancelable(false) and the outside-touch setting, only the two buttons can
            // close the dialog.
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), this.getClass().getSimpleName());
        }

    }

    @Override
    public void onLeft() {
        finish();
    }

    @Override
    public void onRight() {
        // Card binding starts with an empty string argument before the dialog and this screen
        // close.
        AddCardActivity.start(context, "");
        dialogFragment.dismiss();
        finish();
    }
}
