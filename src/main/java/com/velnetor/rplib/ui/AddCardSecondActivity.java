/*
 * Second stage of card binding when the server already holds the user's identity. Name and ID come
 * from the card details and are only displayed, so the user supplies just the bank's registered
 * phone and then an SMS code. The details arrive in the "resultObj" extra and are kept in
 * cardInfo, which also feeds both requests. The next button checks the phone and calls
 * sendVerificationCode, which creates the code dialog once and asks for a code. The dialog's
 * confirm calls bindCard and its resend calls sendVerificationCode again; a successful bind
 * returns RESULT_OK to the caller and may open password setup.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BankCardInfoModel;
import com.velnetor.rplib.http.model.BindCardModel;
import com.velnetor.rplib.http.model.MobileTokenModel;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.rplib.widget.VerificationCodeDialog;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.floattextview.FloatingLabelTextView;

/**
 * 绑定银行卡第二步
 */

public class AddCardSecondActivity extends BaseActivity {
    private TextView usernameView, identityNoView, cardNameView, protocolView;
    private TextView fuminProtocolView;
    private TextView chargeTipView;
    private Button nextButton;
    private FloatingLabelTextView phoneInput;
    /**
     * Card details from the validation step; its name and ID, not user input, are sent in both
     * requests.
     */
    private BankCardInfoModel cardInfo = null;
    VerificationCodeDialog verificationDialog = null;
    /**
     * Kept from the last successful send; bindCard reads its mobileToken, so a bind needs at least
     * one code to have been sent.
     */
    MobileTokenModel smsResult;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_add_card_second;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        usernameView = (TextView) findViewById(R.id.tv_username);
        identityNoView = (TextView) findViewById(R.id.tv_identityno);
        cardNameView = (TextView) findViewById(R.id.tv_cardname);
        phoneInput = (FloatingLabelTextView) findViewById(R.id.ftv_phone);
        protocolView = (TextView) findViewById(R.id.tv_protocol);

