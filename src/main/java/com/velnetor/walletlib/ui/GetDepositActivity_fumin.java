/*
 * Withdrawal screen. After the views and listeners are set up, the server is asked for the user's
 * cards and limits, and the reply fills bankCards, balance, balanceLimited, serviceRate and
 * minRedeem. Each edit of the amount runs onAmountChanged, which warns about amounts over the
 * balance and, when withdrawType is 1, shows the fee and the net amount on the button. The next
 * button runs checkAndSubmit, which opens an optional fee confirmation and then the pay-password
 * dialog. Finishing the password calls doWithdraw, which posts the request for the selected card.
 * withdrawType is static: start() sets it, and the fee and submit paths read it.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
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
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.fragment.PayPwdDialogFragment;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.AccountInfo;
import com.velnetor.walletlib.http.model.BankCardInfo;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.utils.SelectSubBankUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class GetDepositActivity_fumin extends BaseActivity {

    ClearEditText redeemDescText;
    private ClearEditText moneyEditText;
    LinearLayout addCardLayout;
    LinearLayout bankCardLayout;
    ImageView bankIcon;
    TextView cardNameText;
    TextView cardTypeText;
    TextView limitText;
    private ImageView arrowIcon;
    LinearLayout subBankProvinceLayout;
    LinearLayout subBankCityLayout;
    private TextView supBankPromptText;
    TextView tipText;
    private TextView overTipText;
    private TextView allMoneyText;
    Button nextButton;
    private ImageView helpIcon;

    /**
     * Cards from the last successful load. It is null until then, and checkAndSubmit will not go
     * on while it is null or empty.
     */
    List<BankCardInfo> bankCards;
    /**
     * Index into bankCards that doWithdraw uses. This class only ever sets it to 0, so the first
     * card is both the one shown and the one charged.
     */
    int selectedCardIndex = 0;
    /**
     * True when balance came from the account balance, false when it came from the smaller
     * remaining daily quick limit. It picks which over-limit message is shown.
     */
    boolean balanceLimited = true;
    /**
     * Withdrawable amount as a string: the lower of the account balance and the remaining daily
     * quick limit. It stays null until the first successful load, and while it is null
     * onAmountChanged and the fill-all action do nothing.
     */
    String balance;
    /**
     * Minimum amount parsed from redeemMin. It stays 0 if the server never sends one, and then any
     * positive amount passes.
     */
    double minRedeem;

    PayPwdDialogFragment pwdDialog;
    /**
     * Password view handed back by the dialog. doWithdraw reads the password from it and clears it
     * when the server rejects the request.
     */
    GridPasswordView passwordView;

    InputPwdErrorDialogFragment chargeTipDialog;

    /**
     * Fee multiplier from the server, which calcServiceCharge applies to the amount. It is 0 until
     * the load, which gives a fee of 0.00.
     */
    double serviceRate = 0;

    /**
     * Set by the card load. onAmountChanged warns about amounts over the balance only when this is
     * true.
     */
    boolean hasCard = false;

    /**
     * Static, so it belongs to the class rather than to an instance, and the latest start() call
     * decides it. A value of 1 turns on the fee display and the fee confirmation; the value is
     * also sent with the withdrawal request.
     */
    private static int withdrawType;

    /**
     * Opens the screen with an empty extras bundle and records the type in the static withdrawType
     * field.
     */
    public static void start(Activity activity,int type) {
        Intent intent = new Intent(activity,GetDepositActivity_fumin.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
        withdrawType = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_getdeposit_recharge;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        redeemDescText = (ClearEditText) findViewById(R.id.cet_get_money_time);
        moneyEditText = (ClearEditText) findViewById(R.id.cet_get_money);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);

        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);
        bankIcon = (ImageView) findViewById(R.id.iv_bankIcon);
        cardNameText = (TextView) findViewById(R.id.tv_cardName);
        cardTypeText = (TextView) findViewById(R.id.tv_cardType);
        limitText = (TextView) findViewById(R.id.tv_limit);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        // The arrow is hidden. bankCardLayout gets no click listener here, so the shown card
        // cannot be changed from this screen.
        arrowIcon.setVisibility(View.GONE);

        subBankProvinceLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_province);
        subBankCityLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_city);
        supBankPromptText = (TextView) findViewById(R.id.tv_sup_bank_prompt);
        overTipText = (TextView) findViewById(R.id.tv_over_tip);
        allMoneyText = (TextView) findViewById(R.id.tv_all_money);
        tipText = (TextView) findViewById(R.id.tv_tip);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The right title-bar view is used as a help icon; onClick matches its id and opens the
        // explanation page.
        helpIcon = (ImageView) findViewById(R.id.titleBar_tv_right);
        helpIcon.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
        helpIcon.setVisibility(View.VISIBLE);
        LinearLayout fuminLayout = (LinearLayout) findViewById(R.id.ll_fumin);
        // The fumin section is visible only when JrmfClient.getShowFumin() returns true.
        fuminLayout.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);

        nextButton.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);

        subBankProvinceLayout.setOnClickListener(this);
        subBankCityLayout.setOnClickListener(this);

        allMoneyText.setOnClickListener(this);
        helpIcon.setOnClickListener(this);

        // 手动计算手续费
        moneyEditText.addTextChangedListener(new TextWatcher() {

            // Only onTextChanged does any work. Every edit, including the text set by the fill-all
            // action, recomputes the warning and the fee.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAmountChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Gives live feedback on the typed amount but never blocks input; checkAndSubmit does the real
     * checks. It returns at once if the card load has not yet set balance, or if the text does not
     * parse as a number.
     */
    protected void onAmountChanged(final CharSequence s) {
        if (StringUtil.isEmpty(balance)) {
            return;
        }
        Double inputMoney = StringUtil.string2double(s.toString());
        if (inputMoney == null) {
            return;
        }
        // 判断金额是否超过可提余额
        if (inputMoney > Double.valueOf(balance) && hasCard) {
            // Here the over-balance toast is only a warning, and it appears only when a card is
            // bound.
            String msg = balanceLimited ? getString(R.string.jrmf_w_get_deposit_balance_less) : getString(R.string
                    .jrmf_w_get_deposit_over);
            ToastUtil.showNoWaitToast(this, msg);
        }
        // 类型为 1 时才显示手续费
        if (withdrawType == 1) {
            // Below the minimum no fee is computed, so the generic fee text and the plain button
            // label are shown.
            if (inputMoney < minRedeem) {
                overTipText.setText(getString(R.string.jrmf_w_charge));
                nextButton.setText(getString(R.string.jrmf_w_bt_next));
            } else {
                // With serviceRate 0.006 and an input of 123.45, calcServiceCharge computes 0.7407
                // and floors it to "0.74", and the button shows 123.45 - 0.74 = 122.71.
                String serviceCharge = calcServiceCharge(inputMoney);
                overTipText.setText(String.format(getString(R.string.jrmf_w_charge2), serviceCharge));
                try {
                    // The difference is taken in BigDecimal and then floored to two decimals for
                    // the button label.
                    double actualAmount = BigDecimal.valueOf(inputMoney).subtract(new BigDecimal(serviceCharge)).doubleValue();
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setRoundingMode(RoundingMode.FLOOR);
                    // A fee equal to or above the amount leaves a zero or negative net amount, so
                    // the plain label is kept.
                    if (actualAmount > 0) {
                        nextButton.setText(String.format(getString(R.string.jrmf_w_sub_actual_amount), df.format(actualAmount)));
                    } else {
                        nextButton.setText(getString(R.string.jrmf_w_bt_next));
                    }
                } catch (Exception e) {
                    LogUtil.e("tag", "数字转换异常" + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("提现");
        // start() puts an empty extras bundle, so the cards load on every launch.
        if (bundle != null) {
            subBankCityLayout.setVisibility(View.GONE);
            subBankProvinceLayout.setVisibility(View.GONE);
            supBankPromptText.setVisibility(View.GONE);
            // 加载银行卡数据
            loadBankCards();
            // Both callbacks of loadBankCards close this loading dialog.
            DialogDisplay.getInstance().dialogLoading(context, "加载中...");
        }
    }

    /**
     * Fetches the account info and stores the state the rest of the screen depends on. Only the
     * first entry of accountList is displayed.
     */
    public void loadBankCards() {

        HttpManager.getRedeemInfo(context, userId, thirdToken,
                new OkHttpModelCallBack<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo response) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);

                        // A reply that arrives after the screen has started finishing is ignored,
                        // but the loading dialog is still closed first.
                        if (!context.isFinishing()) {
                            if (response == null) {
                                ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                            } else if (response.isSuccess()) {
                                // 成功获取银行卡信息
                                if (response.accountList != null && response.accountList.size() > 0) {
                                    bankCards = response.accountList;
                                    addCardLayout.setVisibility(View.GONE);
                                    bankCardLayout.setVisibility(View.VISIBLE);
                                    BankCardInfo bankCard = response.accountList.get(0);
                                    cardNameText.setText(bankCard.bankName);
                                    cardTypeText.setText(String.format(getString(R.string.jrmf_w_card_des),
                                            bankCard.bankCardNoDesc));

                                    if (StringUtil.isNotEmpty(bankCard.logo_url)) {
                                        ImageLoadUtil.getInstance().loadImage(bankIcon, bankCard.logo_url);
                                    }
                                    limitText.setVisibility(View.VISIBLE);
                                    selectedCardIndex = 0;
                                    hasCard = true;
                                } else {
                                    // With no card, the add-card entry is shown instead, and
                                    // hasCard set to false turns off the over-balance warning.
                                    addCardLayout.setVisibility(View.VISIBLE);
                                    bankCardLayout.setVisibility(View.GONE);
                                    limitText.setVisibility(View.INVISIBLE);
                                    subBankCityLayout.setVisibility(View.GONE);
                                    subBankProvinceLayout.setVisibility(View.GONE);
                                    hasCard = false;
                                }
                                redeemDescText.setText(response.redeemDesc1);
                                //手续费
                                serviceRate = response.serviceCharge;

                                // Example: a balance of "500.00" with quickRedeemMoneyLeft "2000"
                                // keeps 500 and sets balanceLimited to true. A balance of "5000"
                                // gives 2000 and false. Equal values take the second branch. A
                                // missing balance becomes "0.00", so every positive amount then
                                // fails the balance check.
                                if (StringUtil.isNotEmpty(response.balance)) {
                                    // 判断可提余额小于每天可提余额
                                    if (StringUtil.string2double(response.balance) < StringUtil.formatMoneyDouble(response
                                            .quickRedeemMoneyLeft)) {
                                        balance = response.balance;
                                        balanceLimited = true;
                                    } else {
                                        balance = response.quickRedeemMoneyLeft;
                                        balanceLimited = false;
                                    }
                                } else {
                                    balance = "0.00";
                                    balanceLimited = true;
                                }

                                // The limit label shows the chosen withdrawable amount, and the
                                // tip shows the server's daily maximum.
                                limitText.setText(String.format(getString(R.string.jrmf_w_card_limit2),
                                        StringUtil.formatMoney(balance)));
                                tipText.setText(String.format(getString(R.string.jrmf_w_deposit_tip),
                                        response.maxDayQuickRedeemMoney));

                                // 处理最低金额限制
                                if (StringUtil.isNotEmpty(response.redeemMin)) {
                                    // When redeemMin is empty, minRedeem keeps its previous value,
                                    // which is 0 on the first load.
                                    minRedeem = Double.valueOf(response.redeemMin);
                                }

                            } else {
                                // On a server-side failure its message is shown and every field
                                // keeps its earlier value.
                                ToastUtil.showToast(context, response.respmsg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // A network failure closes the loading dialog and shows the error; this
                        // path does not check isFinishing.
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, errorMsg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // A double click on next is dropped, so one tap starts at most one submit flow.
        if (v.getId() == R.id.btn_next) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                checkAndSubmit();
            }
        } else if (v.getId() == R.id.ll_add_card) {
            AddCardFirstActivity.start(context);
        } else if (v.getId() == R.id.tv_all_money) {
            // 全部提现
            if (StringUtil.isNotEmpty(balance)) {
                // Setting the text fires onAmountChanged, which updates the fee and net amount;
                // the cursor is then moved to the end.
                moneyEditText.setText(StringUtil.formatMoney(balance));
                moneyEditText.setSelection(moneyEditText.getText().length());
            }
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.titleBar_tv_right) {
            // 说明页面
            WebViewActivity.start(context, 288);

        }
    }

    /**
     * Checks run in a fixed order and each failure stops with a toast: a loaded card, a non-empty
     * amount, no trailing dot, not above the balance, above zero, not below minRedeem. For
     * example, "12." is rejected before any parsing, and "0" with a balance of 100 fails the
     * above-zero check.
     */
    private void checkAndSubmit() {
        // 检查卡信息
        if (bankCards == null || bankCards.size() <= 0) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));
            return;
        }
        final String money = moneyEditText.getText().toString().trim();
        if (StringUtil.isEmpty(money)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_input_amount));
            return;
        }
        if (money.endsWith(".")){
            ToastUtil.showToast(context, "金额格式错误");
            return;
        }

        // 判断金额是否超过可提余额
        if (Double.valueOf(money) > StringUtil.formatMoneyDouble(balance)) {
            String msg = balanceLimited ? getString(R.string.jrmf_w_get_deposit_balance_less) : getString(R.string
                    .jrmf_w_get_deposit_over);
            ToastUtil.showNoWaitToast(this, msg);
            return;
        }

        // 检查金额是否合法及最低金额
        if (Double.valueOf(money) <= 0) {
            ToastUtil.showToast(context,
                    getString(R.string.jrmf_w_input_amount_error));
            return;
        } else if (Double.valueOf(money.trim()) < minRedeem) {
            ToastUtil.showToast(context,
                    String.format(getString(R.string.jrmf_w_get_deposit_low10), String.valueOf(minRedeem)));
            return;
        }

        // 检测是否设置交易密码
        int isHasPwd = SPManager.getInstance().getInt(context, "isHasPwd", -1);
        // A stored value of 0 sends the user to set a pay password first. The default of -1, used
        // when nothing is stored, does not redirect and the flow continues.
        if (isHasPwd == 0) {
            SetPayPwdActivity.start(context, 7);
            return;
        }

        // 类型为 1 时先提示手续费
        if (withdrawType == 1) {
            // For type 1 the user confirms the fee before the password dialog; every other type
            // goes straight to the password.
            showChargeTipDialog();
        } else {
            showPwdDialog();
        }

    }

    /**
     * Recomputes the fee from the current text, so the dialog matches what onAmountChanged showed
     * for the same amount. Confirming dismisses the dialog and opens the password dialog;
     * cancelling only dismisses it.
     */
    private void showChargeTipDialog(){
        final double money = StringUtil.formatMoneyDouble(moneyEditText.getText().toString().trim());
        String tip = String.format(getString(R.string.jrmf_w_charge_tip_dialog),calcServiceCharge(money));
        chargeTipDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, tip, "取消",
                "确定",
                new InputPwdErrorDialogFragment
                        .InputPwdErrorListener() {
                    @Override
                    public void onRight() {
                        chargeTipDialog.dismiss();
                        showPwdDialog();
                    }

                    @Override
                    public void onLeft() {
                        chargeTipDialog.dismiss();
                    }
                });
        chargeTipDialog.show(context
                .getSupportFragmentManager(), "input_pwd_error");
    }

    /**
     * Multiplies serviceRate by the amount and floors the result to two decimals, so the fee is
     * never rounded up; for example, a rate of 0.006 on 100 gives 0.6, formatted as "0.60". It
     * returns "0.00" if formatting throws.
     */
    private String calcServiceCharge(double amount){
        String serviceCharge = "0.00";
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.FLOOR);
        try {
            double charge = serviceRate * amount;
            LogUtil.e("tag","手续费="+charge);
            serviceCharge = df.format(charge);
        } catch (Exception ignore) {
            LogUtil.e("format serviceCharge exception");
        }
        return serviceCharge;
    }

    /**
     * 交易密码输入对话框
     */
    final void showPwdDialog() {
        // Each call builds a new fragment, and the trimmed amount string is passed to it in the
        // arguments.
        if (pwdDialog != null) {
            pwdDialog = null;
        }
        pwdDialog = new PayPwdDialogFragment();
        Bundle args = new Bundle();
        args.putInt("fromKey", 1);
        args.putString("money", moneyEditText.getText().toString().trim());
        pwdDialog.setArguments(args);
        pwdDialog.setListener(new PayPwdDialogFragment.PwdInputListener() {

            @Override
            public void onFinish(GridPasswordView pwdView) {
                // 关闭键盘
                KeyboardUtil.hideKeyboard(context);
                passwordView = pwdView;
                doWithdraw();
            }

            @Override
            public void forgetPwd() {
                GetPwdActivity.start(context, true);
            }
        });

        pwdDialog.show(context.getSupportFragmentManager(),
                "input_pwd");
    }

    /**
     * 发送提现申请
     */
    final void doWithdraw() {
        // bankCards is not null here because checkAndSubmit checked it before any dialog opened.
        BankCardInfo bankCard = bankCards.get(selectedCardIndex);

        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);
        HttpManager.quickRedeem(this, userId, thirdToken, bankCard.bankCardNo,
                moneyEditText.getText().toString().trim(),
                passwordView.getPassWord(), withdrawType, new OkHttpModelCallBack<BaseModel>() {

                    @Override
                    public void onSuccess(BaseModel model) {
                        // On success, the wallet screen is refreshed if it is still open, the
                        // password dialog is dismissed, and this screen finishes after 500 ms
                        // through a task posted on the button.
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model == null) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                        } else if (model.isSuccess()) {
                            MyWalletActivity myWalletActivity =
                                    CusActivityManager.getInstance().findActivity(MyWalletActivity
                                            .class);
                            if (myWalletActivity != null) {
                                myWalletActivity.refresh();
                            }
                            ToastUtil.showToast(context, "提现申请成功");
                            pwdDialog.dismiss();
                            nextButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        } else {
                            // On a rejected request the password dialog stays open and the
                            // password is cleared so it can be typed again.
                            ToastUtil.showToast(context, model.respmsg);
                            passwordView.clearPassword();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // A "timeout" error string gets its own message; any other error is shown
                        // as given.
                        if ("timeout".equals(errorMsg)) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_get_deposit_timeout));
                        } else {
                            ToastUtil.showToast(context, errorMsg);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Releases the SelectSubBankUtils state before the base class teardown runs.
        SelectSubBankUtils.destroy();
        super.onDestroy();
    }
}
