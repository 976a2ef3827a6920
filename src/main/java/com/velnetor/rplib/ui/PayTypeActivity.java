/*
 * Runs the payment screen for a red envelope. It reads the envelope info and amounts from the
 * launching intent, picks a default payment method, and lets the user switch methods through a
 * popup. Depending on payType (0 balance, 1 bank card, 2 Alipay, 3 WeChat, 4 quick pay with a new
 * card), it asks for a password or SMS code, starts another screen, or calls
 * HttpManager.payEnvelope. Server replies branch into result dialogs, an Alipay task on a worker
 * thread, or a status query. The fields payType, tradeId, selectedCardIndex and dialogType carry
 * state between these steps, and payButton's tag carries the selected card number.
 */
package com.velnetor.rplib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.rplib.R;
import com.velnetor.rplib.alipay.AlipayResult;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.MobileTokenModel;
import com.velnetor.rplib.http.model.PayModel;
import com.velnetor.rplib.http.model.PayStatusModel;
import com.velnetor.rplib.http.model.RedEnvelopeInfo;
import com.velnetor.rplib.widget.BasePayTypeCheckPopWindow;
import com.velnetor.rplib.widget.LimitDialog;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.passwordview.GridPasswordView;

import java.lang.ref.WeakReference;

/**
 * Also serves as the listener for the two-button result dialogs, through onLeft and onRight.
 */
public class PayTypeActivity extends BaseActivity implements InputPwdErrorDialogFragment.InputPwdErrorListener {
    /**
     * Message code the Alipay worker thread sends to AlipayHandler; handleMessage acts only on
     * this value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private ImageView exitView;
    private TextView envelopeNameView;
    private TextView amountView;
    private LinearLayout payTypeLayout;
    private ImageView payTypeIcon;
    private TextView payTypeNameView;
    private Button payButton;

    //支付密码
    GridPasswordView passwordView;

    private TextView pswdTipsView;
    private TextView forgetPswdView;

    private int envelopeType;//红包类型
    private double amount;//金额
    /**
     * Packet count parsed from the intent's "number" extra; it multiplies amount only when
     * envelopeType is 0.
     */
    private float envelopeCount;
    private double balance;//零钱余额
    private BasePayTypeCheckPopWindow payTypePopup;
    /**
     * Set in initData only when envelopeInfo lists at least one card. It makes card payment the
     * default when the balance is short, and sends the forgot-password link to CheckAuthActivity
     * instead of CheckUserInfoActivity.
     */
    private boolean hasBankCards;

    /**
     * Written by computePayType and by the popup, and read again inside network callbacks and the
     * resend countdown, so its value at callback time decides the handling.
     */
    int payType;//支付方式,0:零钱，1：银行卡，2：支付宝，3：微信支付，4：快捷支付

    /**
     * Created during construction, so it delivers the Alipay result on the thread that builds the
     * activity, the main thread.
     */
    Handler handler = new AlipayHandler(this);

    RedEnvelopeInfo envelopeInfo;

