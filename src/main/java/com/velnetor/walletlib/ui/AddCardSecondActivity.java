/*
 * start carries the card check's answer in intent extras, and initData shows the bank and card
 * number and, for a verified user, fills in and locks name and ID. The send-code link validates
 * name, ID and phone, asks the server for an SMS, keeps the returned mobileToken and counts the
 * link down for 60 seconds. The next button sends that token with the typed code; when it is
 * accepted, cardAdded refreshes whichever card screens are open and then leads either to setting a
 * pay password or out of both add-card steps. context, userId, thirdToken and titleBar come from
 * BaseActivity.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BindCardSendCodeModel;
import com.velnetor.walletlib.http.model.CardVerifyModel;

/**
 * 添加银行卡 step 2: the owner's name and ID number (fixed when already verified), the card's phone
 * and an SMS code. Then the pay password is set when the user has none (mode 5).
 */
public class AddCardSecondActivity extends BaseActivity {

    private ClearEditText nameEdit;
    private ClearEditText idCardEdit;
    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private TextView sendCodeView;
    /**
     * Card number and bank number from the extras, sent with the SMS request.
     */
    private String bankCardNo;
    private String bankNo;
    /**
     * Null until an SMS request succeeds; each success replaces it, so verification uses the token
     * of the latest code.
     */
    private String mobileToken;

    /**
     * Puts the check answer into extras; initData reads some of them back under the same keys.
     */
    public static void start(Activity activity, String realName, String bankName, String identityNo, String bankCardNo, int isAuthentication, String bankNo, String note) {
        Intent intent = new Intent(activity, AddCardSecondActivity.class);
        intent.putExtra("realName", realName);
        intent.putExtra("bankName", bankName);
        intent.putExtra("identityNo", identityNo);
        intent.putExtra("bankCardNo", bankCardNo);
        intent.putExtra("isAuthentication", isAuthentication);
        intent.putExtra("bankNo", bankNo);
        intent.putExtra("note", note);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_add_card_second;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        nameEdit = (ClearEditText) findViewById(R.id.cet_bind_name);
        idCardEdit = (ClearEditText) findViewById(R.id.cet_bind_idCardNum);
        phoneEdit = (ClearEditText) findViewById(R.id.cet_bind_phone);
        codeEdit = (ClearEditText) findViewById(R.id.cet_bind_code);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
    }

    @Override
    public void initListener() {
        // The back icon, send link, next button and protocol link all go to onClick.
        titleBar.getIvBack().setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The title is fixed here rather than taken from the extras.
        titleBar.setTitle("添加银行卡");
        bankCardNo = bundle.getString("bankCardNo");
        bankNo = bundle.getString("bankNo");
        ((TextView) findViewById(R.id.tv_bankCardName)).setText(bundle.getString("bankName"));
        ((TextView) findViewById(R.id.tv_bankCardNum)).setText(bankCardNo);
        // 1 means the identity is already verified, so the fields are filled and disabled and the
        // user cannot change them; any other value leaves them empty and editable.
        if (bundle.getInt("isAuthentication") == 1) {
            nameEdit.setText(bundle.getString("realName"));
            idCardEdit.setText(bundle.getString("identityNo"));
            nameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_protocol) {
            WebViewActivity.start(this, 256);
        } else if (id == R.id.tv_send_code) {
            sendCode();
        } else if (id == R.id.btn_next) {
            String code = codeEdit.getText().toString().trim();
            // Both checks fail with the same toast; for example, a code typed before any SMS was
            // sent has no token to pair with.
            if (StringUtil.isEmpty(mobileToken) || StringUtil.isEmpty(code)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_input_code_error));
                return;
            }
            // Both callbacks close the loading dialog before reporting the result.
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
            HttpManager.verifyBindCardCode(context, userId, thirdToken, mobileToken, code, new OkHttpModelCallBack<CardVerifyModel>() {
                @Override
                public void onSuccess(CardVerifyModel model) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    // A null answer is reported as a network error rather than with a server
                    // message.
                    if (model == null) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    } else if (model.isSuccess()) {
                        cardAdded();
                    } else {
                        ToastUtil.showToast(context, model.respmsg);
                    }
                }

                @Override
                public void onFail(String msg) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    // Failures pass the callback's message straight to a toast.
                    ToastUtil.showToast(context, msg);
                }
            });
        }
    }

    private void sendCode() {
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Checks run in the order name, ID card, phone; the first failure shows its toast and no
        // request is sent.
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
        } else if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
        } else if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_phone_num_error));
        } else {
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
            HttpManager.sendBindCardCode(context, userId, thirdToken, name, idCard, bankCardNo, bankNo, phone, new OkHttpModelCallBack<BindCardSendCodeModel>() {
                @Override
                public void onSuccess(BindCardSendCodeModel model) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    if (model == null) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    } else if (model.isSuccess()) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_send_code_suc));
                        // Counts 60 000 ms in 1000 ms steps on the send link, started only after
                        // the server accepted the request.
                        new CountUtil(60 * 1000, 1000, sendCodeView, 0).start();
                        // The token is stored only on success, so a failed request keeps any
                        // earlier one.
                        mobileToken = model.mobileToken;
                    } else {
                        ToastUtil.showToast(context, model.respmsg);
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

    /** The card is bound: the screens that list cards reload, then the password is set if none is. */
    private void cardAdded() {
        ToastUtil.showToast(context, getString(R.string.jrmf_w_add_card_suc));
        // Each screen is refreshed only when findActivity returns it; a null result skips it.
        CusActivityManager manager = CusActivityManager.getInstance();
        RechargeActivity recharge = manager.findActivity(RechargeActivity.class);
        if (recharge != null) {
            recharge.refreshCards();
        }
        GetDepositActivity deposit = manager.findActivity(GetDepositActivity.class);
        if (deposit != null) {
            deposit.reloadBankCards();
        }
        GetDepositActivity_Quick quick = manager.findActivity(GetDepositActivity_Quick.class);
        if (quick != null) {
            quick.reload();
        }
        GetDepositActivity_fumin fumin = manager.findActivity(GetDepositActivity_fumin.class);
        if (fumin != null) {
            fumin.loadBankCards();
        }
        MyWalletActivity wallet = manager.findActivity(MyWalletActivity.class);
        if (wallet != null) {
            wallet.refresh();
        }
        // Only a stored isHasPwd of 0 opens SetPayPwdActivity in mode 5, leaving this screen and
        // step 1 open; a missing value reads as -1 and, like any other value, closes step 1 and
        // this screen.
        if (SPManager.getInstance().getInt(context, "isHasPwd", -1) == 0) {
            SetPayPwdActivity.start(this, 5);
        } else {
            manager.finishActivity(AddCardFirstActivity.class);
            finish();
        }
    }
}
