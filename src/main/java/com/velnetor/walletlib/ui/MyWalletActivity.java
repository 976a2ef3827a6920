/*
 * Wallet home screen, opened through start, which stores the user and token in BaseActivity's
 * statics before launching so every later wallet screen picks them up in onCreate. initData opens
 * a loading dialog and calls refresh. Its answer fills the balance views, keeps the model in
 * accountBalance and writes the password, freeze and red-envelope flags to SPManager. onClick
 * sends each entry to its screen; the withdraw entry does nothing until accountBalance has loaded
 * and then picks one of three withdraw screens.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.velnetor.walletlib.http.model.AccountBalance;

/**
 * 钱包主页: the balance and frozen amount, and the entries to the wallet's screens.
 */
public class MyWalletActivity extends BaseActivity {

    private TextView balanceText;
    private TextView freezeText;
    private View freezeLayout;
    private String userName;
    private String userIcon;
    /** The last answer of the wallet index; null until it loads. */
    private AccountBalance accountBalance;

    public static void start(Activity activity, String userId, String thirdToken, String userName, String userIcon) {
        // These must be set before startActivity, because BaseActivity.onCreate copies them into
        // userId and thirdToken.
        sUserId = userId;
        sThirdToken = thirdToken;
        Intent intent = new Intent(activity, MyWalletActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("userIcon", userIcon);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_my_wallet;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        balanceText = (TextView) findViewById(R.id.tv_change);
        freezeText = (TextView) findViewById(R.id.tv_freeze);
        freezeLayout = findViewById(R.id.ll_my_freeze);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        findViewById(R.id.ll_recharge).setOnClickListener(this);
        findViewById(R.id.ll_getDeposit).setOnClickListener(this);
        findViewById(R.id.rl_tradeDetail).setOnClickListener(this);
        findViewById(R.id.rl_accountInfo).setOnClickListener(this);
        findViewById(R.id.rl_secureSetting).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_my_wallet_title));
        if (bundle != null) {
            userName = bundle.getString("userName");
            userIcon = bundle.getString("userIcon");
        }
        // Only this first load opens the dialog; refresh closes it in both onSuccess and onFail.
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);
        refresh();
    }

    /**
     * Reloads the balance; the recharge and withdraw screens call it after a payment.
     */
    public void refresh() {
        HttpManager.openWallet(context, userId, thirdToken, userName, userIcon, new OkHttpModelCallBack<AccountBalance>() {
            @Override
            public void onSuccess(AccountBalance model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // A null model is treated like a network failure. A model that is not isSuccess
                // shows the server's respmsg instead and leaves the shown balance and
                // accountBalance as they were.
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                } else if (model.isSuccess()) {
                    accountBalance = model;
                    balanceText.setText(StringUtil.formatMoney(model.balance));
                    freezeText.setText(StringUtil.formatMoney(model.freezeBlance));
                    // The frozen row is shown only when the server reports a frozen amount.
                    freezeLayout.setVisibility(model.freezeExist ? View.VISIBLE : View.GONE);
                    // The other screens read these flags.
                    SPManager.getInstance().putInt(context, "isHasPwd", model.isHasPwd);
                    SPManager.getInstance().putBoolean(context, "freezeExist", model.freezeExist);
                    SPManager.getInstance().putInt(context, "isSupportRp", model.isSupportRedEnvelope);
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_recharge) {
            RechargeActivity.start(this);
        } else if (id == R.id.ll_getDeposit) {
            // accountBalance is null until the first successful refresh, so taps on withdraw
            // before then are ignored; each withdraw screen is given its serviceChargeRedeem.
            if (accountBalance == null) {
                return;
            }
            // The fumin channel when the partner shows it, else quick or normal withdrawal.
            if (JrmfClient.getShowFumin()) {
                GetDepositActivity_fumin.start(this, accountBalance.serviceChargeRedeem);
            } else if (accountBalance.isSupportQuickRedeem == 1) {
                GetDepositActivity_Quick.start(this, accountBalance.serviceChargeRedeem);
            } else {
                GetDepositActivity.launch(this, accountBalance.serviceChargeRedeem);
            }
        } else if (id == R.id.rl_tradeDetail) {
            TradeHistoryActivity.start(this);
        } else if (id == R.id.rl_accountInfo) {
            AccountInfoActivity.start(this);
        } else if (id == R.id.rl_secureSetting) {
            SecureSettingActivity.open(this);
        }
    }
}
