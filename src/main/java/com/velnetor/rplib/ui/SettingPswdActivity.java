/*
 * Screen that sets the payment password, asking for a real name and ID card number first when
 * needed. The two extras given to start choose the first step. An authenticated user, or one whose
 * info is complete, goes straight to the password grid. Anyone else first enters a name and an ID
 * number, which submitRealName checks and keeps in static fields before switching to the password
 * step. The label on the shared button marks the current step, and onClick uses it together with
 * the same two states to pick one of three server calls, each of which shows a toast and closes
 * the screen only on success.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.floattextview.FloatingLabelTextView;
import com.velnetor.tools.view.passwordview.GridPasswordView;

/**
 * 支付密码设置页
 */

public class SettingPswdActivity extends BaseActivity {


    private ActionBarView actionBar;
    private FloatingLabelTextView realNameInput;
    private FloatingLabelTextView idCardInput;
    private LinearLayout passwordLayout;
    private LinearLayout fuminLayout;
    private GridPasswordView passwordView;
    private Button nextButton;
    private TextView paymentPwdText;
    /**
     * Static, so the name and ID number outlive this instance. submitRealName sets them and
     * submitPassword sends them; on this screen, submitPassword is reached only after
     * submitRealName has passed its checks.
     */
    private static String realName;
    private static String idCardNo;
    /**
     * Value of the "isAuthentication" extra, or -1 when absent. A value of 1 skips the identity
     * step and selects verifyPassword.
     */
    private int authenticationState;
    /**
     * Value of the "isComplete" extra. It is consulted only when authenticationState is not 1, and
     * a value of 1 selects resetPassword.
     */
    private int completeState;


    /**
     * Only these two ints are passed; the caller's flags decide which step shows first.
     */
    public static void start(Activity activity, int isCompleteInfo, int isAuthentication) {
        LogUtil.e("tag", "/isCompleteInfo  " + isCompleteInfo);
        Intent intent = new Intent(activity, SettingPswdActivity.class);
        intent.putExtra("isComplete", isCompleteInfo);
        intent.putExtra("isAuthentication", isAuthentication);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_setting_pswd;
    }

