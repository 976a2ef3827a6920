/*
 * Withdrawal screen: it loads the user's bound bank cards and withdrawable limit from the server,
 * lets the user pick a card and type an amount, and submits the withdrawal once a payment password
 * is entered. loadBankCards fills bankCards, balance, isBalanceLimited, minAmount and
 * serviceChargeRate, which onAmountChanged and validateAndSubmit then read; until a successful
 * load, balance stays null and amount feedback is skipped. Submission runs validateAndSubmit, then
 * a fee confirmation dialog when actionType is 1, then showPasswordInput, whose callback stores
 * the password view and calls submitDeposit with the card at selectedCardIndex. showBankSelector
 * and onBankSelected change selectedCardIndex and the card shown in the header.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.fragment.PayPwdDialogFragment;
import com.velnetor.walletlib.entity.AreaSelection;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.AccountInfo;
import com.velnetor.walletlib.http.model.BankCardInfo;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.utils.SelectSubBankUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * titleBar, context, userId and thirdToken are not declared here and are inherited through
 * BaseActivity; the activity itself is the click listener for its views and for the selector
 * dialog's close button, all routed through onClick.
 */
public class GetDepositActivity extends BaseActivity {

    private ClearEditText amountEdit;
    private Button nextButton;
    private LinearLayout addCardLayout;
    private LinearLayout bankCardLayout;
    private ImageView bankIconView;
    private TextView cardNameView;
    private TextView cardTypeView;
    private TextView limitView;
    private LinearLayout subBankProvinceLayout;
    private LinearLayout subBankCityLayout;
    private TextView subBankProvinceText;
    private TextView subBankCityText;
    private LinearLayout bankListContainer;
    private TextView supBankPromptView;
    /**
     * Province and city of the selected card's branch; cleared when another card is picked, and
     * refilled from the card in onBankSelected only when startIndex is 1.
     */
    private AreaSelection subBankInfo;

    private TextView allMoneyView, overTipView;
    private ImageView questionIcon;
    /**
     * Holds the action code of the last bank-dialog choice: 4 for the new-card row, 5 for an
     * existing card, -1 before any choice.
     */
    private int lastAction = -1;// 上次所点击的元素
    /**
     * Index into bankCards of the card the withdrawal goes to; reset to 0 on each successful load,
     * which also shows the first card.
     */
    int selectedCardIndex = 0;
    /**
     * Set by the password dialog's onFinish callback just before submitDeposit reads the password
     * from it.
     */
    GridPasswordView passwordView;

    PayPwdDialogFragment passwordDialog;
    /**
     * Static, so it holds the type from the most recent launch call and is shared by every
     * instance; a value of 1 adds the service-charge preview and the fee confirmation step.
     */
    private static int actionType;
    /**
     * Read from the bundle's "index" value; launch always passes 0, and branch province and city
     * are copied from a card only when it is 1.
     */
    private int startIndex = -1;


    InputPwdErrorDialogFragment chargeTipDialog;

    /**
     * The static actionType is set after startActivity returns; the new screen reads it only
     * later, in amount handling and submission.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, GetDepositActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        actionType = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_getdeposit_recharge;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);

        redeemDescView = (ClearEditText) findViewById(R.id.cet_get_money_time);
        amountEdit = (ClearEditText) findViewById(R.id.cet_get_money);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);
        bankIconView = (ImageView) findViewById(R.id.iv_bankIcon);
        cardNameView = (TextView) findViewById(R.id.tv_cardName);
        cardTypeView = (TextView) findViewById(R.id.tv_cardType);
        limitView = (TextView) findViewById(R.id.tv_limit);
        subBankProvinceLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_province);
        subBankCityLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_city);
        supBankPromptView = (TextView) findViewById(R.id.tv_sup_bank_prompt);
        overTipView = (TextView) findViewById(R.id.tv_over_tip);
        allMoneyView = (TextView) findViewById(R.id.tv_all_money);
        subBankProvinceText = (TextView) findViewById(R.id.tv_sub_bank_province);
        subBankCityText = (TextView) findViewById(R.id.tv_sub_bank_city);
        nextButton = (Button) findViewById(R.id.btn_next);

        // The title bar's right-hand view is reused as a question icon; tapping it opens a web
        // page through onClick.
        questionIcon = (ImageView) findViewById(R.id.titleBar_tv_right);
        questionIcon.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
        questionIcon.setVisibility(View.VISIBLE);
        LinearLayout fuminLayout = (LinearLayout) findViewById(R.id.ll_fumin);
        fuminLayout.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        subBankProvinceLayout.setOnClickListener(this);
        subBankCityLayout.setOnClickListener(this);
        allMoneyView.setOnClickListener(this);
        questionIcon.setOnClickListener(this);

        // Every edit re-runs onAmountChanged with the full current text, so the limit toast and
        // the fee preview follow what is typed, including text set by the all-money button.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAmountChanged(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Withdrawable limit as text, the smaller of account balance and redeemMoneyLeft, set by
     * loadBankCards; while null or empty, onAmountChanged does nothing.
     */
    String balance;