        fuminProtocolView = (TextView) findViewById(R.id.tv_fumin_protocol);
        fuminProtocolView.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);

        chargeTipView = (TextView) findViewById(R.id.tv_charge_tip);
        nextButton = (Button) findViewById(R.id.btn_next_step2);

        cardInfo = (BankCardInfoModel) getIntent().getSerializableExtra("resultObj");
        if (cardInfo != null) {
            usernameView.setText(cardInfo.realName);
            // The ID number is displayed through StringUtil.replace, while the raw cardInfo value
            // is what the requests send.
            identityNoView.setText(StringUtil.replace(cardInfo.identityNo));
            // Last four digits of the card number in ASCII parentheses, e.g. 1234567890123456
            // shows 3456.
            cardNameView.setText(cardInfo.bankName + "(" + cardInfo.bankCardNo.substring(cardInfo.bankCardNo.length() - 4, cardInfo.bankCardNo.length()) + ")");
            // The number input type is applied only when card details are present, but the
            // keyboard below is raised either way.
            phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            if (StringUtil.isNotEmpty(cardInfo.note)) {
                chargeTipView.setText(cardInfo.note);
            }
        }
        KeyboardUtil.popInputMethod(phoneInput.getEditText());
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        protocolView.setOnClickListener(this);
        fuminProtocolView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.tv_protocol) {
            // The two links reach the same browser screen, differing only in the number passed.
            EnBrowserActivity.start(context, 10);
        } else if (id == R.id.tv_fumin_protocol) {
            EnBrowserActivity.start(context, 9);
        } else if (id == R.id.btn_next_step2) {
            // Only the phone is validated here, since name and ID cannot be edited on this screen.
            if (!StringUtil.isMobile(phoneInput.getText().toString())) {
                ToastUtil.showToast(this, getString(R.string.phone_tip));
            } else {
                sendVerificationCode();
            }
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Entry point for both the first send and the dialog's resend button.
     */
    final void sendVerificationCode() {
        if (verificationDialog == null) {
            verificationDialog = new VerificationCodeDialog(this, phoneInput.getText().toString());
            verificationDialog.setOnClickListener(new VerificationCodeDialog.OnClickListener() {
                @Override
                public void onClickOK(String code) {
                    bindCard(code);
                }

                @Override
                public void onClickCancel() {
                    verificationDialog.dismiss();
                }

                @Override
                public void onClickGain() {
                    sendVerificationCode();
                }
            });
        } else {
            // A non-blank phone is pushed into the existing dialog so a resend shows the number
            // actually used.
            if (StringUtil.isNotEmpty(phoneInput.getText().toString().trim())) {
                verificationDialog.refreshPhoneNum(phoneInput.getText().toString());
            }
        }

        // This check runs after the dialog is built, so an empty field stops here with the dialog
        // created but not shown.
        if (StringUtil.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showToast(this, "请输入银行预留手机号");
        } else {
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
            // Identity fields come from cardInfo, and the phone comes from the input as typed,
            // untrimmed.
            HttpManager.sendVerifyCode(context, userid, thirdToken, cardInfo.realName, cardInfo.identityNo, cardInfo.bankNo, cardInfo.bankCardNo, phoneInput.getText().toString(), new OkHttpModelCallBack<MobileTokenModel>() {

                @Override
                public void onSuccess(MobileTokenModel result) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    if (result.isSuccess()) {
                        // Only a sent code replaces the token; a refused resend keeps the earlier one.
                        smsResult = result;
                        ToastUtil.showToast(AddCardSecondActivity.this, "验证码发送成功");
                        // The dialog is told a code went out and is shown only when not already
                        // visible.
                        verificationDialog.sendCodeSuc();
                        if (!verificationDialog.isShowing()) {
                            verificationDialog.show();
                        }
                    } else {
                        ToastUtil.showToast(AddCardSecondActivity.this, result.respmsg);
                    }
                }

                @Override
                public void onFail(String msg) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    // A literal "timeout" message is mapped to a dedicated string; any other
                    // message is shown unchanged.
                    if ("timeout".equals(msg)) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_send_code_time_out));
                    } else {
                        ToastUtil.showToast(context, msg);
                    }
                }
            });
        }
    }

    /**
     * Called from the dialog's confirm button with the typed code.
     */
    final void bindCard(String code) {
        if (code == null || code.length() == 0) {
            ToastUtil.showToast(context, "请输入验证码");
            return;
        }
        // A code must be exactly six characters; an input of 1234567 gets the second message, an
        // empty one the first.
        if (code.length() != 0 && code.length() != 6) {
            ToastUtil.showToast(context, "请输入正确验证码");
            return;
        }
        KeyboardUtil.hideKeyboard(this);
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        // The bind repeats the stored name and ID with the phone and bank data used for the code,
        // plus the token from the last successful send.
        HttpManager.bindCard(context, userid, thirdToken,
                smsResult.mobileToken,
                cardInfo.realName,
                cardInfo.identityNo,
                cardInfo.bankNo,
                cardInfo.bankCardNo,
                phoneInput.getText().toString(),
                code, new OkHttpModelCallBack<BindCardModel>() {

                    @Override
                    public void onSuccess(BindCardModel result) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (result.isSuccess()) {
                            // Guarded because the dialog may already be closed.
                            if (verificationDialog.isShowing()) {
                                verificationDialog.dismiss();
                            }
                            ToastUtil.showToast(AddCardSecondActivity.this, "银行卡绑定成功");
                            // RESULT_OK reaches the card-number screen, which started this one
                            // with request code 260 and finishes when it sees it.
                            setResult(Activity.RESULT_OK);
                            // 判断用户之前有没有设置过支付密码
                            if (result.isHasPwd != 1) {
                                // Password setup opens when isHasPwd is anything but 1, launched
                                // before this screen finishes.
                                SettingPswdActivity.start(AddCardSecondActivity.this, 0, 1);
                            }
                            finish();
                        } else {
                            ToastUtil.showToast(AddCardSecondActivity.this, result.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if ("timeout".equals(msg)) {
                            // A bind timeout gets a long toast and its own message.
                            ToastUtil.showLongToast(context, getString(R.string.jrmf_rp_bind_card_timeout));
                        } else {
                            ToastUtil.showToast(context, msg);
                        }
                    }
                });

    }
}
