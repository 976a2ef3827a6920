/*
 * A CountDownTimer that drives a send-code button: each tick disables it and shows the remaining
 * whole seconds, and finishing re-enables it.
 */
package com.velnetor.tools.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 发送验证码后的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复为"重新发送"
 */
public class CountUtil extends CountDownTimer {

    private final TextView mView;

    public CountUtil(long millisInFuture, long countDownInterval, TextView view, int type) {
        super(millisInFuture, countDownInterval);
        mView = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        // Integer division floors, so 59999 ms left shows "59s".
        mView.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        mView.setEnabled(true);
        mView.setText("重新发送");
    }
}