    //===================发送验证码
    ResendCountDown smsCountDown;
    /**
     * Trade id returned by the SMS-code request. It is sent back with the next SMS request and
     * with payEnvelope, and stays null until a code has been requested.
     */
    String tradeId = null;
    /**
     * Index into envelopeInfo.myBankcards for payType 1; it picks the card number, label, logo and
     * the phone number shown for the code.
     */
    private int selectedCardIndex = 0;
    View rootView;
    //支付结果提示 和 支付失败、需要绑卡情况
    private InputPwdErrorDialogFragment resultDialog;
    /**
     * Names the result dialog now showing; onLeft and onRight branch on it, so showResultDialog
     * sets it before showing.
     */
    private DialogType dialogType;
    /**
     * Read from the "isVailPwd" extra, which defaults to false. For balance payment, false means
     * confirmPayment shows the AUTH dialog instead of submitting.
     */
    private boolean needPwdVerify;//支付是否需要密码验证
    /**
     * Lets updatePayTypeView show quick pay without starting the add-card flow on the first call
     * only; any call with payType 4 sets it to false.
     */
    private boolean firstCardPay = true;//首次快捷支付
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_pay_type;
    }

    @Override
    public void initView() {
        // Content root, hidden while the popup or a result dialog covers the screen and shown
        // again when they close.
        rootView = findViewById(android.R.id.content);
        exitView = (ImageView) findViewById(R.id.iv_exit);
        envelopeNameView = (TextView) findViewById(R.id.tv_redenvelope_name);
        amountView = (TextView) findViewById(R.id.tv_redenvelope_amount);
        payTypeLayout = (LinearLayout) findViewById(R.id.layout_paytype);
        payTypeIcon = (ImageView) findViewById(R.id.iv_paytype_icon);
        payTypeNameView = (TextView) findViewById(R.id.tv_paytype_name);
        payButton = (Button) findViewById(R.id.btn_pay);

        //支付密码
        passwordView = (GridPasswordView) findViewById(R.id.gpv_pswd);
        pswdTipsView = (TextView) findViewById(R.id.tv_pswd_tips);
        forgetPswdView = (TextView) findViewById(R.id.tv_forget_pswd);
        titleView = (TextView) findViewById(R.id.tv_pay_title);
    }

    @Override
    public void initListener() {
        exitView.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);


        //支付密码
        forgetPswdView.setOnClickListener(this);

        // Completing the input submits at once through confirmPayment. No confirm button is
        // needed, because setPayInputVisible hides payButton whenever the input is shown.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                confirmPayment();
                // 关闭输入法
                KeyboardUtil.hideKeyboard(PayTypeActivity.this);

            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        // Extras are read here rather than once at creation, so a new intent delivered through
        // onNewIntent refreshes every value below.
        needPwdVerify = getIntent().getBooleanExtra("isVailPwd", false);
        // envelopeInfo must be present; balance, cards, payment flags and the envelope id are all
        // read from it.
        envelopeInfo = (RedEnvelopeInfo) getIntent().getSerializableExtra("temp");
        envelopeNameView.setText((SPManager.getInstance().getString(this, "partner_name", "")));

        balance = StringUtil.formatMoneyDouble(envelopeInfo.balance);
        envelopeType = getIntent().getIntExtra("envelopestype", -1);
        // Parsed from a string extra and kept as a float, then multiplied with the double amount
        // for type 0.
        envelopeCount = StringUtil.formatMoneyFloat(getIntent().getStringExtra("number"));
        amount = StringUtil.formatMoneyDouble(getIntent().getStringExtra("amount"));

        if (envelopeInfo.myBankcards != null && envelopeInfo.myBankcards.size() > 0) {
            hasBankCards = true;
        }

        if (envelopeType == 2) {
            amountView.setText(StringUtil.formatMoney(amount));
        } else if (envelopeType == 1) {
            amountView.setText(StringUtil.formatMoney(amount));
        } else if (envelopeType == 0) {
            // envelopeType 0 shows amount times envelopeCount: 2.00 with 5 packets shows 10.00. Types
            // 1 and 2 show the amount as given. Any other type leaves the text unset.
            amountView.setText(StringUtil.formatMoney(amount * envelopeCount));
        }

        // computePayType parses the total back from amountView, so it must run after the text is
        // set above. Index 0 selects the first card if card payment wins, and fromPopup false lets
        // quick pay show its option without starting the flow.
        updatePayTypeView(computePayType(), 0, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent that initData reads; without it the old
        // extras would be read again.
        setIntent(intent);
        LogUtil.i("onNewIntent");
        initData(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When mOnRestore is set, the envelope id and type are saved under keys prefixed by
        // userid, and the screen closes instead of continuing the payment.
        if (mOnRestore) {
            SPManager.getInstance().putString(context, userid + "jrmfQueryRpId", envelopeInfo.envelopeId);
            SPManager.getInstance().putInt(context, userid + "jrmfQueryRpType", envelopeType);
            finish();
        }
    }

    @Override
    public void onClick(int viewId) {
        // Maps each clicked view id to one action. The pay-type row and the pay button ignore
        // rapid repeat clicks through NoDoubleClickUtils.
        if (viewId == R.id.iv_exit) {
            KeyboardUtil.hideKeyboard(context);
            finish();
        } else if (viewId == R.id.layout_paytype) {
            if (NoDoubleClickUtils.isDoubleClick()) return;
            showPayTypePopup();
        } else if (viewId == R.id.btn_pay) {
            if (NoDoubleClickUtils.isDoubleClick()) return;
            // With card payment the button only requests an SMS code; the payment is submitted
            // later, when the code is typed into passwordView.
            if (payType == 1) {//重新获取验证码
                requestSmsCode();
            } else {
                if (payType == 4) {//快捷支付添加银行卡
                    showAddCardFlow();
                } else {
                    confirmPayment();
                }
            }
        } else if (viewId == R.id.tv_forget_pswd) {
            // For balance and quick pay the link resets the password. For card payment the same
            // view is the send-code link, whose text and clickability ResendCountDown controls.
            if (payType == 0 || payType == 4) {
                if (hasBankCards)
                    CheckAuthActivity.start(context);
                else
                    CheckUserInfoActivity.start(this);
            } else if (payType == 1) {//重新获取验证码
                requestSmsCode();
            }
        }
    }

    /**
     * Switches the input area to SMS-code entry for the selected card and masks its phone number.
     * For example, 12345678901 shows 123****8901 (characters 0–2 and 7–10 kept), so the number
     * needs at least 11 characters.
     */
    final void showVerifyCodeInput() {
        //显示输入验证码的页面
        setPayInputVisible(true);
        String phonenum = envelopeInfo.myBankcards.get(selectedCardIndex).mobileNo;
        String tips = phonenum.substring(0, 3) + "****" + phonenum.substring(7, 11);
        pswdTipsView.setText(getString(R.string.input_verify_code).replace("{phonenum}", tips));
        forgetPswdView.setText(getString(R.string.send_code));
        titleView.setText(getString(R.string.input_verify_code_title));
    }

    /**
     * Redraws the payment-method row and the input area for payType; index is used only for
     * payType 1. Each call first clears the password, shows rootView and drops the card tag, so
     * only card payment leaves a card number on payButton.
     */
    private void updatePayTypeView(int payType, int index, boolean fromPopup) {
        Drawable drawable = null;
        String payTypeName = "";
        passwordView.setPasswordVisibility(false);
        passwordView.clearPassword();
        rootView.setVisibility(View.VISIBLE);
        payButton.setTag(null);
        if (payType == 4) {
            // On first display, quick pay only shows the add-card option. When picked from the
            // popup (fromPopup true), or any later time, the add-card flow starts at once.
            if (firstCardPay && !fromPopup) {
                setPayInputVisible(false);
                drawable = this.getResources().getDrawable(R.drawable.jrmf_rp_ic_card);
                payTypeName = this.getString(R.string.add_card_pay);
                payTypeIcon.setImageDrawable(drawable);
                payTypeNameView.setText(payTypeName);
            } else {
                showAddCardFlow();
            }
            firstCardPay = false;
        } else if (payType == 1) {
            passwordView.setPasswordVisibility(true);
            titleView.setText(getString(R.string.please_pay));
            setPayInputVisible(false);
            selectedCardIndex = index;
            payButton.setTag(envelopeInfo.myBankcards.get(selectedCardIndex).bankCardNo);
            payTypeName = envelopeInfo.myBankcards.get(selectedCardIndex).bankName + "(" +
                    envelopeInfo.myBankcards.get(selectedCardIndex).bankCardNoDesc + ")";
            payTypeNameView.setText(payTypeName);
            ImageLoadUtil.getInstance()
                    .loadImage(payTypeIcon, envelopeInfo.myBankcards.get(selectedCardIndex).logo_url);
            // Returns early because the icon comes from the card's logo URL, not from a drawable
            // set in the shared tail below.
            return;
        } else {
            // Alipay and WeChat never show the input. Balance payment shows it only when
            // needPwdVerify is true; otherwise the pay button leads to confirmPayment.
            if (!needPwdVerify || payType == 2 || payType == 3) {
                setPayInputVisible(false);
            } else {
                setPayInputVisible(true);
            }

            if (payType == 0) {
                //零钱支付
                drawable = this.getResources().getDrawable(R.drawable.jrmf_rp_ic_charge);
                // The label embeds the formatted balance so the user can compare it with the
                // amount shown above.
                payTypeName = "零钱（余额 ¥  " + StringUtil.formatMoney(balance) + "）";
                pswdTipsView.setText(getString(R.string.input_pwd));
                forgetPswdView.setClickable(true);
                forgetPswdView.setText(getString(R.string.forget_pwd));
                if (needPwdVerify)
                    titleView.setText(getString(R.string.input_pwd));
                else
                    titleView.setText(getString(R.string.please_pay));
            } else if (payType == 3) {
                drawable = this.getResources().getDrawable(R.drawable.jrmf_rp_ic_wx);
                payTypeName = "微信支付";
                titleView.setText(getString(R.string.please_pay));
            } else if (payType == 2) {
                drawable = this.getResources().getDrawable(R.drawable.jrmf_rp_ic_alipay);
                payTypeName = this.getString(R.string.alipay);
                titleView.setText(getString(R.string.please_pay));
            }
            // Shared tail for payTypes 0, 2 and 3; any other value reaching here sets a null icon
            // and an empty name.
            payTypeIcon.setImageDrawable(drawable);
            payTypeNameView.setText(payTypeName);
        }
    }

    /**
     * 引导补充信息，实名认证等信息，新增快捷卡
     */
    private void showAddCardFlow() {
        // Authenticated users go straight to AddCardActivity. Users with complete info and a
        // password enter it here first. Anyone else goes to CertificationActivity. Every branch
        // except password entry closes this screen.
        if (envelopeInfo.isAuthentication == 1) {//实名认证过，直接新增
            AddCardActivity.start(context, envelopeInfo.realName);
            finish();
        } else if (envelopeInfo.isComplete == 1) {
            //已设置支付密码，填写支付密码；未设置支付密码，直接新增
            if (envelopeInfo.hasPwd == 1) {//支付密码
                // Password entry does not open AddCardActivity directly: the finished input
                // reaches submitPayment with payType 4, and its success branch opens
                // AddCardActivity or CertificationActivity.
                setPayInputVisible(true);
                Drawable drawable = this.getResources().getDrawable(R.drawable.jrmf_rp_ic_card);
                String payTypeName = this.getString(R.string.add_card_pay);
                pswdTipsView.setText(getString(R.string.input_pwd));
                forgetPswdView.setClickable(true);
                forgetPswdView.setText(getString(R.string.forget_pwd));
                titleView.setText(getString(R.string.input_pwd));
                payTypeIcon.setImageDrawable(drawable);
                payTypeNameView.setText(payTypeName);
            } else {
                AddCardActivity.start(context, envelopeInfo.realName); //直接新增
                finish();
            }
        } else {//跳转实名认证步骤
            Intent intent = new Intent(this, CertificationActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 设置界面是否输入密码
     */
    private void setPayInputVisible(boolean isInput) {
        // After each call exactly one of payButton and passwordView is visible, and the keyboard
        // is opened or hidden to match the input.
        if (isInput) {
            payButton.setVisibility(View.GONE);
            passwordView.setFocusable(true);
            passwordView.setEnabled(true);
            passwordView.setVisibility(View.VISIBLE);
            pswdTipsView.setVisibility(View.VISIBLE);
            forgetPswdView.setVisibility(View.VISIBLE);
            KeyboardUtil.popInputMethod(passwordView.getEditText());
        } else {
            payButton.setVisibility(View.VISIBLE);
            passwordView.setVisibility(View.GONE);
            passwordView.setFocusable(false);
            passwordView.setEnabled(false);
            pswdTipsView.setVisibility(View.GONE);
            forgetPswdView.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(this);
        }
    }

    /**
     * 根据红包金额、余额、银行卡数量返回默认的支付方式
     */
    private int computePayType() {
        // Parses the total back from amountView's formatted text, so for type 0 it compares the
        // multiplied total. Example: 2.00 with 5 packets and balance 8.00 gives 10.00 > 8.00, so
        // it tries cards, then Alipay, then WeChat, and falls back to quick pay (4).
        double amount = StringUtil.formatMoneyDouble(amountView.getText()
                .toString()
                .trim());

        // Assigns the field as well, so the chosen default is what onClick and submitPayment read.
        payType = 0;
        if (amount <= balance) {// 余额足够
            payType = 0;
        } else if (hasBankCards) {// 有银行卡
            payType = 1;
        } else if ("1".equals(envelopeInfo.isSupportAliPay)) {// 支持支付宝支付
            payType = 2;
        } else if ("1".equals(envelopeInfo.isSupportWeChatPay)) {// 无法支付宝支付、支持微信
            payType = 3;
        } else {// 都不支持
            payType = 4;
        }

        return payType;
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // Sends the current tradeId (null before the first request) and the card number from
        // payButton's tag; on success the returned trade_id replaces it for the later payment.
        KeyboardUtil.hideKeyboard(this);
        DialogDisplay.getInstance()
                .dialogLoading(context, getString(R.string.loading), this);
        HttpManager.jdpaySign(context, false,
                userid, thirdToken, envelopeInfo.envelopeId,
                (String) payButton.getTag(), tradeId, new OkHttpModelCallBack<MobileTokenModel>() {
                    @Override
                    public void onSuccess(MobileTokenModel mobileTokenModel) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (mobileTokenModel.isSuccess()) {
                            tradeId = mobileTokenModel.trade_id;
                            ToastUtil.showLongToast(context, getString(R.string.verify_code_suss));
                            // Any running countdown is cancelled before a new one starts, so two
                            // timers never write the link text at once.
                            if (smsCountDown != null) {
                                smsCountDown.cancel();
                                smsCountDown = null;
                            }
                            // 60 000 ms with 1 000 ms ticks: the link shows falling seconds and
                            // becomes clickable again after about 60 seconds.
                            smsCountDown = new ResendCountDown(60 * 1000, 1000);
                            smsCountDown.start();
                            showVerifyCodeInput();
                            KeyboardUtil.popInputMethod(passwordView.getEditText());

                        } else {
                            ToastUtil.showToast(context, mobileTokenModel.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // An error of exactly "timeout" gets the send-code timeout message; any
                        // other error shows the generic network message.
                        ToastUtil.showToast(context, "timeout".equals(error) ?
                                getString(R.string.jrmf_send_code_time_out) :
                                getString(R.string.network_error));
                    }
                });
    }

    /**
     * Only balance payment has a pre-check. bSetPwd "1" leads to password setup and closes this
     * screen; required verification submits; otherwise the AUTH dialog shows instead of paying.
     * Every other payType submits directly.
     */
    final void confirmPayment() {
        if (payType == 0)
            if ("1".equals(envelopeInfo.bSetPwd)) {//零钱账户，没有设置支付密码,去设置
                SettingPswdActivity.start(this, 0, 1);
                finish();
            } else if (needPwdVerify) {//需要密码验证
                LogUtil.e("tag", "有支付密码");
                submitPayment();
            } else {
                showResultDialog(false, "", DialogType.AUTH);
            }
        else
            submitPayment();
    }

    /**
     * 开始支付
     */
    private void submitPayment() {
        // 设置提示
        if (payType == 0 || payType == 1) {
            // Balance and card payments use the send-envelope loading dialog, other types the
            // plain one; the callbacks close the matching kind by checking payType again.
            DialogDisplay.getInstance()
                    .dialogLoadingSendRp(context, getString(R.string.loading), this);
        } else {
            DialogDisplay.getInstance()
                    .dialogLoading(context, getString(R.string.loading), this, false);
        }
        // The request uses the payType at call time. The callbacks read the field again, so
        // changing it while the request is pending changes how the response is handled.
        // payButton's tag holds the selected card number. It is only set when the card type (1) is
        // selected, and is null otherwise.
        HttpManager.payEnvelope(context, userid, thirdToken, payType, envelopeInfo.envelopeId, (String) payButton.getTag(), passwordView.getPassWord(), tradeId,
                new OkHttpModelCallBack<PayModel>() {

                    @Override
                    public void onSuccess(PayModel oModel) {
                        if (payType == 0 || payType == 1) {
                            DialogDisplay.getInstance().dialogCloseLoadingSendRp(context);
                        } else {
                            DialogDisplay.getInstance().dialogCloseLoading(context);
                        }
                        // The entered password or code is cleared after every response, success or
                        // error, so a retry needs fresh input.
                        passwordView.clearPassword();
                        if (oModel.isSuccess()) {
                            // For quick pay the server's hasCompInfo decides between adding a card
                            // and certification.
                            if (payType == 4) {
                                if ("1".equals(oModel.hasCompInfo)) { // 快捷支付，增加银行卡
                                    AddCardActivity.start(context, oModel.realName);
                                } else {// 快捷支付，去填写实名信息
                                    startActivity(new Intent(PayTypeActivity.this, CertificationActivity.class));
                                }
                                finish();
                            } else if (payType == 2) {// 支付宝支付
                                // Alipay receives the server's paramStr; its result arrives later
                                // through AlipayHandler.
                                startAlipayPay(oModel.paramStr);
                            } else if (payType == 3) {
                                // WeChat payment continues in a web page at payUrl, and this
                                // screen stays open.
                                WebViewActivity.start(context, oModel.payUrl);
                            } else {
                                // Balance and card payments are done here; onPayFinished(false)
                                // also asks the server for the envelope status.
                                onPayFinished(false);
                            }
                        } else if (oModel.respstat != null && oModel.respstat.equals("R0012")) { // 支付密码错误
                            showResultDialog(false, oModel.respmsg, DialogType.PWD_ERROR);
                        } else if (oModel.respstat != null && oModel.respstat.equals("TP010")) {
                            // TP010 opens the same password-error dialog, but its left button
                            // reads 确定 instead of 重试.
                            showResultDialog(true, oModel.respmsg, DialogType.PWD_ERROR);
                        } else if ("ER011".equals(oModel.respstat)) {
                            ToastUtil.showToast(context, oModel.respmsg);
                        } else if (oModel.respstat != null && oModel.respstat.equals("R0015")) {// 支付限额
                            new LimitDialog(context, oModel.limitMoney).show();
                        } else if ("ER035".equals(oModel.respstat)) {
                            // ER035 opens the dialog whose right button queries the payment
                            // result.
                            showResultDialog(false, getString(R.string.jrmf_rp_not_result), DialogType.NOT_PAY_RESULT);
                        }
                        //绑卡
                        else if ("U0049".equals(oModel.respstat)) {
                            showResultDialog(false, "", DialogType.BIND_CARD);
                        } else {
                            ToastUtil.showToast(context, oModel.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (payType == 0 || payType == 1) {  // 设置提示
                            DialogDisplay.getInstance().dialogCloseLoadingSendRp(context);
                            // For balance and card a timeout leaves the outcome unknown, so the
                            // dialog offers a status query; other errors only show a toast.
                            if ("timeout".equals(error)) {
                                showResultDialog(false, getString(R.string.jrmf_rp_not_result), DialogType.NOT_PAY_RESULT);
                            } else {
                                ToastUtil.showToast(context, error);
                            }
                        } else {
                            DialogDisplay.getInstance().dialogCloseLoading(context);
                            ToastUtil.showToast(context, error);
                        }
                    }
                });
    }

    /**
     * Hides the screen and shows a two-button dialog for type. respmsg is used by PWD_ERROR and
     * NOT_PAY_RESULT, and showTip only picks the PWD_ERROR left label. The dialog cannot be
     * cancelled, so the user must pick onLeft or onRight, and its fragment tag is the type's name.
     */
    private void showResultDialog(boolean showTip, String respmsg, DialogType type) {
        dialogType = type;
        rootView.setVisibility(View.INVISIBLE);
        if (dialogType == DialogType.PWD_ERROR)
            resultDialog = DialogDisplay.getInstance()
                    .dialogLeftAndRight(context, respmsg, showTip ? "确定" : "重试", "重置密码", this);
        else if (dialogType == DialogType.AUTH) {
            resultDialog = DialogDisplay.getInstance()
                    .setCanceledOnTouchOutside(false)
                    .dialogLeftAndRight(this, getString(R.string.jrmf_rp_identity_table),
                            getString(R.string.jrmf_rp_identity_left), getString(R.string.jrmf_rp_identity_right), this);
        } else if (dialogType == DialogType.NOT_PAY_RESULT){
            resultDialog = DialogDisplay.getInstance()
                    .setCanceledOnTouchOutside(false)
                    .dialogLeftAndRight(this, respmsg,
                            getString(R.string.jrmf_rp_identity_left), getString(R.string.jrmf_retry), this);
        } else if (dialogType == DialogType.BIND_CARD) {
            resultDialog = DialogDisplay.getInstance()
                    .setCanceledOnTouchOutside(false)
                    .dialogLeftAndRight(this, getString(R.string.jrmf_rp_bind_card_tip),
                            getString(R.string.jrmf_rp_identity_left), getString(R.string.jrmf_rp_bind_card), this);
        }
        resultDialog.setCancelable(false);
        resultDialog.show(getSupportFragmentManager(), dialogType.toString());
    }


    /**
     * Password error returns to the input with the keyboard up, AUTH and BIND_CARD just show the
     * screen again, and NOT_PAY_RESULT closes the activity.
     */
    @Override
    public void onLeft() {
        resultDialog.dismiss();
        if (dialogType == DialogType.PWD_ERROR) {
            rootView.setVisibility(View.VISIBLE);
            KeyboardUtil.popInputMethod(passwordView.getEditText());
        } else if (dialogType == DialogType.AUTH || dialogType == DialogType.BIND_CARD) {
            rootView.setVisibility(View.VISIBLE);
        } else
            finish();
    }

    /**
     * Every right button except NOT_PAY_RESULT opens another flow and closes this screen.
     * NOT_PAY_RESULT stays and queries the status with showTip true, so an unpaid result is
     * reported.
     */
    @Override
    public void onRight() {
        if (dialogType == DialogType.PWD_ERROR) {
            if (hasBankCards) {
                context.startActivity(new Intent(context, CheckAuthActivity.class));
            } else
                CheckUserInfoActivity.start(context);
            resultDialog.dismiss();
            finish();
        } else if (dialogType == DialogType.AUTH) {
            // Passes the completion and authentication flags so the password setup screen knows
            // the user's state.
            SettingPswdActivity.start(context, envelopeInfo.isComplete,
                    envelopeInfo.isAuthentication);
            resultDialog.dismiss();
            finish();
        } else if (dialogType == DialogType.BIND_CARD) {
            AddCardActivity.start(context, envelopeInfo.realName);
            resultDialog.dismiss();
            finish();
        } else if (dialogType == DialogType.NOT_PAY_RESULT) {
            rootView.setVisibility(View.VISIBLE);
            resultDialog.dismiss();
            queryPayResult(true);
        }
    }

    /**
     * Kinds of dialog showResultDialog can display; each has its own left and right actions in
     * onLeft and onRight.
     */
    enum DialogType {
        PWD_ERROR, AUTH, NOT_PAY_RESULT, BIND_CARD
    }

    /**
     * 显示选择支付方式的浮层
     */
    private void showPayTypePopup() {
        // The popup is built once and reused, but its listener is set on each show. A choice
        // stores payType and redraws with fromPopup true, so picking quick pay starts the add-card
        // flow at once.
        KeyboardUtil.hideKeyboard(this);
        initPayTypePopup();
        payTypePopup.setOnClickListener(new BasePayTypeCheckPopWindow.OnClickListener() {

            @Override
            public void onClick(int payType, int selectedCardIndex) {
                PayTypeActivity.this.payType = payType;
                updatePayTypeView(payType, selectedCardIndex, true);
            }

            @Override
            public void onDismiss() {
                rootView.setVisibility(View.VISIBLE);
            }
        });

        rootView.setVisibility(View.INVISIBLE);
        payTypePopup.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化选择支付方式的浮层
     */
    private void initPayTypePopup() {
        // balanceEnoughFlag is computed on each call, but it reaches the popup only when the popup
        // is created, because an existing popup is reused.
        boolean balanceEnoughFlag = false;
        // Types 2 and 1 compare the single amount, while type 0 compares amount times
        // envelopeCount, matching how initData shows the total.
        if (envelopeType == 2) {
            balanceEnoughFlag = balance >= amount;
        } else if (envelopeType == 1) {
            balanceEnoughFlag = balance >= amount;
        } else if (envelopeType == 0) {
            // For envelopeType 0 the total is amount times envelopeCount, as in initData. For example,
            // 5.00 times 3 is 15.00, which needs a balance of at least 15.00.
            balanceEnoughFlag = balance >= amount * envelopeCount;
        }

        if (payTypePopup == null) {
            // Receives both the raw balance string and the flag, along with the envelope's cards
            // and supported methods.
            payTypePopup = new BasePayTypeCheckPopWindow(PayTypeActivity.this, envelopeInfo, envelopeInfo.balance,
                    balanceEnoughFlag);
        }
    }

    /**
     * 查询红包状态
     */
    private void queryRpStatus() {
        // Passes a null callback, so the response is not handled here.
        HttpManager.queryEnvelopeById(context, userid, thirdToken, envelopeInfo.envelopeId, null);
    }

    /**
     * Asks the server whether the envelope was paid. payStatus 1 finishes as paid, and 2 only
     * shows a toast when showTip is true. Any other status, a server error or a network failure
     * shows the NOT_PAY_RESULT dialog, whose right button calls this again.
     */
    private void queryPayResult(final boolean showTip) {
        DialogDisplay.getInstance()
                .dialogLoading(context, getString(R.string.loading), this, false);
        HttpManager.queryRedPayStatus(context, userid, thirdToken, envelopeInfo.envelopeId,
                new OkHttpModelCallBack<PayStatusModel>() {

                    @Override
                    public void onSuccess(PayStatusModel oModel) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (oModel.isSuccess()) {
                            if (oModel.payStatus == 1) {
                                // true skips the extra envelope status query in onPayFinished.
                                onPayFinished(true);
                            } else if (oModel.payStatus == 2) {
                                if (showTip) ToastUtil.showToast(context, getString(R.string.jrmf_rp_not_pay));
                            } else {
                                showResultDialog(false, getString(R.string.jrmf_rp_not_result), DialogType.NOT_PAY_RESULT);
                            }
                        } else {
                            showResultDialog(false, getString(R.string.jrmf_rp_not_result), DialogType.NOT_PAY_RESULT);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        showResultDialog(false, getString(R.string.jrmf_rp_not_result), DialogType.NOT_PAY_RESULT);
                    }
                });
    }

    /**
     * 调用支付宝进行支付
     */
    public void startAlipayPay(final String paramStr) {
        // PayTask.pay waits for Alipay to return, so it runs on a new thread. The result string
        // goes back to the handler's thread as a message with what set to SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                PayTask alipay = new PayTask(PayTypeActivity.this);
                String result = alipay.pay(paramStr, true);
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }

        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付成功之后的处理
     */
    public void onPayFinished(boolean payResultFlag) {
        if (!payResultFlag) {
            queryRpStatus();
        }
        // Same restore handling as onResume: save the envelope id and type under userid-prefixed
        // keys, then close.
        if (mOnRestore) {
            SPManager.getInstance().putString(context, userid + "jrmfQueryRpId", envelopeInfo.envelopeId);
            SPManager.getInstance().putInt(context, userid + "jrmfQueryRpType", envelopeType);
            finish();
        } else {
            finish();
            // Posted on exitView 100 ms after finish(). It notifies whichever sending screens
            // CusActivityManager still holds, giving each the envelope id.
            exitView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    SendGroupEnvelopesActivity group = CusActivityManager.getInstance()
                            .findActivity(SendGroupEnvelopesActivity.class);

                    if (group != null)
                        group.onEnvelopePaid(envelopeInfo.envelopeId);


                    SendSingleEnvelopesActivity single = CusActivityManager.getInstance()
                            .findActivity(SendSingleEnvelopesActivity.class);

                    if (single != null)
                        single.onEnvelopePaid(envelopeInfo.envelopeId);

                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its ticks from changing forgetPswdView after the activity is
        // destroyed.
        if (smsCountDown != null) {
            smsCountDown.cancel();
            smsCountDown = null;
        }
    }

    /**
     * alipay的handler
     */
    private class AlipayHandler extends Handler {
        /**
         * Holds the activity weakly; each action below is skipped once the reference returns null.
         */
        private WeakReference<Context> reference;

        public AlipayHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayTypeActivity activity = (PayTypeActivity) reference.get();
                    // Parses the raw result string from PayTask to get the status code and memo.
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    // 将支付结果封装为自己定义的支付结果类
                    // 获取支付宝的返回码
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (activity != null) onPayFinished(false);
                    } else {
                        // 查询真实的支付结果
                        if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                            // showTip false: if the server reports unpaid, no toast is shown.
                            if (activity != null) queryPayResult(false);
                        } else {
                            // 其他值判断为支付失败
                            if (activity != null)
                                ToastUtil.showToast(activity, payResult.getMemo());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Drives the send-code link text. Both callbacks act only while payType is 1, so after
     * switching methods the timer runs on without touching the view.
     */
    public class ResendCountDown extends CountDownTimer {
        public ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            if (payType == 1) {
                forgetPswdView.setText(getString(R.string.re_send_code));
                forgetPswdView.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (payType == 1) {
                // Example: with 42 500 ms left it shows 42秒后重试, because integer division drops the
                // fraction.
                forgetPswdView.setText((millisUntilFinished / 1000) + "秒后重试");
                forgetPswdView.setClickable(false);
            }
        }
    }

}
