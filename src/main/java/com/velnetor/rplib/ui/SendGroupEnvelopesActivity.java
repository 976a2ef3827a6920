/*
 * Group red-envelope form. When envelopeType is 1, the amount field holds a total that is split
 * across the count; when it is 0, it holds the amount of each envelope, multiplied by the count.
 * Any edit of amount or count, and every type toggle, runs checkInput, which validates, shows any
 * error, updates the shown total and enables submit only for valid input. Submitting runs
 * checkInput again for the total and sends it with count, blessing and type through
 * HttpManager.sendGroupEnvelope. On success it stores the entries with SPManager and opens
 * PayTypeActivity; onEnvelopePaid later hands the envelope id and type to returnEnvelopeResult.
 */
package com.velnetor.rplib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.RedEnvelopeInfo;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.BaseTextWatcher;

import java.math.BigDecimal;

/**
 * 发群红包界面：拼手气红包(1)填总金额，普通红包(0)填单个金额
 */
public class SendGroupEnvelopesActivity extends SendRpBaseActivity {
    private TextView popMessage;
    private TextView typeView;
    private TextView amountIconView;
    private TextView amountText;
    private Button putInButton;
    private EditText numEdit;
    private String targetId;
    /**
     * 1 treats the amount as a total to split and 0 as the amount of each envelope; only the tap
     * on typeView changes it.
     */
    private int envelopeType = 1;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_send_group_peak;
    }

    @Override
    public void initView() {
        popMessage = (TextView) findViewById(R.id.pop_message);
        firstEditText = (EditText) findViewById(R.id.et_peak_amount);
        numEdit = (EditText) findViewById(R.id.et_peak_num);
        secondEditText = (EditText) findViewById(R.id.et_peak_message);
        typeView = (TextView) findViewById(R.id.tv_peak_type);
        amountIconView = (TextView) findViewById(R.id.tv_peak_amount_icon);
        amountText = (TextView) findViewById(R.id.tv_amount);
        putInButton = (Button) findViewById(R.id.btn_putin);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        typeView.setOnClickListener(this);
        putInButton.setOnClickListener(this);
        // One watcher serves both fields, so a change in either one re-validates against the
        // other's current text.
        BaseTextWatcher watcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkInput();
            }
        };
        firstEditText.addTextChangedListener(watcher);
        numEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void initData(Bundle bundle) {
        // getInt gives 0 when group_num is absent, so the label then shows zero members.
        targetId = bundle.getString("TargetId");
        ((TextView) findViewById(R.id.tv_group_member_num)).setText("本群共" + bundle.getInt("group_num") + "人");
        showType();
        // Submit stays disabled until checkInput finds a valid, positive total.
        setClickable(putInButton, false);
        saveUserId();
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            KeyboardUtil.hideKeyboard(this);
            finish();
        } else if (id == R.id.tv_peak_type) {
            // The amount keeps its text but changes meaning, so the label and the validation are
            // rerun.
            envelopeType = envelopeType == 1 ? 0 : 1;
            showType();
            checkInput();
        } else if (id == R.id.btn_putin && !NoDoubleClickUtils.isDoubleClick()) {
            submitEnvelope();
        }
    }

    private void showType() {
        typeView.setText(envelopeType == 1 ? getString(R.string.luck_rp) : getString(R.string.normal_rp));
        amountIconView.setText(envelopeType == 1 ? "总金额" : "单个金额");
    }

    /** 校验金额和个数，返回总金额，不合法时为null */
    private BigDecimal checkInput() {
        String amount = firstEditText.getText().toString().trim();
        String num = numEdit.getText().toString().trim();
        BigDecimal total = null;
        String error = null;
        if (amount.startsWith(".")) {
            error = "请输入正确金额";
        } else if (StringUtil.isNotEmpty(amount) && StringUtil.isNotEmpty(num)) {
            int number = Integer.parseInt(num);
            BigDecimal money = new BigDecimal(amount);
            // Amount per envelope: for type 1 the total is divided and cut to 2 decimals, e.g.
            // 1.00 over 3 gives 0.33, while 0.02 over 3 gives 0.00 and fails the 0.01 floor; the
            // number > 0 test keeps the division from running on zero.
            BigDecimal single = envelopeType == 1 && number > 0 ? money.divide(new BigDecimal(number), 2, BigDecimal.ROUND_DOWN) : money;
            // For type 0 the total is amount times count, e.g. 0.5 and 4 give 2.0, displayed as
            // 2.00.
            total = envelopeType == 1 ? money : money.multiply(new BigDecimal(number));
            if (number <= 0) {
                error = "请输入红包个数";
            } else if (single.floatValue() < 0.01f) {
                error = "单个红包金额不可低于0.01元";
            } else if (single.floatValue() > maxLimitMoney) {
                error = "单个红包金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元";
            }
        }
        // With an empty amount or count there is neither error nor total: the message is hidden,
        // the total reads 0.00 and submit is disabled.
        popMessage.setText(error);
        popMessage.setVisibility(error == null ? View.INVISIBLE : View.VISIBLE);
        amountText.setText(total == null ? "0.00" : total.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        boolean ok = error == null && total != null && total.signum() > 0;
        setClickable(putInButton, ok);
        // Returns null exactly when the button is disabled, so callers can use the result as the
        // submit gate.
        return ok ? total : null;
    }

    private void submitEnvelope() {
        // Validates the fields' current text again rather than relying on the button state, and
        // sends the returned total.
        final BigDecimal total = checkInput();
        if (total == null) return;
        KeyboardUtil.hideKeyboard(this);
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        String message = secondEditText.getText().toString().trim();
        if (StringUtil.isEmpty(message)) {
            message = getString(R.string._bribery_message);
        }
        // Copied into finals so the callback stores exactly what was sent, even if the fields
        // change while the request runs.
        final String summary = message;
        final String number = numEdit.getText().toString().trim();
        final String amount = firstEditText.getText().toString().trim();
        // For type 0 the server gets the multiplied total, while the intent below carries the raw
        // amount field text.
        HttpManager.sendGroupEnvelope(context, userid, thirdToken, number, total.toString(), summary, envelopeType,
                null, targetId, new OkHttpModelCallBack<RedEnvelopeInfo>() {
                    @Override
                    public void onSuccess(RedEnvelopeInfo model) {
                        // The loading dialog closes before the isFinishing check, so it is not
                        // left open while the page is going away.
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (isFinishing()) return;
                        if (model.isSuccess()) {
                            SPManager.getInstance().putString(context, "envelopeMessage", summary);
                            SPManager.getInstance().putString(context, "envelopeAmount", total.toString());
                            SPManager.getInstance().putString(context, "envelopeNumber", number);
                            Intent intent = new Intent(context, PayTypeActivity.class);
                            intent.putExtra("temp", model);
                            intent.putExtra("envelopestype", envelopeType);
                            intent.putExtra("amount", amount);
                            intent.putExtra("number", number);
                            intent.putExtra("isVailPwd", "1".equals(model.isVailPwd));
                            startActivity(intent);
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

    /**
     * 支付完成，返回红包结果
     */
    public void onEnvelopePaid(String envelopeId) {
        returnEnvelopeResult(envelopeId, envelopeType);
    }
}
