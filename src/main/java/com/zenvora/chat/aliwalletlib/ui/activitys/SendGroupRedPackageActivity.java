/*
 * Runs a screen for sending a group red packet: the user enters a packet count and an amount,
 * picks lucky or equal split, and pays the total through Alipay. Every edit to either field reruns
 * disposePeakNum, then checkPeakState when the count is valid, then disposeAndRefreshText and
 * setBtnPutinClickable. These steps share peakNumState, peakState and the total shown in
 * tvAmountForShow. Submitting creates a server order for that shown total, pays it with PayTask on
 * a background thread, validates the order, and returns the packet id to the caller together with
 * the details saved in SPManager.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.DrawableUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.BaseTextWatcher;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.CreateAliOrderInfo;
import com.zenvora.chat.aliwalletlib.beans.PayResult;
import com.zenvora.chat.aliwalletlib.http.RedPackageManager;
import com.zenvora.chat.aliwalletlib.http.callback.OnBaseStrResultCallback;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;
import com.zenvora.chat.aliwalletlib.utils.NoUnderClickableSpan;
import com.zenvora.chat.aliwalletlib.utils.OrderInfoUtil2_0;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 发红包页入口activity
 */
public class SendGroupRedPackageActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView popMessage;
    private LinearLayout llPeakNumLayout, llPeakAmountLayout;
    private EditText etPeakNum, etPeakAmount;
    private TextView tvPeakType;
    protected EditText etPeakMessage;
    /**
     * Shows the total to be paid, "0.00" while inputs are invalid; putInRedPackage sends this text
     * as the order amount and refreshPeakAmount copies it back into the amount field.
     */
    private TextView tvAmountForShow;
    private Button btnPutin;
    private TextView tvGroupMemberNum;// 本群共x人


    /**
     * peakNumState holds the valid packet count from disposePeakNum or -1; peakState is 1 when
     * checkPeakState accepts the amount, else -1. The button is enabled only when both are
     * positive.
     */
    private int peakNumState = -1;
    private int peakState = -1;

    private int redPackageType = 1;//红包类型: 1 拼手气, 0 普通

    private int maxLimitNum = 100;//一次最多可发红包个数
    public double maxLimitMoney = 200;//红包总金额最大限制
    /**
     * Assigned in initView and used by the asynchronous callbacks for dialogs, toasts and PayTask.
     */
    public Activity context;

    private TextView tvPeakAmountIcon;
    /**
     * Member count from the "group_num" extra; 0 when absent, which hides the member line.
     */
    private int groupNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before listeners attach and before extras are read, since both later
        // steps use the fields initView assigns.
        setContentView(R.layout.activity_send_group_red_package);
        BarUtils.setColorNoTranslucent(this,getResources().getColor(R.color.ali_rp_title_bar));
        initView();
        initListener();
        initData();
    }

    private void initView() {
        context = this;
        ((TextView) findViewById(R.id.tv_title)).setText("支红包");
        popMessage = findViewById(R.id.pop_message);
        llPeakNumLayout = findViewById(R.id.ll_peak_num_layout);
        etPeakNum = findViewById(R.id.et_peak_num);
        // Only digits can be typed, so the count never holds a sign or decimal point.
        etPeakNum.setKeyListener(DigitsKeyListener.getInstance("0123456789"));// 限制输入
        etPeakNum.setFocusable(true);
        etPeakNum.setFocusableInTouchMode(true);
        etPeakNum.requestFocus();
        etPeakNum.setSelection(etPeakNum.getText().length());
        tvGroupMemberNum = findViewById(R.id.tv_group_member_num);
        llPeakAmountLayout = findViewById(R.id.ll_peak_amount_layout);
        tvPeakAmountIcon = findViewById(R.id.tv_peak_amount_icon);
        etPeakAmount = findViewById(R.id.et_peak_amount);
        tvPeakType = findViewById(R.id.tv_peak_type);
        etPeakMessage = findViewById(R.id.et_peak_message);
        tvAmountForShow = findViewById(R.id.tv_amount_for_show);
        btnPutin = findViewById(R.id.btn_putin);
        KeyboardUtil.popInputMethod(etPeakAmount);
        initRedPackageState();
    }

    /**
     * 初始化发红包状态
     */
    private void initRedPackageState() {
        popMessage.setVisibility(View.INVISIBLE);
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other views sharing that background.
        popMessage.getBackground().mutate().setAlpha(80);
        refreshRedPackageType();
        tvAmountForShow.setText("0.00");
        // The submit button starts disabled and is enabled only by setBtnPutinClickable once both
        // inputs pass.
        setClickable(btnPutin, false);
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        findViewById(R.id.iv_left_back).setOnClickListener(this);
        btnPutin.setOnClickListener(this);
        // Both watchers run the same chain because the amount rules depend on the count: in lucky
        // mode the total must cover 0.01 per packet, and in equal mode the count multiplies the
        // amount.
        etPeakNum.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // checkPeakState runs only with a valid count, so its notice never hides a count
                // error; when skipped, peakState keeps its last value, which cannot enable the
                // button since peakNumState is -1.
                peakNumState = disposePeakNum();
                if (peakNumState != -1) {
                    peakState = checkPeakState();
                }
                disposeAndRefreshText();
                setBtnPutinClickable();
            }
        });
        etPeakAmount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                peakNumState = disposePeakNum();
                if (peakNumState != -1) {
                    peakState = checkPeakState();
                }
                disposeAndRefreshText();
                setBtnPutinClickable();
            }
        });
        // Limits the amount field to two decimals and to insertions before index 8, see
        // InputMoney.
        etPeakAmount.setFilters(new InputFilter[]{new InputMoney()});
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupNum = extras.getInt("group_num", 0);

        }
        // Any count of zero or below, including a negative extra, hides the member line.
        if (groupNum <= 0) {
            tvGroupMemberNum.setVisibility(View.GONE);
        } else {
            tvGroupMemberNum.setText("本群共" + groupNum + "人");
        }
    }

    /**
     * Returns the count when it lies in 1..maxLimitNum, else -1, and marks an out-of-range count
     * with a stroked border plus a notice; e.g. "101" gives -1 and the 100-packet notice, while
     * empty input gives -1 with no notice and a plain border.
     */
    private int disposePeakNum() {
        int peakNumState = -1;

        String numPeak = etPeakNum.getText().toString();

        if (!StringUtil.isEmpty(numPeak)) {
            if (StringUtil.isNumber(numPeak)) {
                BigDecimal decimal = new BigDecimal(numPeak);
                int intValue = decimal.intValue();
                if (intValue == 0) {
                    showPopupNotice("至少需要设置1个红包");
                    llPeakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                } else if (intValue > maxLimitNum) {
                    showPopupNotice("一次最多可发" + maxLimitNum + "个红包");
                    llPeakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                } else {
                    peakNumState = intValue;
                    llPeakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    hidePopupNotice();
                }
            } else {
                showPopupNotice("请输入正确个数");
                llPeakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
            }
        } else {
            hidePopupNotice();
            llPeakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
        }
        return peakNumState;
    }

    /**
     * 根据字符串，验证当前填入的红红包状态
     *
     * @return 验证当前填入的红红包状态 ： -1 不合法, 1合法
     */
    private int checkPeakState() {
        // Returns 1 when the amount is acceptable for the current type, else -1, and sets the
        // amount box border and the notice to match.
        int peakState = -1;

        String amountPeak = etPeakAmount.getText().toString();

        if (!StringUtil.isEmpty(amountPeak)) {
            if (!amountPeak.startsWith(".")) {
                BigDecimal decimal = new BigDecimal(amountPeak);
                double amount = decimal.doubleValue();

                // Zero is treated like an unfinished entry: no notice and a plain border, but
                // peakState stays -1 so the button stays off.
                if (amount == 0) {
                    llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    hidePopupNotice();
                } else if (amount < 0.01) {
                    showPopupNotice("单个红包金额不可低于0.01元");
                    llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                } else {
                    if (redPackageType == 1) {// 拼手气
                        // In lucky mode the field is the total: with 5 packets,
                        // BigDecimal.valueOf(5, 2) is 0.05, so a total of 0.03 is rejected and
                        // 0.05 passes; totals above maxLimitMoney are rejected first.
                        if (amount > maxLimitMoney) {
                            showPopupNotice("红包总金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                            llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                        } else if (decimal.compareTo(BigDecimal.valueOf(peakNumState, 2)) < 0) {
                            // The total must give each of the peakNumState packets at least 0.01.
                            showPopupNotice("单个红包金额不可低于0.01元");
                            llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                        } else {
                            peakState = 1;
                            llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                            hidePopupNotice();
                        }
                    } else if (redPackageType == 0) {// 等额
                        // In equal mode the field is the amount per packet, so the limit applies
                        // to count times amount: 3 packets of 70 give 210, which exceeds 200 and
                        // is rejected, while 3 of 66.66 give 199.98 and pass.
                        String numString = etPeakNum.getText().toString();
                        if (numString == null || numString.isEmpty()) {
                            if (amount > maxLimitMoney) {
                                showPopupNotice("红包总金额不可超过" + maxLimitMoney + "元");
                                llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                            } else {
                                hidePopupNotice();
                                llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                                peakState = 1;
                            }
                        } else {
                            int num = Integer.valueOf(numString);
                            //红包总金额不能超过上限
                            if (num != 0 && num * amount > maxLimitMoney) {//个数不为0 且红包总金额超过上限
                                showPopupNotice("红包总金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                                llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                            } else {
                                peakState = 1;
                                llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                                hidePopupNotice();
                            }
                        }
                    }
                }
            } else {
                showPopupNotice("请输入正确金额");
                llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
            }
        } else {
            hidePopupNotice();
            llPeakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
        }

        return peakState;
    }

    private void setBtnPutinClickable() {
        // Disabling first and re-enabling only on success means any invalid state left by the
        // latest edit turns the button off.
        setClickable(btnPutin, false);
        if (peakNumState > 0 && peakState > 0) {
            setClickable(btnPutin, true);
        }
    }

    public void setClickable(View view, boolean isClickable) {
        if (isClickable) {
            // Enabled views are fully opaque and disabled ones are drawn at alpha 100, with
            // mutate() keeping the change local to this view.
            view.getBackground().mutate().setAlpha(255);
            view.setEnabled(true);
        } else {
            view.getBackground().mutate().setAlpha(100);
            view.setEnabled(false);
        }
    }

    private void refreshRedPackageType() {
        String text = "";

        // Type 1 labels the field as the total and adds an icon; type 0 removes the icon and
        // labels it per packet. Each sentence names the current type and, after the full-width
        // comma, the action to switch.
        if (redPackageType == 1) {
            DrawableUtil.setRightDrawable(this, tvPeakAmountIcon, R.drawable.jrmf_rp_ic_pin, true);
            tvPeakAmountIcon.setText("总金额");
            text = "当前为拼手气红包，改为普通红包";
        } else if (redPackageType == 0) {
            DrawableUtil.setDrawableRightWithIntrinsicBounds(null, tvPeakAmountIcon);
            tvPeakAmountIcon.setText("单个金额");
            text = "当前为普通红包，改为拼手气红包";
        }


        // The clickable part starts after the full-width comma; indexOf returns -1 when it is
        // absent, making start 0, so no span is set.
        int start = text.indexOf("，") + 1;
        if (start >= 1) {
            SpannableString spannableString = new SpannableString(text);
            // underClickableSpan is a field initializer, so it is already set when onCreate
            // reaches this method.
            spannableString.setSpan(underClickableSpan, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int blue = getResources().getColor(R.color.jrmf_b_blue);
            spannableString.setSpan(new ForegroundColorSpan(blue),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvPeakType.setText(spannableString);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            tvPeakType.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Toggles between the two types, then relabels the field before converting its value with
     * refreshPeakAmount, which reads the new redPackageType.
     */
    private NoUnderClickableSpan underClickableSpan = new NoUnderClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (redPackageType == 1) {
                redPackageType = 0;
            } else if (redPackageType == 0) {
                redPackageType = 1;
            }
            refreshRedPackageType();
            refreshPeakAmount();
        }
    };


    private void refreshPeakAmount() {

        // Switching back to the lucky type restores the computed total, so the amount field holds
        // the sum again and not the per-packet figure. With no valid count or amount the total
        // shows "0.00" and the field, left unchanged on the way to the equal type, keeps its text.
        if (redPackageType == 1) {// 改为拼手气, 金额填入总金额
            // After 10 is split over 3 packets the display reads 9.99, so switching back fills
            // 9.99, not the original 10.
            String amountForShow = tvAmountForShow.getText().toString();
            if (!"0.00".equals(amountForShow)) {
                etPeakAmount.setText(amountForShow);
            }
        } else if (redPackageType == 0) {
            String amountText = etPeakAmount.getText().toString();//总金额
            String numText = etPeakNum.getText().toString();//个数
            // Both fields must hold text; otherwise the amount is left as it is.
            if (amountText != null && !amountText.isEmpty() && numText != null && !numText.isEmpty()) {
                BigDecimal decimalAmount = new BigDecimal(amountText);
                BigDecimal decimalNum = new BigDecimal(numText);
                // The positive check keeps divide from being called with zero.
                if (decimalNum.floatValue() > 0) {
                    // The quotient keeps three places with half-down rounding and is then shown
                    // with at most two decimals: 10 over 3 gives 3.333, shown as "3.33", and the
                    // watcher then recomputes the total as 9.99.
                    BigDecimal divideAmount = decimalAmount.divide(decimalNum, 3, BigDecimal.ROUND_HALF_DOWN);
                    DecimalFormat df = new DecimalFormat("#.##");
                    // setText fires the amount watcher, which revalidates and updates the total
                    // for the new type.
                    etPeakAmount.setText(df.format(divideAmount));
                }
            }
        }
    }

    /**
     * 返回发红包结果
     */
    public void returnEnvelopeResult(String envelopesID) {
        Intent intent = new Intent();
        intent.putExtra("envelopesID", envelopesID);
        // Message, amount and number come from the values putInRedPackage stored before the order
        // was made; the name comes from "partner_name", which this screen does not write.
        intent.putExtra("envelopeMessage", SPManager.getInstance().
                getString(context, "envelopeMessage", ""));
        intent.putExtra("envelopeName", SPManager.getInstance().
                getString(this, "partner_name", ""));
        // The current type, 1 lucky or 0 equal, is returned so the caller knows how the total was
        // split.
        intent.putExtra("envelopeType", redPackageType);
        intent.putExtra("envelopeAmount", SPManager.getInstance().getString(context, "envelopeAmount", ""));
        intent.putExtra("envelopeNumber", SPManager.getInstance().getString(context, "envelopeNumber", ""));
        LogUtil.e("发红包回调envelopesID：" + envelopesID);
        // The caller receives RESULT_OK with these extras, then the screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示小红条提示
     *
     * @param msg
     */
    private void showPopupNotice(String msg) {
        // Only one notice is visible at a time; each call replaces the previous text.
        popMessage.setText(msg);
        popMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 处理数据, 并刷新视图
     */
    private void disposeAndRefreshText() {
        // Computes the displayed total from the raw field texts, independent of the range checks,
        // so a count above maxLimitNum still shows a total while the button stays disabled.
        int intNum = -1;
        float floatAmount = 0;

        String numPeak = etPeakNum.getText().toString();
        if (!StringUtil.isEmpty(numPeak)) {
            if (StringUtil.isNumber(numPeak)) {
                BigDecimal decimal = new BigDecimal(numPeak);
                intNum = decimal.intValue();
            }
        }

        String amountPeak = etPeakAmount.getText().toString();

        if (!StringUtil.isEmpty(amountPeak)) {
            if (!amountPeak.startsWith(".")) {
                BigDecimal decimal = new BigDecimal(amountPeak);
                floatAmount = decimal.floatValue();
            }
        }

        // floatAmount is only used for this positive test; the exact values come from BigDecimal
        // below.
        if (intNum > 0 && floatAmount > 0) {// 输入框类型合法了
            if (redPackageType == 1) {// 当前为拼手气红包
                BigDecimal decimalAmount = new BigDecimal(amountPeak);
                // In lucky mode the total is the entered amount rounded half-up to two places:
                // "12.5" shows as "12.50".
                decimalAmount = decimalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);

                tvAmountForShow.setText(decimalAmount.toString());
            } else if (redPackageType == 0) {

                BigDecimal decimalEach = new BigDecimal(amountPeak);
                BigDecimal decimalNum = new BigDecimal(intNum);

                // In equal mode the total is amount times count: 0.35 for 3 packets gives 1.05.
                BigDecimal decimalAmount = decimalEach.multiply(decimalNum);
                decimalAmount = decimalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);

                tvAmountForShow.setText(decimalAmount.toString());
            }
        } else {// 不合法
            tvAmountForShow.setText("0.00");
        }
    }

    /**
     * 隐藏小红条提示
     */
    private void hidePopupNotice() {
        // Clears the text as well as hiding it; INVISIBLE rather than GONE keeps the view's space
        // in the layout.
        popMessage.setText("");
        popMessage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_back) {// 返回
            KeyboardUtil.hideKeyboard(this);
            finish();
        } else if (v.getId() == R.id.btn_putin && !NoDoubleClickUtils.isDoubleClick()) {
            putInRedPackage();
        }
    }

    /**
     * 投入红包: the order is made for the shown total, paid through Alipay, validated, and the
     * packet returned; what returnEnvelopeResult reads is stored first.
     */
    private void putInRedPackage() {
        KeyboardUtil.hideKeyboard(this);
        // The loading dialog is closed on each failure path below, or in validateRedPackage once
        // validation answers.
        DialogDisplay.getInstance().dialogLoadingSendRp(this, getString(R.string.jrmf_send_loading), null);
        String message = etPeakMessage.getText().toString().trim();
        // An empty message falls back to the field's hint text.
        message = StringUtil.isNotEmpty(message) ? message : etPeakMessage.getHint().toString().trim();
        final String amount = tvAmountForShow.getText().toString().trim();
        // These values are saved before the order is created because returnEnvelopeResult reads
        // them back after the asynchronous payment and validation.
        SPManager.getInstance().putString(this, "envelopeMessage", message);
        SPManager.getInstance().putString(this, "envelopeAmount", amount);
        SPManager.getInstance().putString(this, "envelopeNumber", "" + peakNumState);
        RedPackageManager.createAlipayOrderNew(PreferencesUtil.getUserAccount(), amount, getString(R.string.order_title),
                message, getIntent().getStringExtra("TargetId"), 1, new RedPackageManager.OnCreateOrderResultNewCallback() {
                    @Override
                    public void onCallback(CreateAliOrderInfo info) {
                        // Payment starts only for errno "0" with order data; any other reply
                        // closes the dialog, and a toast appears only for errno "-1" with a
                        // message.
                        if (info != null && "0".equals(info.getErrno()) && info.getData() != null) {
                            startPay(info.getData(), amount);
                        } else {
                            DialogDisplay.getInstance().dialogCloseLoadingSendRp(context);
                            if (info != null && "-1".equals(info.getErrno()) && !TextUtils.isEmpty(info.getErrmsg())) {
                                ToastUtil.showToast(context, info.getErrmsg());
                            }
                        }
                    }
                });
    }

    private void startPay(final CreateAliOrderInfo.DataBean order, final String amount) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and the
        // outcome is handled through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = null;
                try {
                    // The order string is the built order parameters followed by the server's
                    // sign, URL-encoded as UTF-8, appended as "sign".
                    String orderInfo = OrderInfoUtil2_0.buildOrderParam(OrderInfoUtil2_0.buildOrderParamMap("YOUR_ALIPAY_APP_ID",
                            true, order.getOut_order_no(), amount, order.getTimestamp(), order.getOrder_title()))
                            + "&sign=" + URLEncoder.encode(order.getSign(), "UTF-8");
                    // Any exception while building or paying leaves status null, which ends in the
                    // branch that only closes the dialog.
                    status = new PayResult(new PayTask(context).payV2(orderInfo, true)).getResultStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String resultStatus = status;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status "9000" moves on to server validation and returns early, leaving
                        // the dialog open for validateRedPackage; "4000" and "6002" show a toast,
                        // and every other status closes the dialog silently.
                        if ("9000".equals(resultStatus)) {
                            validateRedPackage(order.getOut_order_no(), amount);
                            return;
                        } else if ("4000".equals(resultStatus)) {
                            ToastUtil.showToast(context, "支付宝异常");
                        } else if ("6002".equals(resultStatus)) {
                            ToastUtil.showToast(context, "网络连接出错");
                        }
                        // Reached for every status except "9000".
                        DialogDisplay.getInstance().dialogCloseLoadingSendRp(context);
                    }
                });
            }
        }).start();
    }

    private void validateRedPackage(String outOrderNo, String amount) {
        RedPackageManager.validateAlipayOrder(PreferencesUtil.getUserAccount(), amount, outOrderNo, new OnBaseStrResultCallback() {
            @Override
            public void onCallback(String envelopeId) {
                // The dialog closes whatever the result; an empty id counts as failed validation
                // and keeps the screen open.
                DialogDisplay.getInstance().dialogCloseLoadingSendRp(context);
                if (!TextUtils.isEmpty(envelopeId)) {
                    returnEnvelopeResult(envelopeId);
                } else {
                    ToastUtil.showToast(context, "验签失败，请联系客服！");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after super.onBackPressed, which starts finishing the activity.
        KeyboardUtil.hideKeyboard(this);
    }

    // 自定义 InputFilter, 保留两位小数
    private class InputMoney implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //第一位为“.”时，转成“0.”
            if (source.toString().equals(".") && dstart == 0 && dend == 0) {
                // Typing "." at the start of the field rewrites it to "0." followed by the
                // existing text and puts the cursor after the point.
                etPeakAmount.setText("0" + source + dest);
                etPeakAmount.setSelection(2);
            }
            //限制输入字数(最多8位数)
            if (dstart >= 8) {
                // Rejects insertions starting at index 8 or later; the check is on the position,
                // so edits before index 8 are not limited here.
                return "";
            }
            //限制小数位数 不能超过两位
            if (dest.toString().indexOf(".") != -1) {
                //大于两位小数
                if (dest.length() - dest.toString().indexOf(".") > 2) {
                    // Once two digits follow the point, insertions with fewer than three
                    // characters after the cursor are rejected: in "1.25", typing at index 2, 3 or
                    // 4 is dropped, while typing at index 0 gives "91.25".
                    if ((dest.length() - dstart) < 3) {
                        return "";
                    }
                }
            }
            // Returning null keeps the typed text unchanged.
            return null;
        }
    }
}
