/*
 * Shows the user's real-name verification status and routes the user on from there. initData sets
 * the title and calls loadAccountInfo, which fetches the data behind a loading dialog. The
 * response decides the masked name and ID text, whether the confirm button shows and its label,
 * and the authenticated flag. onClick reads that flag to open either a pay-password screen or
 * identity verification. showUserInfo lets a caller set the same verified state directly, without
 * a request.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.UserAuthInfo;

/**
 * @describe：实名认证
 */
public class AccountInfoActivity extends BaseActivity {

    /**
     * Hidden or shown by the response handling; its label and the authenticated flag together
     * decide where a tap leads.
     */
    Button confirmButton;
    TextView nameText;
    TextView idCardText;

    /**
     * Starts false, so until a response arrives a tap on the confirm button leads to identity
     * verification.
     */
    boolean authenticated = false;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_account_info;
    }

    @Override
    public void initView() {
        // titleBar is inherited; initListener and initData use it, so it must be found here first.
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        nameText = (TextView) findViewById(R.id.tv_name);
        idCardText = (TextView) findViewById(R.id.tv_idCardNum);
        LinearLayout ll_fumin = (LinearLayout) findViewById(R.id.ll_fumin);
        // Shown only when JrmfClient.getShowFumin() returns true.
        if (JrmfClient.getShowFumin()) {
            ll_fumin.setVisibility(View.VISIBLE);
        } else {
            ll_fumin.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_account_info_title));
        loadAccountInfo();
    }

    /**
     * 获取实名认证信息
     */
    private void loadAccountInfo() {
        // The activity is passed as the dialog's listener; the dialog is closed in both onSuccess
        // and onFail.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        HttpManager.getUserCenter(context, userId, thirdToken, new OkHttpModelCallBack<UserAuthInfo>() {
            @Override
            public void onSuccess(UserAuthInfo userAuthInfo) {
                DialogDisplay.getInstance().dialogCloseLoading(AccountInfoActivity.this);
                // A null model is reported as a network error, apart from a server-side failure.
                if (userAuthInfo == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_account_net_error));
                } else if (userAuthInfo.isSuccess()) {
                    // For a verified user only the masked text is set. The button's visibility and
                    // the authenticated flag are left as they are.
                    if (userAuthInfo.isAuthentication == 1) {
                        // 已验证
                        nameText.setText(StringUtil.nameReplace(userAuthInfo.realName));
                        idCardText.setText(StringUtil.idCardReplace(userAuthInfo.identityNo));
                    } else if (!StringUtil.isNotEmpty(userAuthInfo.realName) ||
                            !StringUtil.isNotEmpty(userAuthInfo.identityNo) ||
                            "null".equals(userAuthInfo.realName) ||
                            "null".equals(userAuthInfo.identityNo)) {
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.jrmf_w_set_user_info));
                        nameText.setText(getString(R.string.jrmf_w_no_authen));
                        idCardText.setText(getString(R.string.jrmf_w_no_authen));
                        authenticated = false;
                    } else {
                        nameText.setText(StringUtil.nameReplace(userAuthInfo.realName));
                        idCardText.setText(StringUtil.idCardReplace(userAuthInfo.identityNo));
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.jrmf_w_update_user_info));
                        authenticated = true;
                    }

                } else {
                    // respmsg carries the server's message when isSuccess() is false.
                    ToastUtil.showToast(context, userAuthInfo.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(AccountInfoActivity.this);
                ToastUtil.showToast(context, msg);
            }
        });
    }

    /**
     * 显示用户实名认证信息
     *
     * @param name
     * @param idCard
     */
    public void showUserInfo(String name, String idCard) {
        // Masks the values the same way as the response handler does.
        nameText.setText(StringUtil.nameReplace(name));
        idCardText.setText(StringUtil.idCardReplace(idCard));
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getString(R.string.jrmf_w_update_user_info));
        authenticated = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();

        } else if (id == R.id.btn_confirm) {
            if (authenticated) {
                goToPasswordPage();

            } else {
                goToIdentityAuthen();
            }

        }
    }

    /**
     * 已通过认证
     */
    private void goToPasswordPage() {
        // Reads the stored int under "isHasPwd" with default -1. Only 0 opens the screen to set a
        // new pay password. Any other value, including a missing key (-1), opens the password
        // check screen.
        if (SPManager.getInstance().getInt(context, "isHasPwd", -1) == 0) {
            SetPayPwdActivity.start(context, 1);
        } else {
            PwdCheckActivity.start(this, 1);
        }
    }

    /**
     * 未通过认证
     */
    private void goToIdentityAuthen() {
        IdentityAuthenActivity.start(this, 1);
    }


}
