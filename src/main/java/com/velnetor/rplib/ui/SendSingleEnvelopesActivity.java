/*
 * Screen where the user enters the amount for one red packet and an optional message, then starts
 * payment for it. Every edit to the amount field passes through MoneyInputFilter, and the text
 * watcher then calls checkAmount. checkAmount shows or hides the error banner, recolours the
 * amount box, enables or disables the submit button and copies the value, rounded to two decimals,
 * into amountText. On start, a config request may raise maxLimitMoney, replace the default
 * greeting used as the message hint, and store the partner name. A successful send saves the
 * message, amount and count in SPManager and opens PayTypeActivity; finishWithResult later reads
 * those saved values back into the result intent.
 */
package com.velnetor.rplib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.EnvelopeConfigModel;
import com.velnetor.rplib.http.model.RedEnvelopeInfo;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;

import java.math.BigDecimal;

/**
 * 发单个红包界面
 */
public class SendSingleEnvelopesActivity extends SendRpBaseActivity {
    private TextView popMessage;
    private LinearLayout amountLayout;
    private TextView amountText;
    private Button putInButton;
    EditText amountEdit;
    /**
     * Sent with the envelope request. requestConfig sets it only when no partner_name is stored
     * yet and the config supplies a non-empty envelopeName.
     */
    String partnerName;
    /**
     * Read from the "TargetId" entry of the starting bundle and passed unchanged to
     * sendSingleEnvelope.
     */
    private String targetId;
    /**
     * Default greeting. requestConfig may overwrite it, and it becomes the message field's hint,
     * which submitEnvelope sends when the user types no message.
     */
    String summary = "恭喜发财，大吉大利！";


    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_send_single_peak;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        popMessage = (TextView) findViewById(R.id.pop_message);
        popMessage.setVisibility(View.INVISIBLE);
        amountLayout = (LinearLayout) findViewById(R.id.ll_amount_layout);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        firstEditText = (EditText) findViewById(R.id.et_message);
        amountText = (TextView) findViewById(R.id.tv_amount);
        putInButton = (Button) findViewById(R.id.btn_putin);
        actionBarView.setRightIcon(getResources().getDrawable(R.drawable.jrmf_question));
        KeyboardUtil.popInputMethod(amountEdit);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        actionBarView.getIvRight().setOnClickListener(this);
        putInButton.setOnClickListener(this);
        /** 单个红包金额监听 */
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change to the text, so the button state and the preview always
                // follow the current contents of the field.
                checkAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The filter decides what text reaches the field before onTextChanged sees it.
        amountEdit.setFilters(new InputFilter[]{new MoneyInputFilter()});
    }

    @Override
    protected void initData(Bundle bundle) {
        // targetId comes with the intent extras (JrmfRpClient.enterSendRpPage).
        if (bundle != null) {
            targetId = bundle.getString("TargetId");
        }
        requestConfig();
        // mutate() gives the banner its own drawable state, so the alpha of 80 out of 255 does not
        // carry over to other views sharing the same background resource.
        popMessage.getBackground().mutate().setAlpha(80);
        amountText.setText("0.00");
        // The button stays disabled until checkAmount accepts a value from 0.01 up to
        // maxLimitMoney.
        setClickable(putInButton, false);
        saveUserId();
    }

    /**
     * 请求设置信息
     */
    private void requestConfig() {
        HttpManager.getEnvelopeConfig(context, userid, thirdToken, username, usericon, new OkHttpModelCallBack<EnvelopeConfigModel>() {

            @Override
            public void onSuccess(EnvelopeConfigModel model) {
                if (model != null && model.isSuccess()) {
                    // A zero or negative limit from the server is ignored, and the limit already
                    // held stays in force.
                    if (model.singleMaxLimitMoney > 0) {
                        maxLimitMoney = model.singleMaxLimitMoney;
                    }
                    summary = model.summary;
                    firstEditText.setHint(summary);
                    // The partner name is stored only once; if one already exists, neither
                    // SPManager nor partnerName changes here.
                    if (StringUtil.isEmpty(SPManager.getInstance().getString(context, "partner_name", ""))
                            && StringUtil.isNotEmptyAndNull(model.envelopeName)) {
                        SPManager.getInstance().putString(context, "partner_name", model.envelopeName);
                        partnerName = model.envelopeName;
                    }
                }
            }

            // On failure the defaults stay in place: the built-in greeting as hint and the
            // existing limit.
            @Override
            public void onFail(String msg) {
            }
        });
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.btn_putin) {
            // Repeated taps inside the double-click window are ignored, so only one send request
            // starts.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                submitEnvelope();// 发出塞入红包请求
            }
        } else if (id == R.id.iv_back) {
            KeyboardUtil.hideKeyboard(this);
            finish();
        } else if (id == R.id.iv_right) {
            EnBrowserActivity.start(context, 11);

        }
    }

    /**
     * 判断是否应该显示错误信息
     */
    final void checkAmount() {
        String amount = amountEdit.getText().toString();
        // The checks run in order: empty text first, then text starting with ".", then the numeric
        // range.
        if (!StringUtil.isEmpty(amount)) {
            if (!amount.startsWith(".")) {
                // A string that starts with "." is sent to the error branch below, so only other
                // text reaches here; digits plus at most one dot are what the filter lets through,
                // and a trailing dot like "5." still parses.
                BigDecimal bigDecimal = new BigDecimal(amount);
                float amountValue = bigDecimal.floatValue();
                // Zero, such as "0" or "0.00", is treated as not yet entered: no error is shown,
                // but the button stays off.
                if (amountValue == 0) {
                    hideError();
                    setClickable(putInButton, false);
                    amountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                } else if (amountValue < 0.01f) {
                    // Pasted text such as "0.001" reaches this branch, because the filter blocks a
                    // third decimal only when the field already holds a dot; 0.001 is below 0.01,
                    // so the error shows.
                    showError("单个红包金额不可低于0.01元");
                    amountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    setClickable(putInButton, false);
                } else if (amountValue > maxLimitMoney) {
                    showError("单个红包金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                    amountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    setClickable(putInButton, false);
                } else {
                    hideError();
                    amountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    setClickable(putInButton, true);
                }
                // The preview is rounded half up to two places, so "12.5" shows "12.50" and "5."
                // shows "5.00".
                if (amountValue > 0) {
                    bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    amountText.setText(bigDecimal.toString());
                } else {
                    amountText.setText("0.00");
                }
            } else {
                // Text starting with "." is never parsed; the box gets the error stroke and the
                // button is disabled.
                showError("请输入正确金额");
                amountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                setClickable(putInButton, false);
            }
        } else {
            // An empty field returns every view to the state initData set.
            hideError();
            setClickable(putInButton, false);
            amountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
            amountText.setText("0.00");
        }
    }

    /**
     * 请求发单个红包
     */
    private void submitEnvelope() {
        // The keyboard closes and a loading dialog opens before the request; both callbacks close
        // the dialog.
        KeyboardUtil.hideKeyboard(this);
        /** 加载loading */
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        String message = firstEditText.getText().toString().trim();
        // A blank message falls back to the hint, which is either the config summary or the
        // default greeting.
        if (!StringUtil.isNotEmpty(message)) {
            message = firstEditText.getHint().toString().trim();
        }
        // The amount sent is the rounded text of amountText, not the raw field, so "5." goes out
        // as "5.00".
        HttpManager.sendSingleEnvelope(context, userid, thirdToken, amountText.getText().toString(), message, targetId,
                partnerName, new OkHttpModelCallBack<RedEnvelopeInfo>() {

                    @Override
                    public void onSuccess(RedEnvelopeInfo model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // Once the dialog is closed, nothing else runs if the screen is already
                        // finishing.
                        if (!SendSingleEnvelopesActivity.this.isFinishing()) {
                            if (model.isSuccess()) {
                                // The two calls differ only in the last argument, which is true
                                // when isVailPwd is "1". Both pass the raw message and amount
                                // fields, not the hint or the rounded preview.
                                if ("1".equals(model.isVailPwd)) {
                                    goToPayType(model, firstEditText.getText().toString().trim(),
                                            amountEdit.getText().toString().trim(), 2,
                                            "1", true);
                                } else {
                                    goToPayType(model,
                                            firstEditText.getText().toString().trim(),
                                            amountEdit.getText().toString().trim(),
                                            2, "1", false);
                                }
                            } else {
                                ToastUtil.showToast(context, model.respmsg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, msg);
                    }
                });
    }


    /***
     * 输入显示提示
     */
    private void showError(String message) {
        popMessage.setText(message);
        popMessage.setVisibility(View.VISIBLE);
    }

    /***
     * 隐藏提示
     */
    private void hideError() {
        popMessage.setText("");
        popMessage.setVisibility(View.INVISIBLE);
    }


    /***
     * 金额输入过滤
     */
    private class MoneyInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // A "." typed at the very start triggers a setText of "0" plus the dot plus the
            // current text (for example "0." in an empty field), with the cursor placed after the
            // dot.
            if (source.toString().equals(".") && dstart == 0 && dend == 0) {
                amountEdit.setText("0" + source + dest);
                amountEdit.setSelection(2);
            }

            final int maxIntegerLength = 8;

            // Any insertion at index 8 or later is dropped. Typing at the end therefore stops at
            // eight characters, with the dot and decimals counted; "1234567." accepts no further
            // digit.
            if (dstart >= maxIntegerLength) {
                return "";
            }

            // When the field already has a dot followed by two digits, an insertion after the dot
            // is dropped. For "1.23", typing at index 2 to 4 gives 4 − dstart < 3 and is rejected;
            // at index 1 it gives 3 and is kept.
            if (dest.toString().indexOf(".") != -1) {
                if (dest.length() - dest.toString().indexOf(".") > 2 && dest.length() - dstart < 3) {
                    return "";
                }
            }

            // Returning null keeps the source text as typed; the empty strings returned above
            // discard it.
            return null;
        }
    }

    /**
     * 传值给支付方式页面
     */
    public void goToPayType(RedEnvelopeInfo model, String message, String amount, int type, String number,
                            boolean isVailPwd) {
        // An empty message is replaced with the _bribery_message string before saving, because
        // submitEnvelope passes the raw field here.
        if (message == null || message.length() == 0) {
            message = getResources().getString(R.string._bribery_message);
        }
        // finishWithResult reads these three keys back, so they are written before the pay screen
        // opens.
        SPManager.getInstance().putString(context, "envelopeMessage", message);
        SPManager.getInstance().putString(context, "envelopeAmount", amount);
        SPManager.getInstance().putString(context, "envelopeNumber", number);
        Intent intent = new Intent(this, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        // The model travels as a Serializable under "temp", alongside the type, amount, count and
        // password-flag extras.
        bundle.putSerializable("temp", model);
        intent.putExtras(bundle);
        intent.putExtra("envelopestype", type);
        intent.putExtra("amount", amount);
        intent.putExtra("number", number);
        intent.putExtra("isVailPwd", isVailPwd);
        startActivity(intent);
    }

    /**
     * 支付完成，返回红包结果
     */
    public void onEnvelopePaid(String envelopesId) {
        // Payment completion closes this screen through the same result path.
        finishWithResult(envelopesId);
    }

    /**
     * 发出红包返回
     */
    public void finishWithResult(String envelopesId) {
        Intent intent = new Intent();
        intent.putExtra("envelopesID", envelopesId);
        intent.putExtra("envelopeMessage", SPManager.getInstance().getString(context, "envelopeMessage", ""));
        intent.putExtra("envelopeName", SPManager.getInstance().getString(SendSingleEnvelopesActivity.this,
                "partner_name", ""));
        // Type 2 matches the type passed to goToPayType. The message, amount and count are the
        // values goToPayType stored, and the name comes from the partner_name entry.
        intent.putExtra("envelopeType", 2);
        intent.putExtra("envelopeAmount", SPManager.getInstance().getString(context, "envelopeAmount", ""));
        intent.putExtra("envelopeNumber", SPManager.getInstance().getString(context, "envelopeNumber", ""));
        LogUtil.e("发红包回调envelopesID：" + envelopesId);
        setResult(RESULT_OK, intent);
        finish();
    }

}
