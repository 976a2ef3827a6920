/*
 * Final step of password recovery: takes the validation token from the starting intent and sets a
 * new pay password entered twice. The password must have at least six characters and match the
 * confirmation before modifyTranPwd runs behind a loading dialog. ResetPwdCallBack closes the
 * dialog; on success it shows a toast and posts CloseAfterReset to finish the screen one second
 * later.
 */
package com.velnetor.rplib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;

/**
 * 重置支付密码：输入两次新密码
 */
public class ResetPwdActivity extends BaseActivity {
    /**
     * ResetPwdCallBack posts the delayed close on this view.
     */
    View resetView;
    private EditText passwordInput;
    private EditText confirmInput;
    private String valiToken;

    public static void start(Context context, String valiToken) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        intent.putExtra("valiToken", valiToken);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_reset_pwd;
    }

    @Override
    public void initView() {
        passwordInput = (EditText) findViewById(R.id.et_password);
        confirmInput = (EditText) findViewById(R.id.et_confirm_pwd);
        resetView = findViewById(R.id.btn_next);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        resetView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The token comes only from start's extra and is sent back unchanged with the new
        // password.
        valiToken = bundle.getString("valiToken");
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            String password = passwordInput.getText().toString();
            // Only the length is checked, so 123456 passes and 12345 fails. The match check that
            // follows compares untrimmed text, so a trailing space in only one field counts as a
            // mismatch.
            if (password.length() < 6) {
                ToastUtil.showToast(context, "请输入正确的支付密码");
            } else if (!password.equals(confirmInput.getText().toString())) {
                ToastUtil.showToast(context, getString(R.string.pwd_not_same));
            } else {
                DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
                HttpManager.modifyTranPwd(context, userid, thirdToken, valiToken, password, new ResetPwdCallBack(this));
            }
        }
    }

    /**
     * Static nested class that reaches the screen only through its activity field.
     */
    static class ResetPwdCallBack
            extends OkHttpModelCallBack<BaseModel> {
        final ResetPwdActivity activity;

        ResetPwdCallBack(ResetPwdActivity resetPwdActivity) {
            super();
            activity = resetPwdActivity;
        }

        @Override
        public void onSuccess(BaseModel baseModel) {
            DialogDisplay.getInstance().dialogCloseLoading(activity.context);
            if (baseModel.isSuccess()) {
                ToastUtil.showToast(activity.context, activity.getString(R.string.res_pwd_succ));
                // The one-second delay lets the success toast show before CloseAfterReset runs.
                activity.resetView.postDelayed(new CloseAfterReset(this), 1000L);
                return;
            }
            // A failure code keeps the screen open and shows the server message.
            ToastUtil.showToast(activity.context, baseModel.respmsg);
        }

        @Override
        public void onFail(String str) {
            DialogDisplay.getInstance().dialogCloseLoading(activity.context);
            ToastUtil.showToast(activity.context, str);
        }
    }

    /**
     * Runs one second after a successful reset: closes the reset screen.
     */
    static class CloseAfterReset implements Runnable {
        /**
         * Holds the callback, and through it the activity that finish is called on.
         */
        final ResetPwdCallBack callback;

        CloseAfterReset(ResetPwdCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.activity.finish();
        }
    }
}
