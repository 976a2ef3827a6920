/*
 * Screen for recovering the trade password, driven by the hasBankCard extra that start puts in and
 * initData reads back. All taps go through onClick. Sending a code and the next step both run
 * checkIdentity first, and the card path also needs the mobileToken from an earlier send before it
 * can verify. Requests go through HttpManager with the user and token copied at the wallet's
 * launch, and their answers go to separate callback classes.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;

/**
 * 找回支付密码: with a bound card the user proves it by name, ID number and an SMS code to the
 * card's phone; without one, by name and ID number alone. Then a new password is set (mode 6).
 */
public class GetPwdActivity extends BaseActivity {

    private ClearEditText nameEdit;
    private ClearEditText idCardEdit;
    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private Button nextButton;
    TextView sendCodeView;
    /** Returned when the code is sent; the verify step sends it back. */
    String mobileToken;
    private boolean hasBankCard;

    /**
     * Only the flag travels in the intent; the user and token reach the new screen through
     * BaseActivity's statics.
     */
    public static void start(Activity activity, boolean hasBankCard) {
        Intent intent = new Intent(activity, GetPwdActivity.class);
        intent.putExtra("hasBankCard", hasBankCard);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_get_pwd;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        nameEdit = (ClearEditText) findViewById(R.id.cet_name);
        idCardEdit = (ClearEditText) findViewById(R.id.cet_idCardNum);
        phoneEdit = (ClearEditText) findViewById(R.id.cet_phone);
        codeEdit = (ClearEditText) findViewById(R.id.cet_code);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        nextButton = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_get_pwd_title));
        // A missing bundle counts as no bound card, so the phone and code section stays hidden and
        // the name-and-ID path is used.
        hasBankCard = bundle != null && bundle.getBoolean("hasBankCard");
        findViewById(R.id.ll_conent).setVisibility(hasBankCard ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_send_code) {
            // Name and ID are checked before the phone, so a user with several errors sees one
            // toast at a time: first name, then ID, then phone.
            if (checkIdentity()) {
                String phone = phoneEdit.getText().toString().trim();
                if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_phone_num_error));
                    return;
                }
                // The dialog gets this activity as its listener, so closing it runs
                // onCancelLoading, which cancels this screen's requests.
                DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
                HttpManager.sendFindTradePasswordCode(context, userId, thirdToken, nameEdit.getText().toString().trim(),
                        idCardEdit.getText().toString().trim(), phone, new GetPwdSendCodeCallBack(this));
            }
        } else if (id == R.id.btn_next) {
            if (!checkIdentity()) {
                return;
            }
            // Without a card no code is sent, so the name and ID number alone go to the server.
            if (!hasBankCard) {
                HttpManager.findTradePasswordByInfo(context, userId, thirdToken, nameEdit.getText().toString().trim(),
                        idCardEdit.getText().toString().trim(), new GetPwdQuietVerifyCallBack(this));
                return;
            }
            String code = codeEdit.getText().toString().trim();
            // An empty mobileToken means no code has been sent yet; the same toast covers that
            // case and an empty code.
            if (StringUtil.isEmpty(mobileToken) || StringUtil.isEmpty(code)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_input_code_error));
                return;
            }
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
            HttpManager.verifyFindTradePasswordCode(context, userId, thirdToken, mobileToken, code, new GetPwdVerifyCallBack(this));
        }
    }

    /**
     * Returns false after showing the toast for the first field that fails: an empty trimmed name,
     * or an ID number that StringUtil.isIDCard rejects.
     */
    private boolean checkIdentity() {
        if (StringUtil.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
            return false;
        }
        if (!StringUtil.isIDCard(idCardEdit.getText().toString().trim())) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
            return false;
        }
        return true;
    }
}
