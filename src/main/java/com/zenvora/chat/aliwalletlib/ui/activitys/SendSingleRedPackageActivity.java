/*
 * Lets the user enter an amount and blessing for one red packet, pays for it through Alipay, and
 * returns the created packet to the calling screen. Each edit of the amount field re-validates it
 * and updates the notice text, the field border, the formatted total and whether the submit button
 * is enabled. Submitting asks RedPackageManager to create an order, then startPay builds a signed
 * order string and runs PayTask.payV2 on a worker thread, which posts the result back through
 * mHandler. A success status triggers server validation, and the envelope id it returns goes into
 * the result Intent before the activity finishes. The message, amount and outOrderNo fields carry
 * state between these asynchronous steps.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.BaseTextWatcher;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.CreateAliOrderInfo;
import com.zenvora.chat.aliwalletlib.beans.PayResult;
import com.zenvora.chat.aliwalletlib.http.RedPackageManager;
import com.zenvora.chat.aliwalletlib.http.callback.OnBaseStrResultCallback;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;
import com.zenvora.chat.aliwalletlib.utils.OrderInfoUtil2_0;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 功能描述: 发单个红包界面
 */
public class SendSingleRedPackageActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etAmount;
    private TextView popMessage;
    private Button btnPutin;
    private TextView tvAmount;
    private EditText etMessage;
    /**
     * Public and non-final; disposeTextChanged reads it on every edit, so a changed value applies
     * from the next keystroke and also sets the limit shown in the warning text.
     */
    public double maxLimitMoney = 200.0;
    private String targetId;
    private int sessionTypeEnum;
    private View llAmountLayout;
    /**
     * Captured in putInRedPackage and reused later by startPay, validateRedPackage and the result
     * Intent, so they must not change while a payment is in flight.
     */
    private String message;
    private String amount;
    /**
     * Set from the create-order response and read back by validateRedPackage after a successful
     * payment.
     */
    private String outOrderNo;

    private static final int SDK_PAY_FLAG = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so results posted from the payment thread are handled where UI
     * calls are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2 in the payment thread, hence the
                    // unchecked cast.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Only "9000" goes on to validate the order; every other status, including ones
                    // not listed here, falls through to closing the loading dialog so the user can retry.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SendSingleRedPackageActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // The break skips closing the loading dialog: validateRedPackage closes it.
                        validateRedPackage();
                        break;
                    } else if (payResult.getResultStatus().equals("4000")) {
                        ToastUtil.showToast(SendSingleRedPackageActivity.this, "支付宝异常");
                    } else if (payResult.getResultStatus().equals("6002")) {
                        ToastUtil.showToast(SendSingleRedPackageActivity.this, "网络连接出错");
                    }
                    // Reached for every status other than "9000", so the loading dialog opened in
                    // putInRedPackage is closed on any failure or cancellation.
                    DialogDisplay.getInstance().dialogCloseLoadingSendRp(SendSingleRedPackageActivity.this);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_single_red_package);
        BarUtils.setColorNoTranslucent(this, getResources().getColor(R.color.ali_rp_title_bar));
        initView();
        initListener();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("支红包");
        findViewById(R.id.iv_left_back).setOnClickListener(this);

        etAmount = findViewById(R.id.et_amount);
        KeyboardUtil.popInputMethod(etAmount);
        popMessage = findViewById(R.id.pop_message);
        btnPutin = findViewById(R.id.btn_putin);
        tvAmount = findViewById(R.id.tv_amount);
        etMessage = findViewById(R.id.et_message);
        llAmountLayout = findViewById(R.id.ll_amount_layout);

        // The button starts disabled because the amount is empty; only disposeTextChanged enables
        // it again.
        setClickable(btnPutin, false);
        btnPutin.setOnClickListener(this);

        tvAmount.setText("0.00");
        // Without extras, targetId stays null and sessionTypeEnum stays 0, and both are passed
        // as-is to order creation.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetId = extras.getString("TargetId");
            sessionTypeEnum = extras.getInt("sessionTypeEnum");
            LogUtil.i(targetId + "-----" + sessionTypeEnum);
        }
    }

    /**
     * 监听
     */
    private void initListener() {
        etAmount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                disposeTextChanged();
            }
        });
    }

    /**
     * 处理金额改变的情况
     */
    private void disposeTextChanged() {
        String amountStr = etAmount.getText().toString();
        if (!StringUtil.isEmpty(amountStr)) {
            // Text starting with '.' is treated as invalid before parsing, so ".5" shows the
            // notice and disables the button.
            if (!amountStr.startsWith(".")) {
                BigDecimal amountDecimal = new BigDecimal(amountStr);
                // Range checks use the float value; for example "0.001" is non-zero but below
                // 0.01, so the minimum notice is shown.
                float amount = amountDecimal.floatValue();
                // Inputs such as "0" or "0.00" land here, which disables the button without
                // showing any notice.
                if (amount == 0.00f) {
                    hideNoticeView();
                    setClickable(btnPutin, false);
                    llAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);

                } else if (amount < 0.01f) {
                    showNoticeView("单个红包金额不可低于0.01元");
                    llAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    setClickable(btnPutin, false);

                } else if (amount > maxLimitMoney) {
                    showNoticeView("单个红包金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                    llAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    setClickable(btnPutin, false);

                } else {
                    hideNoticeView();
                    llAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    setClickable(btnPutin, true);
                }
                // The displayed total is rounded half up to two places, so "12.345" shows "12.35"
                // and "0.001" shows "0.00". That text is what putInRedPackage submits.
                if (amount > 0.00f) {
                    amountDecimal = amountDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    tvAmount.setText(amountDecimal.toString());

                } else {
                    tvAmount.setText("0.00");
                }
            } else {
                showNoticeView("请输入正确金额");
                llAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                setClickable(btnPutin, false);

            }

        } else {
            // An empty field resets the notice, button, border and total to their starting state.
            hideNoticeView();
            setClickable(btnPutin, false);
            llAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
            tvAmount.setText("0.00");
        }
    }


    /**
     * 设置按钮是否可点击
     *
     * @param view
     * @param clickable
     */
    public void setClickable(View view, boolean clickable) {
        if (clickable) {
            view.getBackground().mutate().setAlpha(255);
            view.setEnabled(true);
        } else {
            view.getBackground().mutate().setAlpha(100);
            view.setEnabled(false);
        }
    }

    /**
     * INVISIBLE keeps the notice's space in the layout, so the form does not shift when the notice
     * appears.
     */
    private void hideNoticeView() {
        popMessage.setText("");
        popMessage.setVisibility(View.INVISIBLE);
    }

    private void showNoticeView(String str) {
        popMessage.setText(str);
        popMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_back) {
            KeyboardUtil.hideKeyboard(this);
            finish();
        } else if (v.getId() == R.id.btn_putin) {
            // Returns early when the helper reports a repeated tap, so a fast second tap does not
            // start another order.
            if (NoDoubleClickUtils.isDoubleClick()) {
                return;
            }
            putInRedPackage();
        }
    }

    /**
     * 投入红包
     */
    private void putInRedPackage() {
        //隐藏软键盘
        KeyboardUtil.hideKeyboard(SendSingleRedPackageActivity.this);
        // This loading dialog stays open until an order failure, a non-success pay status, a
        // startPay exception or the validation callback closes it.
        DialogDisplay.getInstance().dialogLoadingSendRp(this,
                getString(R.string.jrmf_send_loading), null);

        message = etMessage.getText().toString().trim();
        // An empty blessing falls back to the field's hint text.
        message = StringUtil.isNotEmpty(message) ? message
                : etMessage.getHint().toString().trim();
        // Takes the rounded two-decimal total from the display, not the raw text typed into the
        // amount field.
        amount = tvAmount.getText().toString().trim();
        RedPackageManager.createAlipayOrderNew(PreferencesUtil.getUserAccount(),
                amount, getString(R.string.order_title),
                message, targetId,
                sessionTypeEnum, new RedPackageManager.OnCreateOrderResultNewCallback() {
                    @Override
                    public void onCallback(CreateAliOrderInfo dataBean) {
                        // Only errno "0" with non-null data continues to payment. Errno "-1" with
                        // a message shows that message; any other result, including a null bean,
                        // just closes the dialog.
                        if (dataBean != null && "0".equals(dataBean.getErrno()) && dataBean.getData() != null) {
                            outOrderNo = dataBean.getData().getOut_order_no();
                            startPay(dataBean.getData().getOut_order_no(), dataBean.getData().getSign(), dataBean.getData().getTimestamp(), dataBean.getData().getOrder_title());
                        } else {
                            if (dataBean != null && "-1".equals(dataBean.getErrno()) && !TextUtils.isEmpty(dataBean.getErrmsg())) {
                                DialogDisplay.getInstance().dialogCloseLoadingSendRp(SendSingleRedPackageActivity.this);
                                ToastUtil.showToast(SendSingleRedPackageActivity.this, dataBean.getErrmsg());
                            } else {
                                DialogDisplay.getInstance().dialogCloseLoadingSendRp(SendSingleRedPackageActivity.this);
                            }
                        }

                    }
                });
    }

    /**
     * The outOrderNo parameter shadows the field of the same name. The server's sign is
     * URL-encoded as UTF-8 and appended as the final "sign" parameter after the parameters built
     * from the map.
     */
    private void startPay(String outOrderNo, String sign, String timestamp, String orderTitle) {
        try {
            Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("YOUR_ALIPAY_APP_ID", true, outOrderNo, amount, timestamp, orderTitle);
            String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
            final String orderInfo = orderParam + "&" + "sign=" + URLEncoder.encode(
                    sign, "UTF-8");
            Log.i("msp", orderInfo);
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(SendSingleRedPackageActivity.this);
                    // payV2 blocks until the payment flow ends, which is why it runs on its own
                    // thread and hands its result to the main thread through mHandler.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            // Any failure while building the order string closes the loading dialog so the user
            // can try again.
            e.printStackTrace();
            DialogDisplay.getInstance().dialogCloseLoadingSendRp(SendSingleRedPackageActivity.this);
        }

    }

    /**
     * Sends the account, the submitted amount and the saved order number for server-side checking.
     */
    private void validateRedPackage() {
        RedPackageManager.validateAlipayOrder(PreferencesUtil.getUserAccount(),
                amount, outOrderNo,
                new OnBaseStrResultCallback() {
                    @Override
                    public void onCallback(final String envelopeId) {
                        // The callback first closes the loading dialog. A non-empty envelope id
                        // finishes the activity with a result; an empty one shows an error toast
                        // and leaves the screen open.
                        DialogDisplay.getInstance().dialogCloseLoadingSendRp(SendSingleRedPackageActivity.this);
                        LogUtil.i("" + envelopeId);
                        if (!TextUtils.isEmpty(envelopeId)) {
                            // 1个红包
                            setResultForSendMsg(message, amount, "1", "" + envelopeId);
                        } else {
                            ToastUtil.showToast(SendSingleRedPackageActivity.this, "验签失败，请联系客服！");
                        }
                    }
                });
    }

    /**
     * 发送消息界面，生成红包，返回消息给发送消息界面
     *
     * @param message  祝福语
     * @param amount   金额
     * @param number   数量
     * @param packetId 红包id
     */
    public void setResultForSendMsg(String message, String amount, String number, String packetId) {
        // Falls back to a string resource only when the message is null or empty, for example when
        // both the typed blessing and the hint were empty.
        String leaveMsg = (message == null || message.length() == 0) ? getResources().getString(R.string._bribery_message) : message;
        Intent intent = new Intent();
        intent.putExtra("envelopesID", packetId);
        intent.putExtra("envelopeMessage", leaveMsg);
        intent.putExtra("envelopeName", "支红包");
        // Type 1 with number "1" matches the single-packet case passed in from validateRedPackage.
        intent.putExtra("envelopeType", 1);
        intent.putExtra("envelopeAmount", amount);
        intent.putExtra("envelopeNumber", number);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KeyboardUtil.hideKeyboard(this);
    }

}