    @Override
    public void initView() {
        // The -1 defaults send a screen started without these extras to the identity step.
        authenticationState = getIntent().getIntExtra("isAuthentication", -1);
        completeState = getIntent().getIntExtra("isComplete", -1);
        actionBar = (ActionBarView) findViewById(R.id.actionbar);
        paymentPwdText = (TextView) findViewById(R.id.payment_pwd_text);
        realNameInput = (FloatingLabelTextView) findViewById(R.id.ftv_realname);
        idCardInput = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        nextButton = (Button) findViewById(R.id.btn_next);
        passwordLayout = (LinearLayout) findViewById(R.id.payment_password_lly);
        passwordView = (GridPasswordView) findViewById(R.id.grid_psd_view);
        fuminLayout = (LinearLayout) findViewById(R.id.ll_fumin);


        // Authentication takes priority over a completed virtual-account state, as in onClick; both
        // skip straight to the password step.
        if (authenticationState == 1) {
            LogUtil.e("tag", "已经真实名");
            switchToPasswordStep(false);
        } else if (completeState == 1) {
            LogUtil.e("tag", "已经假实名");
            switchToPasswordStep(true);
        } else {
            // Identity step. The button gets the "next" label, which onClick uses to recognise
            // this step.
            LogUtil.e("tag", "没有真实名");
            actionBar.setTitle(getString(R.string.jrmf_rp_identity_actionbar_sm));
            nextButton.setText(getString(R.string.jrmf_rp_identity_bt_next));
            passwordLayout.setVisibility(View.GONE);
            // The extra layout appears only when JrmfClient enables it; switchToPasswordStep hides
            // it again.
            if (JrmfClient.getShowFumin()) {
                fuminLayout.setVisibility(View.VISIBLE);
            }
            /** 弹出输入法 */
            KeyboardUtil.popInputMethod(this.realNameInput.getEditText());
        }
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            if (NoDoubleClickUtils.isDoubleClick()) {
                return;
            }
            // The step is recognised by comparing the button label with this string resource, so
            // initView and switchToPasswordStep must keep setting exactly these labels.
            if (nextButton.getText().toString().equals(getString(R.string.jrmf_rp_identity_bt_next))) {// 提交实名认证信息
                submitRealName();
            } else if (passwordView.getPassWord().length() < 6) {
                ToastUtil.showLongToast(this, "请输入正确的支付密码");
            } else if (authenticationState == 1) {
                verifyPassword(passwordView.getPassWord());
            } else if (completeState == 1) {
                resetPassword(passwordView.getPassWord());
            } else {// 设置密码
                submitPassword(passwordView.getPassWord());
            }
        }
    }

    private void submitRealName() {
        String name = realNameInput.getText().toString().trim();
        // Each check stops at the first failure with its own toast; the ID number must pass
        // StringUtil.isIDCard.
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.name_error));
            return;
        }

        String idCard = idCardInput.getText().toString().trim();
        if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.id_card_error));
            return;
        }

        // Stored before switching steps so that submitPassword can send them once the password is
        // typed.
        realName = name;
        idCardNo = idCard;
        switchToPasswordStep(true);
    }

    //切换为输入密码步骤
    public void switchToPasswordStep(boolean isVirtualAccount) {
        // isVirtualAccount only toggles the payment note text; every other change is the same for
        // both callers.
        if (isVirtualAccount) {
            paymentPwdText.setVisibility(View.VISIBLE);
        } else {
            paymentPwdText.setVisibility(View.GONE);
        }
        this.realNameInput.setVisibility(View.GONE);
        this.idCardInput.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden layout's space, whereas the name and ID inputs use GONE.
        fuminLayout.setVisibility(View.INVISIBLE);
        // Focus moves to the grid before the keyboard opens on its edit text.
        passwordView.forceInputViewGetFocus();
        /** 弹出输入法 */
        KeyboardUtil.popInputMethod(passwordView.getEditText());
        actionBar.setTitle(getString(R.string.jrmf_rp_identity_actionbar_mm));
        // The "ok" label makes the next tap on the same button take the password branches in
        // onClick.
        nextButton.setText(getString(R.string.jrmf_rp_identity_bt_ok));
    }


    //设置支付密码
    private void submitPassword(String strPassword) {
        // Sends realName and idCardNo held in the static fields from submitRealName; the answer's
        // message is shown, and only a success closes the screen.
        HttpManager.saveUserInfo(userid, thirdToken, realName, idCardNo, strPassword, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(SettingPswdActivity.this);
                // A null model is reported as a network error using net_error_l.
                if (model != null) {
                    LogUtil.e("tag", "实名认证返回结果 " + model.respstat);
                    LogUtil.e("tag", "实名认证返回结果 " + model.respmsg);
                    ToastUtil.showLongToast(SettingPswdActivity.this, model.respmsg);
                    // On failure the screen stays open, so the user can change the input and
                    // retry.
                    if (model.isSuccess()) {
                        finish();
                    }
                } else {
                    ToastUtil.showToast(SettingPswdActivity.this.context, getString(R.string.net_error_l));
                }

            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(SettingPswdActivity.this);
                ToastUtil.showToast(SettingPswdActivity.this.context, msg);
            }

        });
    }


    //假实名用户设置支付密码
    private void resetPassword(String strPassword) {
        // The answer's message is shown; only a success closes the screen.
        HttpManager.saveUserPwd(userid, thirdToken, strPassword, new OkHttpModelCallBack<BaseModel>() {

            @Override
            public void onSuccess(BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(SettingPswdActivity.this);
                // A null model is reported as a network error.
                if (model != null) {
                    LogUtil.e("tag", "实名认证返回结果 " + model.respstat);
                    LogUtil.e("tag", "实名认证返回结果 " + model.respmsg);
                    ToastUtil.showLongToast(SettingPswdActivity.this, model.respmsg);
                    if (model.isSuccess()) {
                        finish();
                    }
                } else {
                    ToastUtil.showToast(SettingPswdActivity.this.context, getString(R.string.net_error_l));
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(SettingPswdActivity.this);
                ToastUtil.showToast(SettingPswdActivity.this.context, msg);
            }

        });
    }

    //已真实名用户设置支付密码
    private void verifyPassword(String password) {
        // The loading dialog opened here is closed first in both callbacks.
        DialogDisplay.getInstance().dialogLoading(context, this.getString(R.string.loading), this);
        HttpManager.setTranPwd(context, userid, thirdToken, password, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(final BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(SettingPswdActivity.this.context);
                // On success a fixed message is shown instead of respmsg, and the screen closes
                // right away.
                if (model.isSuccess()) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                        }
                    }, 600);
                    ToastUtil.showToast(SettingPswdActivity.this, "支付密码设置成功");
                    finish();
                } else {
                    // On failure respmsg is shown and the password step stays open for another
                    // try.
                    ToastUtil.showToast(SettingPswdActivity.this, model.respmsg);
                }

            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(SettingPswdActivity.this.context);
                ToastUtil.showToast(SettingPswdActivity.this.context, msg);
            }
        });
    }

}
