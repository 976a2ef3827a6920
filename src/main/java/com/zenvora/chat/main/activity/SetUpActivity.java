/*
 * Settings hub in which initUI wires every row and the back arrow to this activity's onClick,
 * which maps the tapped view to the screen it opens: SafeActivity, MessageNotifyActivity, the
 * blacklist, CommonActivity or AboutActivity. The logout row asks for confirmation first. Only the
 * dialog's OK action runs logout, which logs out through MainActivity, closes this screen and
 * signs out of the NIM SDK.
 */
package com.zenvora.chat.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.contact.activity.BlackListActivity;
import com.zenvora.chat.uikit.common.activity.UI;
import com.zenvora.chat.uikit.common.ui.dialog.EasyAlertDialog;
import com.zenvora.chat.uikit.common.ui.dialog.EasyAlertDialogHelper;

public class SetUpActivity extends UI implements View.OnClickListener {

    private RelativeLayout setup_safety_layout;

    private RelativeLayout setup_new_message_layout;

    private RelativeLayout setup_blacklist_layout;

    private RelativeLayout setup_global_layout;

    private RelativeLayout setup_about_layout;

    private RelativeLayout setup_login_out;

    private ImageView setup_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity);
        Util.setStatusBarTintColor(SetUpActivity.this);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each findView result is used at once to attach a listener, so each of these ids must exist
     * in setup_activity.
     */
    private void initUI() {
        setup_safety_layout = findView(R.id.setup_safety_layout);
        setup_safety_layout.setOnClickListener(this);
        setup_new_message_layout = findView(R.id.setup_new_message_layout);
        setup_new_message_layout.setOnClickListener(this);
        setup_blacklist_layout = findView(R.id.setup_blacklist_layout);
        setup_blacklist_layout.setOnClickListener(this);
        setup_global_layout = findView(R.id.setup_global_layout);
        setup_global_layout.setOnClickListener(this);
        setup_about_layout = findView(R.id.setup_about_layout);
        setup_about_layout.setOnClickListener(this);
        setup_login_out = findView(R.id.setup_login_out);
        setup_login_out.setOnClickListener(this);
        setup_back = findView(R.id.setup_back);
        setup_back.setOnClickListener(this);
    }

    /**
     * OR sets the translucent-status bit and AND with its complement clears it, leaving every
     * other window flag as it was; setAttributes applies the change to the window.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Called only from the logout dialog's OK action.
     */
    private void logout() {
        MainActivity.logout(this, false);
        finish();
        NIMClient.getService(AuthService.class).logout();
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs compared by reference against the fields from initUI;
        // each view matches one branch at most.
        if(v == setup_back)
        {
            finish();
        }
        if(v == setup_safety_layout)
        {
            startActivity(new Intent(SetUpActivity.this,SafeActivity.class));
        }
        if(v == setup_new_message_layout){
            startActivity(new Intent(SetUpActivity.this,MessageNotifyActivity.class));
        }
        if(v== setup_blacklist_layout)
        {
            BlackListActivity.start(SetUpActivity.this);
        }
        if(v == setup_global_layout)
        {
            startActivity(new Intent(SetUpActivity.this,CommonActivity.class));
        }
        if(v == setup_about_layout)
        {
            startActivity(new Intent(SetUpActivity.this,AboutActivity.class));
        }

        if(v == setup_login_out)
        {
            // The dialog takes the title and message from string resources; no logout happens
            // until the user confirms.
            EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDialog(SetUpActivity.this, getString(R.string.loginout),
                    getString(R.string.loginout_tip),
                    true, new EasyAlertDialogHelper.OnDialogActionListener() {

                        @Override
                        public void doCancelAction() {
                        }

                        @Override
                        public void doOkAction() {
                            // 退云信登录
                           logout();
                        }
                    });
            // Showing a dialog on an activity that is finishing or destroyed would attach a window
            // to a dead token, so in that case the dialog is skipped.
            if (!isFinishing() && !isDestroyedCompatible()) {
                dialog.show();
            }
        }
    }
}
