/*
 * Second stage of card binding when the server needs the user's identity. The user enters name, ID
 * number and the bank's registered phone, then confirms with an SMS code. The card details from
 * the validation step arrive in the "resultObj" extra and stay in cardInfo, which supplies bank
 * number and card number to both requests. The next button validates the three fields and calls
 * sendVerificationCode, which builds the code dialog once and requests a code. The dialog's
 * confirm button calls bindCard and its resend button calls sendVerificationCode again; bindCard
 * needs smsResult from an earlier successful send.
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
 * 绑定银行卡第一步（验证用户身份）
 */
public class AddCardFirsstActivity extends BaseActivity {
    private TextView bankNameView, protocolView;
    private TextView fuminProtocolView;
    private TextView chargeTipView;
    private Button nextButton;
    private FloatingLabelTextView usernameInput, identityNoInput, phoneInput;
    /**
     * Card details from the validation step; read in initView and used by both network calls.
     */
    private BankCardInfoModel cardInfo = null;
    /**
     * Created on the first send and reused for every resend, so its listener and state carry over
     * between requests.
     */
    VerificationCodeDialog verificationDialog = null;
    /**
     * Reply of the last successful code request; its mobileToken is what bindCard submits.
     */
    MobileTokenModel smsResult;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_add_card_first;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        bankNameView = (TextView) findViewById(R.id.tv_bankname);
        usernameInput = (FloatingLabelTextView) findViewById(R.id.ftv_username);
        identityNoInput = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        phoneInput = (FloatingLabelTextView) findViewById(R.id.ftv_phone);
        protocolView = (TextView) findViewById(R.id.tv_protocol);