    /**
     * Gives live feedback only; it never blocks input. Text that does not parse as a number is
     * ignored, and the real checks happen again in validateAndSubmit.
     */
    protected void onAmountChanged(CharSequence s) {
        if (StringUtil.isEmpty(balance)) {
            return;
        }
        Double amount = StringUtil.string2double(s.toString());
        if (amount == null) {
            //非法数字
            return;
        }
        // The over-limit toast appears only once a card is bound; isBalanceLimited picks which of
        // two messages is shown, matching which bound set the limit.
        if (amount > Double.valueOf(balance) && hasBankCard) {
            ToastUtil.showNoWaitToast(this, getString(isBalanceLimited ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
        }
        // Only for actionType 1: below minAmount the plain charge tip and plain next label are
        // shown, otherwise the fee and the net amount.
        if (actionType == 1) {

            if (amount < minAmount) {
                overTipView.setText(getString(R.string.jrmf_w_charge));

                nextButton.setText(getString(R.string.jrmf_w_bt_next));

            } else {
                // Example with rate 0.006 and amount 333.33: the fee is 1.99998 floored to "1.99",
                // the net is 331.34, and the button shows "331.34".
                overTipView.setText(String.format(getString(R.string.jrmf_w_charge2), calcServiceCharge(amount)));
                // The fee is turned into a BigDecimal from its text, so the subtraction uses the
                // floored two-decimal fee exactly; the net is floored again when formatted.
                try {
                    //计算手续费
                    double money = BigDecimal.valueOf(amount).subtract(new BigDecimal(calcServiceCharge(amount))).doubleValue();
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setRoundingMode(RoundingMode.FLOOR);
                    // A fee equal to or above the amount leaves nothing to receive, so the plain
                    // next label is shown instead of a net amount.
                    if (money > 0) {
                        nextButton.setText(String.format(getString(R.string.jrmf_w_sub_actual_amount), df.format(money)));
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

        // Cards load only when a bundle is passed in; the branch province and city rows and their
        // prompt start hidden.
        if (bundle != null) {
            startIndex = bundle.getInt("index");
            subBankCityLayout.setVisibility(View.GONE);
            subBankProvinceLayout.setVisibility(View.GONE);
            supBankPromptView.setVisibility(View.GONE);

            loadBankCards();
            DialogDisplay.getInstance().dialogLoading(context, "加载中...");
        }

    }

    /**
     * Repeats the card and limit request with a loading dialog; unlike initData it leaves
     * startIndex and the branch rows untouched.
     */
    public void reloadBankCards() {
        loadBankCards();
        DialogDisplay.getInstance().dialogLoading(context, "加载中...");
    }

    /**
     * Minimum withdrawal taken from redeemMin; it stays 0 until the server sends one, so until
     * then only the greater-than-zero check limits small amounts.
     */
    double minAmount;

    public void loadBankCards() {
        HttpManager.getRedeemInfo(context, userId, thirdToken, new OkHttpModelCallBack<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // Responses that arrive after the screen has started finishing are dropped, apart
                // from closing the loading dialog.
                if (!context.isFinishing()) {
                    if (accountInfo == null) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                        return;
                    } else if (accountInfo.isSuccess()) {
                        // With at least one card, the list replaces any earlier one and the first
                        // card is shown and preselected.
                        if (accountInfo.accountList != null && accountInfo.accountList.size() > 0) {
                            bankCards = accountInfo.accountList;
                            addCardLayout.setVisibility(View.GONE);
                            bankCardLayout.setVisibility(View.VISIBLE);
                            BankCardInfo bankCardInfo = accountInfo.accountList.get(0);
                            cardNameView.setText(bankCardInfo.bankName);
                            cardTypeView.setText(String.format(getString(R.string.jrmf_w_card_des), bankCardInfo.bankCardNoDesc));
                            if (StringUtil.isNotEmpty(bankCardInfo.logo_url)) {
                                ImageLoadUtil.getInstance().loadImage(bankIconView, bankCardInfo.logo_url);
                            }

                            limitView.setVisibility(View.VISIBLE);
                            selectedCardIndex = 0;
                            hasBankCard = true;
                        } else {
                            // No cards: the add-card row replaces the card header, and hasBankCard
                            // false suppresses the over-limit toast while typing.
                            addCardLayout.setVisibility(View.VISIBLE);
                            bankCardLayout.setVisibility(View.GONE);
                            limitView.setVisibility(View.INVISIBLE);
                            subBankCityLayout.setVisibility(View.GONE);
                            subBankProvinceLayout.setVisibility(View.GONE);
                            hasBankCard = false;

                        }
                        redeemDescView.setText(accountInfo.redeemDesc);//设置提现时间
                        // Used as a plain multiplier on the amount in calcServiceCharge.
                        serviceChargeRate = accountInfo.serviceCharge;

                        if (StringUtil.isNotEmpty(accountInfo.balance)) {
                            // The withdrawable limit is the smaller of the account balance and
                            // redeemMoneyLeft, and isBalanceLimited records which one applied so
                            // the matching over-limit message can be picked; a missing or empty
                            // redeemMoneyLeft counts as 0.
                            if (StringUtil.string2double(accountInfo.balance) < StringUtil.formatMoneyDouble(accountInfo.redeemMoneyLeft)) {
                                // Example: balance "500.00" and redeemMoneyLeft "200.00" give 500
                                // < 200 false, so the limit becomes "200.00" with isBalanceLimited
                                // false.
                                balance = accountInfo.balance;
                                isBalanceLimited = true;
                            } else {
                                balance = accountInfo.redeemMoneyLeft;
                                isBalanceLimited = false;
                            }
                        } else {
                            // With no balance the limit is "0.00", so any positive amount fails
                            // validation with the balance message.
                            balance = "0.00";
                            isBalanceLimited = true;
                        }
                        // isNewUser 1 selects a different limit text; both show the same formatted
                        // limit.
                        if (accountInfo.isNewUser == 1) {
                            limitView.setText(String.format(getString(R.string.jrmf_w_card_limit_new_user), StringUtil.formatMoney(balance)));
                        } else {
                            limitView.setText(String.format(getString(R.string.jrmf_w_card_limit), StringUtil.formatMoney(balance)));

                        }
                        // minAmount keeps its previous value when redeemMin is empty.
                        if (StringUtil.isNotEmpty(accountInfo.redeemMin)) {
                            minAmount = Double.valueOf(accountInfo.redeemMin);
                        }
                    } else {
                        // A non-success response only shows the server's respmsg; cards and limit
                        // stay as they were.
                        ToastUtil.showToast(context, accountInfo.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // Unlike onSuccess, failure does not check whether the screen is finishing before
                // showing the toast.
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, error);
            }
        });
    }

    //提现限制
    boolean hasBankCard = false;
    /**
     * True when the account balance rather than redeemMoneyLeft sets the limit, and also when no
     * balance is returned.
     */
    boolean isBalanceLimited = true;
    /**
     * Cards from the last successful load; null before then, which validateAndSubmit treats as no
     * card bound.
     */
    List<BankCardInfo> bankCards;
    /**
     * Bottom sheet for choosing a card, created on the first showBankSelector call and reused
     * afterwards.
     */
    private Dialog bankSelectDialog;
    private View bankSelectView;
    double serviceChargeRate = 0;
    private ClearEditText redeemDescView;


    /**
     * Single handler for the screen's views and the selector dialog's close button, dispatched by
     * view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            // Rapid repeat taps are dropped so one burst of taps cannot start two submissions.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                validateAndSubmit();
            }

        }

        else if (id == R.id.ll_add_card) {//点击添加银行卡
            AddCardFirstActivity.start(context);
        } else if (id == R.id.ll_bankCard) {  // 点击银行卡信息，选择银行
            showBankSelector();
        } else if (id == R.id.iv_quit) {
            // iv_quit belongs to the selector dialog, which already exists by the time its button
            // can be tapped.
            bankSelectDialog.dismiss();
        } else if (id == R.id.tv_all_money) {
            // Fills the field with the whole limit and moves the cursor to the end; the change
            // triggers onAmountChanged just like typing.
            if (StringUtil.isNotEmpty(balance)) {
                amountEdit.setText(StringUtil.formatMoney(balance));
                amountEdit.setSelection(amountEdit.getText().length());
            }
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.titleBar_tv_right) {
            WebViewActivity.start(context, 288);
        }
    }

    /**
     * 参数校验，以及提交申请
     */
    private void validateAndSubmit() {
        // Checks run in order: empty, trailing dot, over the limit, not positive, under minAmount;
        // the first failure shows its toast and stops. Example with limit "200.00" and minAmount
        // 10: "5" passes the limit and positive checks and fails only the minimum.
        if (bankCards != null && bankCards.size() > 0) {
            String postAmount = amountEdit.getText().toString().trim();
            if (StringUtil.isEmpty(postAmount)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_no_input_amount));
                return;
            } else if (postAmount.endsWith(".")) {
                ToastUtil.showToast(context, "金额格式错误");
                return;
            } else if (Double.valueOf(postAmount) > StringUtil.formatMoneyDouble(balance)) {
                ToastUtil.showNoWaitToast(this, getString(isBalanceLimited ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
                return;
            } else if (Double.valueOf(postAmount) <= 0) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_input_amount_error));
                return;
            } else if (Double.valueOf(postAmount.trim()) < minAmount) {
                ToastUtil.showToast(context, String.format(getString(R.string.jrmf_w_get_deposit_low10), String.valueOf(minAmount)));
                return;
            } else {
                // A stored isHasPwd of 0 sends the user to set a payment password first; the
                // default -1 takes the normal path like any other value.
                if (SPManager.getInstance().getInt(context, "isHasPwd", -1) == 0) {
                    SetPayPwdActivity.start(context, 7);
                } else if (actionType == 1) {
                    showChargeTipDialog();
                } else {
                    showPasswordInput();
                }

            }
        } else {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));

        }
    }

