/*
 * Runs the identity check that comes before resetting a transaction password: the user enters
 * name, identity-card number and mobile, requests an SMS code, then submits that code.
 * requestSmsCode sends the three fields. On success it stores the returned mobileToken, sets
 * codeSent and starts a 90-second resend countdown. verifyCode later sends that token with the
 * typed code, and a successful verification passes the response's valiToken to ResetPwdActivity
 * and closes this screen. validateInputs guards both requests.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.FindTranPwdModel;
import com.velnetor.rplib.http.model.MobileTokenModel;
import com.velnetor.rplib.widget.ClearEditText;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.BaseTextWatcher;

public class CheckAuthActivity extends BaseActivity {

    private ClearEditText usernameEdit;
    private ClearEditText identityEdit;
    private ClearEditText phoneEdit;
    private ClearEditText vcodeEdit;
    private TextView sendCodeView;
    private Button nextButton;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CheckAuthActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Created anew after each successful send and cancelled in onDestroy, so its ticks stop
     * updating the label once the activity is gone.
     */
    ResendCountDown countDown;
    /**
     * Token returned by the send-code call; it stays null until a send succeeds and is passed to
     * the verify call.
     */
    String mobileToken;
    /**
     * Set only after a successful send; verifyCode refuses to submit while it is false.
     */
    boolean codeSent = false;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_check_auth;
    }

    @Override
    public void initView() {
        usernameEdit = (ClearEditText) findViewById(R.id.et_username);
        identityEdit = (ClearEditText) findViewById(R.id.et_identity);
        phoneEdit = (ClearEditText) findViewById(R.id.et_userphone);
        vcodeEdit = (ClearEditText) findViewById(R.id.et_vcode);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        nextButton = (Button) findViewById(R.id.btn_next);
        // Starts disabled; only the code field's watcher turns it on.
        setNextEnabled(false);
        KeyboardUtil.popInputMethod(usernameEdit);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        vcodeEdit.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The length test comes first, so validateInputs (which shows a toast on failure)
                // runs only when exactly six characters are present. For example, typing the sixth
                // digit with a bad phone number shows the phone toast and keeps the button
                // disabled, and a seventh character disables it without validating.
                if (s != null && s.length() == 6 && validateInputs()) {
                    setNextEnabled(true);
                } else {
                    setNextEnabled(false);
                }
            }
        });
    }

    /**
     * Changes clickability, background and text colour together, so the button looks disabled
     * whenever it cannot be pressed.
     */
    private void setNextEnabled(boolean enable) {
        if (enable) {
            setClickable(nextButton, true);
            nextButton.setBackgroundResource(R.drawable.jrmf_rp_selector_common_btn);
            nextButton.setTextColor(getResources().getColor(R.color.jrmf_b_white));
        } else {
            setClickable(nextButton, false);
            nextButton.setBackgroundResource(R.drawable.jrmf_rp_bg_gray_round);
            nextButton.setTextColor(getResources().getColor(R.color.jrmf_rp_black));

        }
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.tv_send_code) {
            requestSmsCode();
        } else if (id == R.id.btn_next) {
            verifyCode();
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    private void verifyCode() {
        // Checked again here because the watcher reacts only to the code field, so name, ID or
        // phone may have changed after the button was enabled.
        if (!validateInputs()) return;

        String code = vcodeEdit.getText().toString();
        if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }
        // A code typed before any successful send is rejected locally without a request.
        if (!codeSent) {
            ToastUtil.showToast(this, "请先获取验证码");
            return;
        }

        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        HttpManager.findTranPwdValiCode(context, userid, thirdToken, mobileToken, code, new
                OkHttpModelCallBack<FindTranPwdModel>() {
                    @Override
                    public void onSuccess(FindTranPwdModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model.isSuccess()) {
                            // Only the valiToken moves on; finishing removes this screen from the
                            // back stack.
                            ResetPwdActivity.start(context, model.valiToken);
                            finish();
                        } else {
                            ToastUtil.showToast(context, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, message);
                    }
                });

    }

    private void requestSmsCode() {
        if (!validateInputs()) return;

        KeyboardUtil.hideKeyboard(this);
        String username = usernameEdit.getText().toString().trim();
        String identity = identityEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString();

        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        HttpManager.resetTranPwdSendCode(context, userid, thirdToken, username, identity,
                phone.trim(), new OkHttpModelCallBack<MobileTokenModel>() {
                    @Override
                    public void onSuccess(MobileTokenModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model.isSuccess()) {
                            codeSent = true;
                            mobileToken = model.mobileToken;
                            // 90000 ms in 1000 ms steps gives about 90 ticks, with the label
                            // counting down in whole seconds before onFinish allows sending again.
                            countDown = new ResendCountDown(90000, 1000);
                            countDown.start();
                            ToastUtil.showToast(CheckAuthActivity.this, "验证码发送成功");
                        } else {
                            ToastUtil.showToast(CheckAuthActivity.this, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, message);
                    }
                });
    }

    final boolean validateInputs() {
        if (StringUtil.isEmpty(usernameEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, "姓名不能为空");
            return false;
        }
        if (!StringUtil.isIDCard(identityEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, "请输入正确的身份证号");
            return false;
        }
        if (!StringUtil.isMobile(phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * Drives the send-code label: while running it shows the remaining seconds and blocks taps,
     * and when it finishes it shows the resend text and accepts taps again.
     */
    public class ResendCountDown extends CountDownTimer {

        public ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 89600 ms remaining shows as 89 seconds.
            sendCodeView.setText((millisUntilFinished / 1000) + "秒");
            // Repeated on every tick, so a new send cannot be started while the countdown runs.
            sendCodeView.setClickable(false);
        }

        @Override
        public void onFinish() {
            sendCodeView.setText("重新发送");
            sendCodeView.setClickable(true);
        }
    }

}
