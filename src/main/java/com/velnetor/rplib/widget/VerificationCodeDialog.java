/*
 * Shows a fixed-width, centred verification-code dialog that can't be closed by back or outside
 * touch, and passes its button clicks to an OnClickListener the caller sets. The caller asks for a
 * code through onClickGain, then calls sendCodeSuc once the code is sent. That starts a 60-second
 * ResendCountDown, which disables and recolours the resend label until onFinish or the exit icon
 * restores it. The phone number's last four characters are shown in the prompt, and
 * refreshPhoneNum can swap them and clear the input.
 */
package com.velnetor.rplib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.tools.utils.ScreenUtil;

public class VerificationCodeDialog extends Dialog implements View.OnClickListener {
    private View rootView;

    private ImageView mIv_exit;
    private TextView mTv_title;
    private TextView mTv_message;
    private LinearLayout mLayout;
    private ClearEditText mCet_code;
    private Button mBtn_next;

    private ResendCountDown countDown;//计时器
    private TextView mTv_send_code;//重新发送

    private Context context;
    private String phoneNumber;
    private VerificationCodeDialog.OnClickListener onClickListener;// 点击监听

    public VerificationCodeDialog(Context context, String phoneNumber) {
        super(context, R.style.jrmf_rp_commondialog);
        this.context = context;
        this.phoneNumber = phoneNumber;
        // Inflated with no parent, so the root view's own layout size is ignored; the window size
        // set in initDialog decides the dialog's width.
        rootView = LayoutInflater.from(context).inflate(R.layout.jrmf_rp_verification_code_dialog, null);
        setContentView(rootView);
        initDialog();
    }

    public interface OnClickListener {
        void onClickOK(String code);
        void onClickCancel();
        void onClickGain();
    }

    private void initDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 320 dp is converted to pixels for this device, so the dialog width stays the same
        // physical size, while its height wraps the content.
        int width = ScreenUtil.dip2px(context, 320);
        wl.width = width;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        getWindow().setAttributes(wl);
        // With both cancel paths off, the exit icon is the only way the user can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        mIv_exit = (ImageView) findViewById(R.id.iv_exit);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mTv_message = (TextView) findViewById(R.id.tv_messamge);
        // phoneNumber must be non-null and at least four characters long, or substring throws here
        // while the dialog is still being built.
        mTv_message.setText("请输入手机尾号" + phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length()) + "接收的短信验证码");
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mCet_code = (ClearEditText) findViewById(R.id.cet_code);
        mTv_send_code = (TextView) findViewById(R.id.tv_send_code);
        mBtn_next = (Button) findViewById(R.id.btn_next);

        mIv_exit.setOnClickListener(this);
        mTv_send_code.setOnClickListener(this);
        mBtn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mIv_exit == v) {
            dismiss();
            // The timer is cancelled after dismiss so no later tick rewrites the resend label;
            // resetting the text and clickability first leaves the dialog ready to be shown again.
            if (countDown != null) {
                mTv_send_code.setText("重新发送");
                mTv_send_code.setClickable(true);
                releaseCount();
            }
        } else if (mTv_send_code == v) {
            if (onClickListener != null) {
                onClickListener.onClickGain();
            }
        } else if (mBtn_next == v) {
            if (onClickListener != null) {
                // The raw text of the input is passed on as typed; it may be empty, and checking
                // it is left to the listener.
                onClickListener.onClickOK(mCet_code.getText().toString());
            }
        }
    }

    /**
     * Callers check countDown for null first, because this dereferences it.
     */
    private void releaseCount() {
        countDown.cancel();
        countDown = null;
    }

    public void sendCodeSuc(){
        // Any running timer is cancelled first, so two timers never write the resend label at
        // once.
        if (null != countDown) {
            releaseCount();
        }
        // 60000 ms total with a 1000 ms interval gives roughly one onTick per second for a minute,
        // then onFinish.
        countDown = new ResendCountDown(60000, 1000);
        countDown.start();
    }

    public void setOnClickListener(VerificationCodeDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * An inner, non-static class, so its callbacks can reach the dialog's context and resend label
     * directly.
     */
    public class ResendCountDown extends CountDownTimer{

        public ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds are floored by integer division. For example, 45300 ms gives 45,
            // followed by the four-character suffix.
            String str=millisUntilFinished / 1000+"秒后重发";
            SpannableString spanStr = new SpannableString(str);
            // The digits, from 0 to length-4, are red and the four-character suffix is black. For
            // "45" plus the suffix, length 6 gives red on [0,2) and black on [2,6).
            spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.jrmf_rp_red)), 0, str.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.jrmf_rp_black)), str.length()-4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTv_send_code.setText(spanStr);
            // Clicks on the resend label are blocked for the whole countdown and only allowed
            // again in onFinish or on exit.
            mTv_send_code.setClickable(false);
        }

        @Override
        public void onFinish() {
            mTv_send_code.setText("重新发送");
            mTv_send_code.setClickable(true);
        }
    }

    public void refreshPhoneNum(String phoneNum){
        // Same four-character minimum as in the constructor; the earlier code input is also
        // cleared, so a new number starts with an empty field.
        mTv_message.setText("请输入手机尾号" +phoneNum.substring(phoneNum.length() - 4, phoneNum.length()) + "接收的短信验证码");
        mCet_code.setText("");
    }
}