    /**
     * Shows the fee for the current amount with cancel and confirm buttons; confirm closes it and
     * opens password input, cancel only closes it.
     */
    private void showChargeTipDialog() {
        double postAmount = StringUtil.formatMoneyDouble(amountEdit.getText().toString().trim());
        String tip = String.format(getString(R.string.jrmf_w_charge_tip_dialog), calcServiceCharge(postAmount));
        chargeTipDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, tip, "取消", "确定", new InputPwdErrorDialogFragment.InputPwdErrorListener() {
            @Override
            public void onRight() {
                chargeTipDialog.dismiss();
                showPasswordInput();
            }

            @Override
            public void onLeft() {
                chargeTipDialog.dismiss();
            }
        });
        chargeTipDialog.show(context.getSupportFragmentManager(), "input_pwd_error");
    }

    /**
     * Fee is rate times amount, cut down to two decimals. Example: rate 0.006 and amount 250 give
     * 1.5, returned as "1.50"; amount 333.33 gives 1.99998, returned as "1.99". If formatting
     * throws, "0.00" is returned.
     */
    private String calcServiceCharge(double serviceAmount) {
        double serviceCharge;
        String result = "0.00";
        try {
            serviceCharge = serviceChargeRate * serviceAmount;
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.FLOOR);
            LogUtil.e("tag", "手续费=" + serviceCharge);
            result = df.format(serviceCharge);
        } catch (Exception e) {
            LogUtil.e("format serviceCharge exception");
        }
        return result;
    }

    /**
     * 密码输入界面
     */
    final void showPasswordInput() {
        if (passwordDialog != null) {
            passwordDialog = null;
        }
        passwordDialog = new PayPwdDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", 1);
        bundle.putString("money", amountEdit.getText().toString().trim());
        passwordDialog.setArguments(bundle);

        passwordDialog.setListener(new PayPwdDialogFragment.PwdInputListener() {
            @Override
            public void onFinish(GridPasswordView passwordView) {
                // The keyboard is hidden and the finished password view kept, so submitDeposit and
                // its failure branch can read it and clear it.
                KeyboardUtil.hideKeyboard(context);
                GetDepositActivity.this.passwordView = passwordView;
                submitDeposit();
            }

            @Override
            public void forgetPwd() {
                GetPwdActivity.start(context, true);
            }
        });

        passwordDialog.show(context.getSupportFragmentManager(), "input_pwd");
    }

    /**
     * 提交提现申请
     */
    final void submitDeposit() {
        // Sends the card at selectedCardIndex, the trimmed amount, the entered password and
        // actionType; it relies on bankCards being non-empty, which validateAndSubmit checks
        // before any dialog opens.
        final BankCardInfo bankCardInfo = bankCards.get(selectedCardIndex);
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), context);
        HttpManager.redeem(context, userId, thirdToken, bankCardInfo.bankCardNo,  //选择提现时的具体银行卡ID
                amountEdit.getText().toString().trim(), passwordView.getPassWord(), actionType, 1, new OkHttpModelCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model == null)
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                        else if (model.isSuccess()) {
                            // If the wallet screen is still open, it is told to refresh its data.
                            MyWalletActivity myWallet = CusActivityManager.getInstance().findActivity(MyWalletActivity.class);
                            if (myWallet != null) {
                                myWallet.refresh();
                            }
                            ToastUtil.showToast(context, "提现成功");
                            passwordDialog.dismiss();
                            // Finishing waits 1000 ms, so the success toast shows while this
                            // screen is still up.
                            nextButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.finish();
                                }
                            }, 1000);
                        } else {
                            // On a rejected request the password dialog stays open with its digits
                            // cleared for another try.
                            ToastUtil.showToast(context, model.respmsg);
                            passwordView.clearPassword();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // A "timeout" error gets its own message; other errors are shown as
                        // received.
                        if ("timeout".equals(errorMsg)) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_get_deposit_timeout));
                        } else {
                            ToastUtil.showToast(context, errorMsg);
                        }
                    }
                });
    }

    /**
     * The dialog and its view are built once; later calls only rebuild the card rows, so the list
     * reflects the current cards and selectedCardIndex.
     */
    public void showBankSelector() {
        if (bankSelectDialog == null) {
            bankSelectDialog = new Dialog(context, R.style.Jrmf_w_ActionSheetDialogStyle);
            bankSelectView = LayoutInflater.from(context).inflate(R.layout.jrmf_w_dialog_select_pay_type, null);
            bankListContainer = (LinearLayout) bankSelectView.findViewById(R.id.ll_paytype_container);
            ((TextView) bankSelectView.findViewById(R.id.tv_title)).setText(getString(R.string.jrmf_w_select_bank_card));
            bankSelectView.findViewById(R.id.iv_quit).setOnClickListener(this);
            refreshBankSelector();

            Window window = bankSelectDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            bankSelectDialog.setContentView(bankSelectView);
            window = bankSelectDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // The sheet sits at the bottom of the screen, 300 dp tall and as wide as the screen.
            lp.height = ScreenUtil.dp2px(context, 300);
            lp.width = ScreenUtil.getScreenWidth(context);
            window.setAttributes(window.getAttributes());
        } else {
            refreshBankSelector();
        }

        bankSelectDialog.show();
    }

    /**
     * action is 5 for an existing card and 4 for the new-card row, which passes index -1;
     * selectedCardIndex only changes for an index of 0 or above.
     */
    private void onBankSelected(int action, int index) {
        //若换了另一张卡，则清除之前银行卡的省市信息
        if (selectedCardIndex != index) {
            subBankInfo = null;
            subBankProvinceText.setText(getString(R.string.jrmf_w_sub_bank_province));
            subBankCityText.setText(getString(R.string.jrmf_w_sub_bank_city));
        }
        if (index >= 0) {
            selectedCardIndex = index;
        }
        bankSelectDialog.dismiss();
        lastAction = action;
        if (lastAction == 4) { // 添加新卡
            AddCardFirstActivity.start(context);
        } else {
            // The header is updated to the chosen card, in the same way loadBankCards shows the
            // first card.
            final BankCardInfo selectedBank = bankCards.get(index);
            cardNameView.setText(selectedBank.bankName);
            cardTypeView.setText(String.format(getString(R.string.jrmf_w_card_des),
                    selectedBank.bankCardNoDesc));
            if (StringUtil.isNotEmpty(selectedBank.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(bankIconView, selectedBank.logo_url);
            }
            // Branch location is taken from the card only when startIndex is 1; a card with
            // isTransferSuc 1 shows its province and city and locks both rows against taps.
            if (startIndex == 1) {


                if (selectedBank.isTransferSuc == 1) {
                    subBankProvinceText.setText(selectedBank.provinceName);
                    subBankCityText.setText(selectedBank.cityName);
                    subBankProvinceLayout.setClickable(false);
                    subBankCityLayout.setClickable(false);
                } else {
                    subBankProvinceLayout.setClickable(true);
                    subBankCityLayout.setClickable(true);
                }

                // An existing subBankInfo is reused, otherwise a new one is created; either way it
                // is overwritten with the card's province and city names and codes.
                if (subBankInfo == null) {
                    subBankInfo = new AreaSelection();
                }
                subBankInfo.provinceName = selectedBank.provinceName;
                subBankInfo.provinceCode = selectedBank.provinceCode;
                subBankInfo.cityName = selectedBank.cityName;
                subBankInfo.cityCode = selectedBank.cityCode;
            }
        }
    }


    /**
     * Rebuilds the list from scratch: one 48 dp row per card, with the check icon only on
     * selectedCardIndex, then one new-card row. Two cards give three rows; with no cards the list
     * stays empty.
     */
    private void refreshBankSelector() {
        bankListContainer.removeAllViews();
        View item;
        if (bankCards != null && bankCards.size() > 0) {
            BankCardInfo bankCardInfo;
            for (int i = 0; i < bankCards.size(); i++) {
                bankCardInfo = bankCards.get(i);
                // The index is copied into a final local so that each row's listener reports its
                // own position.
                final int index = i;
                item = View.inflate(context, R.layout.jrmf_w_item_select_pay_type, null);
                RelativeLayout container = (RelativeLayout) item.findViewById(R.id.rl_pay_type);
                ImageView selectionIcon = (ImageView) item.findViewById(R.id.iv_selected);
                ImageView bankIcon = (ImageView) item.findViewById(R.id.iv_bankCardLogo);
                TextView cardName = (TextView) item.findViewById(R.id.tv_cardName);
                cardName.setText(String.format(getString(R.string.jrmf_w_cardname_card_des),
                        bankCardInfo.bankName, bankCardInfo.bankCardNoDesc));
                if (StringUtil.isNotEmpty(bankCardInfo.logo_url)) {
                    ImageLoadUtil.getInstance().loadImage(bankIcon, bankCardInfo.logo_url);
                }
                if (selectedCardIndex == i) {
                    selectionIcon.setVisibility(View.VISIBLE);
                }

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBankSelected(5, index);

                    }
                });
                bankListContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
            }
            item = View.inflate(context, R.layout.jrmf_w_item_new_card, null);
            item.findViewById(R.id.rl_new_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBankSelected(4, -1);
                }
            });
            bankListContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
        }

    }

    @Override
    public void onDestroy() {
        SelectSubBankUtils.destroy();
        super.onDestroy();
    }
}
