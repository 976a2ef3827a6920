/*
 * Collects a bank card number, checks it locally, then asks the server to validate it and routes
 * to one of two follow-up screens. start passes the cardholder name in the "realname" extra, which
 * initView reads to fill the tip line. On a valid number, submitCardNo sends it with the user id
 * and token. The server's answer decides whether the next screen asks for name and ID or reuses
 * the identity already on record. Both follow-ups are started for a result, and a RESULT_OK from
 * either one closes this screen too, so a finished binding returns past the whole flow.
 */
package com.velnetor.rplib.ui;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BankCardInfoModel;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.floattextview.FloatingLabelTextView;

/**
 * 绑定银行卡第一步
 */
public class AddCardActivity extends BaseActivity {
    private TextView tipsView, supportBanksView;
    private Button nextButton;
    private FloatingLabelTextView cardNoInput;

    /**
     * The extra key must match the one read back in initView; a null or empty name hides the tip
     * instead of showing it.
     */
    public static void start(Context context, String realName) {
        Intent intent = new Intent(context, AddCardActivity.class);
        intent.putExtra("realname", realName);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_add_card;
    }

    @Override
    public void initView() {
        tipsView = (TextView) findViewById(R.id.tv_tips);
        cardNoInput = (FloatingLabelTextView) findViewById(R.id.ftv_cardno);
        supportBanksView = (TextView) findViewById(R.id.tv_support_banks);
        nextButton = (Button) findViewById(R.id.btn_next_step1);

        LinearLayout fuminLayout = (LinearLayout) findViewById(R.id.ll_fumin);
        // The row's visibility follows the global JrmfClient flag; the same flag drives the
        // matching protocol link on both follow-up screens.
        fuminLayout.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);

        String realName = getIntent().getStringExtra("realname");
        if (StringUtil.isNotEmptyAndNull(realName)) {
            tipsView.setText("请用XXX名下银行储蓄卡".replace("XXX", realName));
        } else {
            tipsView.setVisibility(View.GONE);
        }
        // Input is limited to digits, and the keyboard is raised at once so the user can type
        // without tapping the field first.
        cardNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        KeyboardUtil.popInputMethod(cardNoInput.getEditText());
    }

    @Override
    public void initListener() {
        supportBanksView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        actionBarView.getIvBack().setOnClickListener(this);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.tv_support_banks) {
            startActivity(new Intent(AddCardActivity.this, BankCardListActivity.class));
        } else if (id == R.id.btn_next_step1) {
            String cardNo = cardNoInput.getText().toString();
            // An empty input and a number rejected by StringUtil.checkBankCard get separate
            // messages; only a number passing both checks reaches the server.
            if (StringUtil.isEmpty(cardNo)) {
                ToastUtil.showToast(this, getString(R.string.card_num_empty));
            } else if (!StringUtil.checkBankCard(cardNo)) {
                ToastUtil.showToast(this, getString(R.string.card_num_error));
            } else {
                submitCardNo();
            }
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    private void submitCardNo() {
        String cardNo = cardNoInput.getText().toString();
        if (cardNo == null || cardNo.isEmpty() || cardNo.length() == 0) {
            ToastUtil.showToast(this, "请输入正确银行卡号");
            return;
        }
        // The loading dialog opened here is closed in both callbacks, so success, refusal and
        // network failure all dismiss it.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        HttpManager.validateBankCard(context, userid, thirdToken, cardNo, new OkHttpModelCallBack<BankCardInfoModel>() {
            @Override
            public void onSuccess(BankCardInfoModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result.isSuccess()) {
                    // Any other value, including null, falls to the branch that goes straight to
                    // the phone and code step.
                    if (result.isAuthentication != null && result.isAuthentication.equals("0")) {// 需填写姓名和身份证号
                        // The whole server result travels as the serializable "resultObj" extra,
                        // which the next screens read back; request code 261 marks the
                        // identity-entry screen and 260 the confirmation screen.
                        startActivityForResult(new Intent(AddCardActivity.this, AddCardFirsstActivity.class).putExtra("resultObj", result), 261);
                    } else {// 使用已有的实名信息
                        startActivityForResult(new Intent(AddCardActivity.this, AddCardSecondActivity.class).putExtra("resultObj", result), 260);
                    }
                } else {
                    ToastUtil.showToast(AddCardActivity.this, result.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both follow-up screens call setResult(RESULT_OK) only after a successful bind, so a
        // cancelled or failed step leaves this screen open for another card number.
        if (resultCode == RESULT_OK && (requestCode == 260 || requestCode == 261)) {
            finish();
        }
    }
}
