/*
 * Shows a real-name authentication screen whose confirm button opens AliWalletActivity when the
 * device is online and AliRedPackageClient reports bind state 1. Leaving the screen goes through a
 * confirm dialog.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;
import com.zenvora.chat.aliwalletlib.utils.NetworkUtil;

public class EditRealNameAuthActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built on the first back request and reused afterwards.
     */
    private AlertDialog mDialogOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_real_name_auth);
        BarUtils.setColorNoTranslucent(this,getResources().getColor(R.color.black_202022));
        initView();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.real_name_authen);
        findViewById(R.id.iv_left_back).setOnClickListener(this);

        findViewById(R.id.btn_sure_auth).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_left_back){
            // The toolbar back icon goes through the overridden onBackPressed, so it also asks for
            // confirmation.
            onBackPressed();
        } else if (view.getId()== R.id.btn_sure_auth){
            if (!NetworkUtil.isNetAvailable(this)) {
                Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            } else {
                // For any other bind state the tap does nothing, and this screen stays open in
                // either case.
                if (AliRedPackageClient.getmAliBindState() == 1)
                startActivity(new Intent(this, AliWalletActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly: only the dialog's confirm button calls finish, and cancel
        // just dismisses.
        if(mDialogOut == null)
            mDialogOut = new AlertDialog.Builder(this).setMessage(R.string.dialog_cancel_edit_real_name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogOut.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogOut.dismiss();
                    }
                }).show();
        else
            mDialogOut.show();
    }
}