        fuminProtocolView = (TextView) findViewById(R.id.tv_fumin_protocol);
        fuminProtocolView.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);

        chargeTipView = (TextView) findViewById(R.id.tv_charge_tip);
        nextButton = (Button) findViewById(R.id.btn_next);

        cardInfo = (BankCardInfoModel) getIntent().getSerializableExtra("resultObj");
        if (cardInfo != null) {
            // Shows the bank name with the last four digits of the card number, e.g. card
            // 1234567890123456 gives 3456 inside full-width parentheses.
            bankNameView.setText(cardInfo.bankName + "（" + cardInfo.bankCardNo.substring(cardInfo.bankCardNo.length() - 4, cardInfo.bankCardNo.length()) + "）");
            // Known name and ID are prefilled with their labels raised; when both are known, focus
            // moves on to the phone field.
            if (StringUtil.isNotEmpty(cardInfo.realName)) {
                usernameInput.setText(cardInfo.realName);
                usernameInput.focus(true);
            }
            if (StringUtil.isNotEmpty(cardInfo.identityNo)) {
                identityNoInput.setText(cardInfo.identityNo);
                identityNoInput.focus(true);
            }
            if (StringUtil.isNotEmpty(cardInfo.realName) && StringUtil.isNotEmpty(cardInfo.identityNo)) {
                phoneInput.focus(true);
            }
            if (StringUtil.isNotEmpty(cardInfo.note)) {
                chargeTipView.setText(cardInfo.note);
            }
        }

        // The phone input type is set on the inner EditText of the floating-label field.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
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
            // Both protocol links open EnBrowserActivity, told apart only by the number passed.
            EnBrowserActivity.start(context, 10);
        } else if (id == R.id.tv_fumin_protocol) {
            EnBrowserActivity.start(context, 9);
        } else if (id == R.id.btn_next) {
            // Checks run in order and stop at the first failure: a non-blank name, then an ID
            // number accepted by StringUtil.isIDCard after trimming, then a phone accepted by
            // StringUtil.isMobile on the untrimmed text.
            if (StringUtil.isEmpty(usernameInput.getText().toString().trim())) {
                ToastUtil.showToast(this, getString(R.string.name_tip));
            } else if (!StringUtil.isIDCard(identityNoInput.getText().toString().trim())) {
                ToastUtil.showToast(this, getString(R.string.idcard_tip));
            } else if (!StringUtil.isMobile(phoneInput.getText().toString())) {
                ToastUtil.showToast(this, getString(R.string.phone_tip));
            } else {
                sendVerificationCode();
            }
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Also serves as the dialog's resend action, so it must work both before and after the dialog
     * exists.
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
            // The dialog keeps its own copy of the phone number, so on later sends it is refreshed
            // from any non-blank field value and shows the number actually used.
            if (StringUtil.isNotEmpty(phoneInput.getText().toString().trim())) {
                verificationDialog.refreshPhoneNum(phoneInput.getText().toString());
            }
        }
        String mobile = phoneInput.getText().toString();
        // This check runs after the dialog is built, so an empty phone leaves the dialog created
        // but not shown.
        if (mobile == null || mobile.isEmpty() || mobile.length() == 0) {
            ToastUtil.showToast(this, "请输入银行预留手机号");
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, "加载中...", this);
        // Name and ID are taken trimmed from the inputs, while bank number and card number come
        // from cardInfo.
        HttpManager.sendVerifyCode(context, userid, thirdToken, usernameInput.getText().toString().trim(), identityNoInput.getText().toString().trim(), cardInfo.bankNo, cardInfo.bankCardNo, phoneInput.getText().toString(), new OkHttpModelCallBack<MobileTokenModel>() {
            @Override
            public void onSuccess(MobileTokenModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result.isSuccess()) {
                    // Only a sent code replaces the token; a refused resend keeps the earlier one.
                    smsResult = result;
                    ToastUtil.showToast(AddCardFirsstActivity.this, "验证码发送成功");
                    // sendCodeSuc notifies the dialog that a code went out; show is skipped when
                    // the dialog is already visible, as on a resend.
                    verificationDialog.sendCodeSuc();
                    if (!verificationDialog.isShowing()) {
                        verificationDialog.show();
                    }
                } else {
                    ToastUtil.showToast(AddCardFirsstActivity.this, result.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // The callback reports a timeout as the literal message "timeout", which is
                // swapped for a dedicated string; any other message is shown unchanged.
                if ("timeout".equals(msg)) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_send_code_time_out));
                } else {
                    ToastUtil.showToast(context, msg);
                }
            }
        });
    }

    /**
     * Runs from the dialog's confirm button with the code the user typed.
     */
    final void bindCard(String code) {
        if (code == null || code.length() == 0) {
            ToastUtil.showToast(context, "请输入验证码");
            return;
        }
        // A code must be exactly six characters; for example 12345 fails here with a different
        // message from an empty code.
        if (code.length() != 0 && code.length() != 6) {
            ToastUtil.showToast(context, "请输入正确验证码");
            return;
        }
        KeyboardUtil.hideKeyboard(this);
        DialogDisplay.getInstance().dialogLoading(context, "加载中...", this);
        // The bind sends the name and ID as typed on this screen, as the code request did,
        // together with the token of the last code sent.
        HttpManager.bindCard(context, userid, thirdToken,
                smsResult.mobileToken,
                usernameInput.getText().toString().trim(),
                identityNoInput.getText().toString().trim(),
                cardInfo.bankNo,
                cardInfo.bankCardNo,
                phoneInput.getText().toString(),
                code, new OkHttpModelCallBack<BindCardModel>() {

                    @Override
                    public void onSuccess(BindCardModel result) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (result.isSuccess()) {
                            // Guarded because the dialog may already have been closed while the
                            // request ran.
                            if (verificationDialog.isShowing()) {
                                verificationDialog.dismiss();
                            }
                            ToastUtil.showToast(AddCardFirsstActivity.this, "银行卡绑定成功");
                            // Set before finish so the card-number screen, which started this one
                            // with request code 261, closes as well.
                            setResult(Activity.RESULT_OK);
                            // 判断用户之前有没有设置过支付密码
                            if (result.isHasPwd != 1) {
                                // Any isHasPwd other than 1 opens password setup; it is launched
                                // before finish so the user lands there rather than back on the
                                // card-number screen.
                                SettingPswdActivity.start(AddCardFirsstActivity.this, 0, 1);
                            }
                            finish();
                        } else {
                            // A refused bind leaves the dialog open so the user can retry the code
                            // or request another one.
                            ToastUtil.showToast(AddCardFirsstActivity.this, result.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if ("timeout".equals(msg)) {
                            // A bind timeout gets a long toast with its own message, separate from
                            // the code-sending timeout.
                            ToastUtil.showLongToast(context, getString(R.string.jrmf_rp_bind_card_timeout));
                        } else {
                            ToastUtil.showToast(context, msg);
                        }
                    }
                });

    }
}
