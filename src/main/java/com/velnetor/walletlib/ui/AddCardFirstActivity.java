/*
 * Lets a user type a bank card number and checks it in two stages before moving on to card
 * binding. A local format check with StringUtil.checkBankCard runs first. Only if that passes is
 * the number sent to HttpManager.verifyBankInfo, behind a loading dialog. On a successful response
 * the returned card and identity fields go to AddCardSecondActivity. The support link opens the
 * list of supported banks.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BankCardCheckModel;

/**
 * 绑银行卡主界面
 */
public class AddCardFirstActivity extends BaseActivity {
    private Button nextButton;
    private ClearEditText cardNumInput;
    private TextView supportText;

    public static void start(Activity context) {
        Intent intent = new Intent(context, AddCardFirstActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_add_card_first;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        cardNumInput = (ClearEditText) findViewById(R.id.cet_bankCardNum);
        nextButton = (Button) findViewById(R.id.btn_next);
        supportText = (TextView) findViewById(R.id.tv_support);
        // Shown only when JrmfClient.getShowFumin() returns true.
        LinearLayout ll_fumin = (LinearLayout) findViewById(R.id.ll_fumin);
        if (JrmfClient.getShowFumin()) {
            ll_fumin.setVisibility(View.VISIBLE);
        } else {
            ll_fumin.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        supportText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("添加银行卡");
        // Brings up the soft keyboard on the card field once the screen opens.
        KeyboardUtil.popInputMethod(cardNumInput);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();

        } else if (id == R.id.btn_next) {
            submitCardNumber();

        } else if (id == R.id.tv_support) {
            SupportBankCardActivity.start(this);
        }
    }

    /**
     * 提交银行卡号
     */
    private void submitCardNumber() {
        // Trimmed so that leading or trailing spaces do not fail the local format check.
        String cardNum = cardNumInput.getText().toString().trim();
        // Invalid input only raises a toast and sends no request.
        if (!StringUtil.checkBankCard(cardNum)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_card_num_error));

        } else {
            // The empty message shows the loading dialog without text. It is closed in both
            // callbacks before any toast.
            DialogDisplay.getInstance().dialogLoading(context, "", this);
            HttpManager.verifyBankInfo(context, userId, thirdToken, cardNum, new OkHttpModelCallBack<BankCardCheckModel>() {
                @Override
                public void onSuccess(BankCardCheckModel bankCardInfo) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    // A null model means no usable response and is reported as a network error.
                    if (bankCardInfo == null) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    } else if (bankCardInfo.isSuccess()) {
                        // Passes seven fields in the order AddCardSecondActivity.start takes them.
                        // This screen is not finished, so back returns to it.
                        AddCardSecondActivity.start(AddCardFirstActivity.this, bankCardInfo.realName,
                                bankCardInfo.bankName, bankCardInfo.identityNo, bankCardInfo.bankCardNo,
                                bankCardInfo.isAuthentication, bankCardInfo.bankNo, bankCardInfo.note);
                    } else {
                        // Shows the server's respmsg when verification is rejected.
                        ToastUtil.showToast(context, bankCardInfo.respmsg);
                    }
                }

                @Override
                public void onFail(String msg) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    ToastUtil.showToast(context, msg);
                }
            });
        }
    }
}
