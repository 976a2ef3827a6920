/*
 * Transfer form, opened through start() with the target and both users' details as extras.
 * initData asks the server for the recipient and shows their name. The transfer button checks the
 * amount, calls confirmTransferInfo, and on success opens a balance-payment dialog. Entering the
 * full password there calls payTransfer. A successful payment returns order number, amount,
 * description and status to the caller as RESULT_OK, then the page finishes.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.ConfirmTransferModel;
import com.velnetor.rplib.http.model.PayModel;
import com.velnetor.rplib.http.model.TransferInfoModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.passwordview.GridPasswordView;

/**
 * 转账：填金额和说明，用零钱和支付密码付款，结果返回调用方
 */
public class TransAccountActivity extends TransBaseActivity {
    private EditText moneyInput;
    private EditText descInput;
    private String targetId;
    /**
     * Set by showPay; the payment callback dismisses the dialog through this field.
     */
    private Dialog payDialog;

    /**
     * The caller receives the result in onActivityResult under requestCode, with the extras set
     * before finish() in showPay.
     */
    public static void start(Activity activity, String targetId, String userId, String thirdToken, String userName, String userIcon,
                             String recUserName, String recUserIcon, int requestCode) {
        Intent intent = new Intent(activity, TransAccountActivity.class);
        intent.putExtra("TargetId", targetId);
        intent.putExtra("userId", userId);
        intent.putExtra("thirdToken", thirdToken);
        intent.putExtra("userName", userName);
        intent.putExtra("userIcon", userIcon);
        intent.putExtra("recUserName", recUserName);
        intent.putExtra("recUserIcon", recUserIcon);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_trans_account;
    }

    @Override
    public void initView() {
        moneyInput = (EditText) findViewById(R.id.et_trans_money);
        descInput = (EditText) findViewById(R.id.cet_trans_des);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        findViewById(R.id.btn_trans_account).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        targetId = bundle.getString("TargetId");
        // Only the recipient's display name is used; a failed request or an unsuccessful reply
        // leaves the tip with its layout text.
        HttpManager.fetchTransferInfo(context, userid, username, usericon, thirdToken, targetId, bundle.getString("recUserName"),
                bundle.getString("recUserIcon"), new OkHttpModelCallBack<TransferInfoModel>() {
                    @Override
                    public void onSuccess(TransferInfoModel model) {
                        if (model.isSuccess()) {
                            ((TextView) findViewById(R.id.tv_trans_tip)).setText(getString(R.string.jrmf_trans_to) + model.recCustName);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                });
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_trans_account) {
            final String amount = moneyInput.getText().toString().trim();
            // Rejects anything StringUtil.formatMoneyDouble turns into less than 0.01; the raw
            // trimmed text, not the parsed value, is what gets sent.
            if (StringUtil.formatMoneyDouble(amount) < 0.01) {
                ToastUtil.showToast(context, "请输入正确金额");
                return;
            }
            // The activity itself is passed as the listener that the loading dialog notifies when
            // the user cancels it.
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
            HttpManager.confirmTransferInfo(context, userid, thirdToken, targetId, amount, descInput.getText().toString().trim(),
                    new OkHttpModelCallBack<ConfirmTransferModel>() {
                        @Override
                        public void onSuccess(ConfirmTransferModel model) {
                            DialogDisplay.getInstance().dialogCloseLoading(context);
                            if (model.isSuccess()) {
                                // The order number and balance from this reply feed the payment
                                // dialog.
                                showPay(model, amount);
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

    /** 零钱支付：输入6位支付密码即提交 */
    private void showPay(final ConfirmTransferModel model, final String amount) {
        // A fresh dialog for each confirmed order, so the amount and balance text always match the
        // current model.
        payDialog = new Dialog(this, R.style.jrmf_rp_commondialog);
        payDialog.setContentView(R.layout.jrmf_rp_activity_trans_pay);
        ((TextView) payDialog.findViewById(R.id.tv_amount)).setText("¥" + StringUtil.formatMoney(StringUtil.formatMoneyDouble(amount))
                + "（零钱余额 ¥" + model.balance + "）");
        payDialog.findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });
        final GridPasswordView passwordView = (GridPasswordView) payDialog.findViewById(R.id.gpv_pswd);
        // Only completion matters; partial input triggers nothing.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // Submits the order with pay type 0 and the entered password as soon as all digits
                // are in.
                HttpManager.payTransfer(context, userid, thirdToken, 0, model.transferOrderNo, null, psw, null, new OkHttpModelCallBack<PayModel>() {
                    @Override
                    public void onSuccess(PayModel result) {
                        // Cleared after every reply, success or not, so a rejected password can be
                        // typed again.
                        passwordView.clearPassword();
                        if (result.isSuccess()) {
                            payDialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("transferOrder", model.transferOrderNo);
                            intent.putExtra("transferAmount", amount);
                            intent.putExtra("transferDesc", descInput.getText().toString().trim());
                            // Status is always 0 here because this branch is reached only on a
                            // successful payment.
                            intent.putExtra("transferStatus", "0");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("ER035".equals(result.respstat)) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_trans_not_pay));
                        } else {
                            ToastUtil.showToast(context, result.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // A network failure leaves the dialog and the typed password in place.
                        ToastUtil.showToast(context, msg);
                    }
                });
            }
        });
        payDialog.show();
    }
}
