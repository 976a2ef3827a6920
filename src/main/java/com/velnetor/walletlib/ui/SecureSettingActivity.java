/*
 * Shows a settings screen whose three password rows are switched by a security-center response and
 * which routes row taps to other wallet activities. initData shows a loading dialog and calls
 * loadSecureInfo, whose callback closes the dialog, sets which rows are visible and stores the
 * flags that onClick and openGetPwd read later.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.SecurityCenterModel;

public class SecureSettingActivity extends BaseActivity {

    RelativeLayout setPwdLayout, getPwdLayout, updatePwdLayout;

    /**
     * Stays 0 until a successful response with isSetPwd not 0 sets it; read only when the
     * set-password row is tapped.
     */
    int authenticationStatus;
    int completeInfoStatus;
    /**
     * Updated only by a successful response whose isSetPwd is 0, so it stays false until such a
     * response arrives.
     */
    boolean hasBankCard = false;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, SecureSettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_secure_setting;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        setPwdLayout = (RelativeLayout) findViewById(R.id.rl_set_pwd);
        getPwdLayout = (RelativeLayout) findViewById(R.id.rl_get_pwd);
        updatePwdLayout = (RelativeLayout) findViewById(R.id.rl_update_pwd);
        LinearLayout ll_fumin = (LinearLayout) findViewById(R.id.ll_fumin);

        // The ll_fumin block is shown or hidden once, from a client-wide flag, and is not touched
        // by the security-center response.
        ll_fumin.setVisibility(JrmfClient.getShowFumin()?View.VISIBLE : View.GONE);

    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        setPwdLayout.setOnClickListener(this);
        getPwdLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
    }

    /**
     * Fetches the status again without the loading dialog; dialogCloseLoading is still called when
     * the response arrives.
     */
    public void reload() {
        loadSecureInfo();
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("安全设置");
        DialogDisplay.getInstance().dialogLoading(this, "加载中...");
        loadSecureInfo();
    }

    private void loadSecureInfo() {
        HttpManager.getSecurityCenter(context, userId, thirdToken, new OkHttpModelCallBack<SecurityCenterModel>() {
            @Override
            public void onSuccess(SecurityCenterModel securityCenterModel) {
                DialogDisplay.getInstance().dialogCloseLoading(SecureSettingActivity.this);

                // A null model gets the generic network-error toast, and row visibility stays as
                // the layout defined it.
                if (securityCenterModel == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                } else {
                    if (securityCenterModel.isSuccess()) {
                        // When isSetPwd is 0, the get and update rows are shown; any other value
                        // shows only the set row and records the two status flags instead.
                        if (securityCenterModel.isSetPwd == 0) {
                            setPwdLayout.setVisibility(View.GONE);
                            getPwdLayout.setVisibility(View.VISIBLE);
                            updatePwdLayout.setVisibility(View.VISIBLE);
                            // Any positive count sets the flag, for example 3 gives true and 0
                            // gives false.
                            if (securityCenterModel.hasBankCard > 0) {
                                hasBankCard = true;
                            } else {
                                hasBankCard = false;
                            }
                        } else {
                            setPwdLayout.setVisibility(View.VISIBLE);
                            getPwdLayout.setVisibility(View.GONE);
                            updatePwdLayout.setVisibility(View.GONE);
                            authenticationStatus = securityCenterModel.isAuthentication;
                            completeInfoStatus = securityCenterModel.isCompleteInfo;
                        }
                    } else {
                        // On a failed result only the server message is shown, and rows and flags
                        // keep their earlier values.
                        ToastUtil.showToast(context, securityCenterModel.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String failMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(SecureSettingActivity.this);

                ToastUtil.showToast(context, failMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_update_pwd) {
            PwdCheckActivity.start(this, 2);
        } else if (id == R.id.rl_get_pwd) {
            openGetPwd();
        } else if (id == R.id.rl_set_pwd) {
            // If either status is 1, the tap goes to SetPayPwdActivity; otherwise, including when
            // no response has set them yet, it goes to IdentityAuthenActivity.
            if (authenticationStatus == 1 || completeInfoStatus == 1) {
                SetPayPwdActivity.start(this, 2);
            } else {
                IdentityAuthenActivity.start(this, 2);
            }
        }
    }

    private void openGetPwd() {
        // Passes the bank-card flag as last stored, so it can be false if no qualifying response
        // has arrived.
        GetPwdActivity.start(this, hasBankCard);
    }

}
