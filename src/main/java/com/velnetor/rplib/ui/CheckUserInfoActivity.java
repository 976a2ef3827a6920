/*
 * Password recovery for users with no bound card. It collects a name and an ID card number, checks
 * them locally, then sends them to the server behind a loading dialog. CheckUserInfoCallback
 * handles the reply.
 */
package com.velnetor.rplib.ui;

import android.content.Context;
import android.content.Intent;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.widget.ClearEditText;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;

/**
 * 未绑卡用户找回支付密码：验证姓名和身份证号
 */
public class CheckUserInfoActivity extends BaseActivity {
    private ClearEditText nameInput;
    private ClearEditText identityInput;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CheckUserInfoActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_check_userinfo;
    }

    @Override
    public void initView() {
        nameInput = (ClearEditText) findViewById(R.id.et_username);
        identityInput = (ClearEditText) findViewById(R.id.et_identity);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            // Both inputs are trimmed, so surrounding spaces never reach the checks or the
            // request.
            String name = nameInput.getText().toString().trim();
            String identityNo = identityInput.getText().toString().trim();
            // The checks run in order and stop at the first failure, so an empty name is reported
            // before any problem with the ID number.
            if (StringUtil.isEmpty(name)) {
                ToastUtil.showToast(context, "姓名不能为空");
            } else if (!StringUtil.isIDCard(identityNo)) {
                ToastUtil.showToast(context, "请输入正确的身份证号");
            } else {
                DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
                // Uses the static userid and thirdToken from BaseActivity, since start passes no
                // extras.
                HttpManager.findTranPwdValiInfo(this, userid, thirdToken, name, identityNo, new CheckUserInfoCallback(this));
            }
        }
    }
}
