/*
 * Lets the user top up a wallet balance from a bound bank card. initData opens a loading dialog
 * and calls loadBankCards. That fills cardList, shows the first card and its limit, and stores the
 * limit in payLimit. If there is no card, it shows the add-card row instead. Tapping the card row
 * opens a bottom sheet built by fillPayTypeList, where selectCard swaps the shown card and limit.
 * The next button checks the amount against payLimit and requests a code, keeping the returned
 * trade_id in tradeId. The password dialog then sends that tradeId and the entered digits through
 * submitPassword; on success it refreshes any open MyWalletActivity and finishes.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.fragment.PayPwdDialogFragment;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.AccountListModel;
import com.velnetor.walletlib.http.model.BankCardInfo;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.http.model.ChargeCodeModel;

import java.util.List;

public class RechargeActivity extends BaseActivity {
    LinearLayout bankCardLayout;//有卡布局
    LinearLayout addCardLayout;//无卡布局
    ImageView bankCardIcon;//银行卡
    TextView cardNameView;//卡名称
    TextView cardTypeView;//卡类型
    TextView limitTipView;//充值限制提示
    ClearEditText moneyInput;//输入金额
    Button nextButton;//下一步按钮
    GridPasswordView passwordView;

    // input pwd
    String tradeId; //充值订单号
    /**
     * Replaced by a new instance on every showPasswordInput call. The listener callbacks read this
     * field, so they act on the most recently shown dialog.
     */
    PayPwdDialogFragment passwordFragment; //输入密码弹窗Fragment
    /**
     * Assigned only when the charge-info response holds a non-empty list, and stays null
     * otherwise. submitRecharge and fillPayTypeList both treat null or empty as having no card.
     */
    List<BankCardInfo> cardList; // 卡列表
    /**
     * Zero until a card is shown. Parsed with StringUtil.formatMoneyFloat from the shown card's
     * payOrderlimit, both in loadBankCards and in selectCard.
     */
    float payLimit;
    boolean newUser;//是否是新用户，true表示是新用户，false表示不是新用户
    // select pay type
    private View payTypeView;//选择充值方式对话框布局
    private Dialog payTypeDialog;//充值方式选择对话框
    private LinearLayout payTypeContainer;
    private int selectedType = -1;//当前选择的充值方式，-1未知，4新银行卡，5已绑定银行卡
    /**
     * Index into cardList. It starts at 0 to match the first card that loadBankCards displays, and
     * only selectCard changes it, and only when given a non-negative index.
     */
    private int selectedCardIndex = 0;
    private ImageView helpButton;//右侧帮助按钮

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_recharge;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
        bankCardIcon = (ImageView) findViewById(R.id.iv_bankCardIcon);
        cardNameView = (TextView) findViewById(R.id.tv_cardName);
        cardTypeView = (TextView) findViewById(R.id.tv_cardType);
        limitTipView = (TextView) findViewById(R.id.tv_mount_tip);
        moneyInput = (ClearEditText) findViewById(R.id.cet_money);
        nextButton = (Button) findViewById(R.id.btn_next);
        helpButton = (ImageView) findViewById(R.id.titleBar_tv_right);
        helpButton.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
        helpButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_fumin).setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("充值");
        // The loading dialog opened here is closed in both the success and failure callbacks of
        // loadBankCards.
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), RechargeActivity.this);
        loadBankCards();
    }

    /**
     * Reloads the card list through the same request. Unlike initData, it opens no loading dialog,
     * although the callbacks still call dialogCloseLoading.
     */
    public void refreshCards() {
        loadBankCards();
    }

    private void loadBankCards() {
        HttpManager.getChargeInfo(context, userId, thirdToken, new OkHttpModelCallBack<AccountListModel>() {

            @Override
            public void onSuccess(AccountListModel accountListModel) {
                DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                if (accountListModel == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    bankCardLayout.setVisibility(View.GONE);
                    DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                } else {
                    // Set for every non-null response, before the success flag is checked, so a
                    // failed response can still change which limit text is used later.
                    newUser = accountListModel.isNewUser == 1;
                    if (accountListModel.isSuccess()) {
                        if (accountListModel.accountList != null && accountListModel.accountList.size() > 0) {
                            addCardLayout.setVisibility(View.GONE);
                            bankCardLayout.setVisibility(View.VISIBLE);
                            cardList = accountListModel.accountList;
                            // 第一个卡作为默认
                            BankCardInfo card = accountListModel.accountList.get(0);
                            cardNameView.setText(card.bankName);
                            cardTypeView.setText(String.format(getString(R.string.jrmf_w_card_des), card.bankCardNoDesc));
                            limitTipView.setVisibility(View.VISIBLE);
                            if (newUser) {
                                limitTipView.setText(getString(R.string.jrmf_w_card_recharge_limit_new_user));
                            } else {
                                // Existing users see the card's own payOrderlimit in the tip,
                                // while new users get a fixed message. In both cases payLimit
                                // below comes from the card's payOrderlimit.
                                limitTipView.setText(String.format(getString(R.string.jrmf_w_card_recharge_limit), card.payOrderlimit));
                            }
                            payLimit = StringUtil.formatMoneyFloat(card.payOrderlimit);
                            if (StringUtil.isNotEmpty(card.logo_url)) {
                                ImageLoadUtil.getInstance().loadImage(bankCardIcon, card.logo_url);
                            }
                            // The keyboard is opened on the amount field only in the branch where
                            // a card exists.
                            KeyboardUtil.popInputMethod(moneyInput);
                        } else {
                            addCardLayout.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the tip's space in the layout.
                            limitTipView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ToastUtil.showToast(context, accountListModel.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                ToastUtil.showToast(context, errorMsg);
                // On a network failure the card row is hidden and cardList keeps its previous
                // value.
                bankCardLayout.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles the views registered in initListener, plus iv_quit, which belongs to the
        // pay-type dialog view and is wired in showSelectPayTypeDialog.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_bankCard) {
            showSelectPayTypeDialog();
        } else if (id == R.id.btn_next) {
            // NoDoubleClickUtils filters rapid repeat taps, so one press does not send two code
            // requests.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                submitRecharge();
            }
        } else if (id == R.id.iv_quit) {
            // iv_quit exists only inside payTypeView, which is built together with payTypeDialog,
            // so the dialog is already created when this runs.
            payTypeDialog.dismiss();
        } else if (id == R.id.ll_add_card) {
            AddCardFirstActivity.start(RechargeActivity.this);
        } else if (id == R.id.titleBar_tv_right) {
            WebViewActivity.start(this, 288);
        }
    }

    /**
     * Validates the amount, then asks the server to send a charge code for the selected card. It
     * is also rerun from forgetPwd, so each call can replace tradeId with a new one.
     */
    final void submitRecharge() {
        if (cardList != null && cardList.size() > 0) {
            String amount = moneyInput.getText().toString().trim();
            if (StringUtil.isEmpty(amount)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_input_recharge_amount));
            } else {
                // An amount typed with a trailing dot is normalized by StringUtil.formatMoney
                // before it is compared and sent.
                if (amount.endsWith(".")) {
                    amount = StringUtil.formatMoney(amount);
                }
                // The limit compared here is the chosen card's; an amount equal to the limit still
                // passes, only a larger one is refused.
                if (StringUtil.formatMoneyFloat(amount) > payLimit) {
                    ToastUtil.showToast(RechargeActivity.this, "充值金额超限");
                } else {
                    // Uses the card chosen in the pay-type sheet, which is the first card until
                    // selectCard changes the index.
                    BankCardInfo card = cardList.get(selectedCardIndex);
                    DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), RechargeActivity.this);
                    HttpManager.sendChargeCode(context, userId, thirdToken, card.bankCardNo, amount, new OkHttpModelCallBack<ChargeCodeModel>() {
                        @Override
                        public void onSuccess(ChargeCodeModel chargeCodeModel) {
                            // The loading dialog is closed before the isFinishing check, so it is
                            // dismissed even if the activity is closing.
                            DialogDisplay.getInstance().dialogCloseLoading(context);
                            // Skips showing the password dialog once the activity is finishing.
                            if (!isFinishing()) {
                                if (chargeCodeModel == null) {
                                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                                } else {
                                    if (chargeCodeModel.isSuccess()) {
                                        ToastUtil.showToast(context, getString(R.string.jrmf_w_send_code_suc));
                                        // Keeps the order id that submitPassword must send along
                                        // with the entered code.
                                        tradeId = chargeCodeModel.trade_id;
                                        showPasswordInput();
                                    } else {
                                        ToastUtil.showToast(context, chargeCodeModel.respmsg);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            DialogDisplay.getInstance().dialogCloseLoading(context);
                            // A failure message equal to the literal "timeout" gets its own
                            // localized toast, and any other message is shown as is.
                            if ("timeout".equals(errorMsg)) {
                                ToastUtil.showToast(context, getString(R.string.jrmf_send_code_time_out));
                            } else {
                                ToastUtil.showToast(context, errorMsg);
                            }
                        }
                    });


                }

            }
        } else {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));
        }
    }

    /**
     * Opens the code dialog with fromKey 0 and the amount text. The amount is re-read from the
     * field and trimmed, not the normalized value that submitRecharge sent.
     */
    final void showPasswordInput() {
        passwordFragment = new PayPwdDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", 0);
        bundle.putString("jrmf_w_recharge", moneyInput.getText().toString().trim());
        passwordFragment.setArguments(bundle);
        passwordFragment.setListener(new PayPwdDialogFragment.PwdInputListener() {
            @Override
            public void onFinish(GridPasswordView pwdView) {
                KeyboardUtil.hideKeyboard(RechargeActivity.this);
                // Stores the grid view so submitPassword can read the digits and later clear them.
                passwordView = pwdView;
                submitPassword();
            }

            @Override
            public void forgetPwd() {
                // Closes the current dialog and reruns submitRecharge. That re-validates the
                // amount and requests a fresh code, which replaces tradeId and shows a new dialog.
                passwordFragment.dismissAllowingStateLoss();
                submitRecharge();
            }
        });
        passwordFragment.show(getSupportFragmentManager(), "input_pwd");
    }

    final void submitPassword() {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), RechargeActivity.this);
        // Pairs the tradeId from the latest successful sendChargeCode with the digits entered in
        // the grid.
        HttpManager.verifyChargeCode(context, userId, thirdToken, tradeId, passwordView.getPassWord(), new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (baseModel == null) {
                    // A null response is reported as a recharge failure rather than as a network
                    // error.
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_recharge_fail));
                } else {
                    if (baseModel.isSuccess()) {
                        // Refreshes the wallet screen only if an instance is currently tracked by
                        // CusActivityManager.
                        MyWalletActivity walletActivity = CusActivityManager.getInstance().findActivity(MyWalletActivity.class);
                        if (walletActivity != null) {
                            walletActivity.refresh();
                        }
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_recharge_suc));
                        // Clears the entered digits before the dialog is dismissed.
                        passwordView.clearPassword();
                        passwordFragment.dismissAllowingStateLoss();
                        // Finishing is posted 500 ms later on the next button's handler, so it
                        // runs after the success toast and dialog dismissal.
                        nextButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    } else {
                        ToastUtil.showToast(context, baseModel.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if ("timeout".equals(errorMsg)) {
                    // On a timeout the long toast is used, unlike the short one for other errors.
                    ToastUtil.showLongToast(context, getString(R.string.jrmf_w_recharge_timeout));
                } else {
                    ToastUtil.showToast(context, errorMsg);
                }
            }
        });
    }

    /**
     * Builds the bottom sheet lazily on first use and reuses it afterwards. fillPayTypeList runs
     * on every opening, so the list reflects the current cardList and selectedCardIndex.
     */
    public void showSelectPayTypeDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new Dialog(this, R.style.Jrmf_w_ActionSheetDialogStyle);
            payTypeView = LayoutInflater.from(this).inflate(R.layout.jrmf_w_dialog_select_pay_type, null);
            payTypeContainer = (LinearLayout) payTypeView.findViewById(R.id.ll_paytype_container);
            payTypeView.findViewById(R.id.iv_quit).setOnClickListener(this);
            // Fills the rows before the view is set as content, so the first show already lists
            // the cards.
            fillPayTypeList();

            // lp is the window's attribute object, and dialogWindow.getAttributes() returns that
            // same object. The 300 dp height and full screen width set here are therefore applied
            // by the setAttributes call below.
            WindowManager.LayoutParams lp = payTypeDialog.getWindow().getAttributes();
            payTypeDialog.setContentView(payTypeView);
            Window dialogWindow = payTypeDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.height = ScreenUtil.dp2px(this, 300);
            lp.width = ScreenUtil.getScreenWidth(this);
            dialogWindow.setAttributes(dialogWindow.getAttributes());
        } else {
            fillPayTypeList();
        }
        payTypeDialog.show();
    }

    /**
     * Called with type 5 and a row index for an existing card, or with type 4 and -1 for the
     * new-card row. The dialog is dismissed in both cases.
     */
    final void selectCard(int type, int index) {
        // A negative index leaves the previous card selected, so a later submitRecharge still uses
        // a valid position.
        if (index >= 0) {
            this.selectedCardIndex = index;
        }
        payTypeDialog.dismiss();
        this.selectedType = type;
        //选择新卡
        if (selectedType == 4) {
            // The new-card choice opens the add-card flow and leaves the shown card and payLimit
            // unchanged.
            AddCardFirstActivity.start(RechargeActivity.this);
        } else {
            // In this branch index is the tapped row position, from 0 to cardList.size() - 1.
            BankCardInfo card = cardList.get(index);
            cardNameView.setText(card.bankName);
            cardTypeView.setText(String.format(getString(R.string.jrmf_w_card_des), card.bankCardNoDesc));
            if (newUser) {
                limitTipView.setText(getString(R.string.jrmf_w_card_recharge_limit_new_user));
            } else {
                limitTipView.setText(String.format(getString(R.string.jrmf_w_card_recharge_limit), card.payOrderlimit));
            }
            // Recomputes the limit that submitRecharge compares against, so switching cards also
            // switches the limit.
            payLimit = StringUtil.formatMoneyFloat(card.payOrderlimit);
            if (StringUtil.isNotEmpty(card.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(bankCardIcon, card.logo_url);
            }
        }
    }

    private void fillPayTypeList() {
        // Clears rows from earlier openings so the reused dialog does not stack duplicate entries.
        payTypeContainer.removeAllViews();
        // With no cards the container stays empty, and even the new-card row is not added.
        if (cardList != null && cardList.size() > 0) {
            for (int i = 0; i < cardList.size(); i++) {
                final int index = i;
                BankCardInfo card = cardList.get(i);
                RelativeLayout itemLayout = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_select_pay_type, null);
                RelativeLayout rlPayType = (RelativeLayout) itemLayout.findViewById(R.id.rl_pay_type);
                ImageView ivSelect = (ImageView) itemLayout.findViewById(R.id.iv_selected);
                ImageView ivBankCardIcon = (ImageView) itemLayout.findViewById(R.id.iv_bankCardLogo);
                TextView tvBankCardInfo = (TextView) itemLayout.findViewById(R.id.tv_cardName);
                tvBankCardInfo.setText(String.format(getString(R.string.jrmf_w_cardname_card_des), card.bankName, card.bankCardNoDesc));
                if (StringUtil.isNotEmpty(card.logo_url)) {
                    ImageLoadUtil.getInstance().loadImage(ivBankCardIcon, card.logo_url);
                }
                // Only the row at selectedCardIndex turns its check mark visible; the other rows
                // keep the layout's default.
                if (selectedCardIndex == i) {
                    ivSelect.setVisibility(View.VISIBLE);
                }

                rlPayType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each listener captures its own final copy of the loop index, so a tap on
                        // the third row calls selectCard(5, 2).
                        selectCard(5, index);
                    }
                });
                payTypeContainer.addView(itemLayout, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
            }
            RelativeLayout newBankCardLayout = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_new_card, null);
            RelativeLayout rlNewCard = (RelativeLayout) newBankCardLayout.findViewById(R.id.rl_new_card);
            rlNewCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCard(4, -1);
                }
            });
            // After the card rows come the new-card row and then a change row, each 48 dp high and
            // full width.
            payTypeContainer.addView(newBankCardLayout, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
            RelativeLayout changeCardLayout = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_select_change, null);
            ImageView ivChangeLogo = (ImageView) changeCardLayout.findViewById(R.id.iv_changeLogo);
            // mutate() gives this view its own drawable state before the alpha is set to 100 of
            // 255. Without it, the change could reach other views sharing the same drawable.
            ivChangeLogo.getBackground().mutate().setAlpha(100);
            payTypeContainer.addView(changeCardLayout, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
        }
    }
}
