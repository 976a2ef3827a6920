/*
 * Dialog telling the user that a single payment cannot exceed limitMoney and that another payment
 * method is needed.
 */
package com.velnetor.rplib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnetor.rplib.R;

/**
 * 支付超出限额的提示
 */
public class LimitDialog extends Dialog implements View.OnClickListener {

    public LimitDialog(Context context, String limitMoney) {
        super(context, R.style.jrmf_rp_commondialog);
        setContentView(R.layout.jrmf_rp_limit_dialog);
        ((TextView) findViewById(R.id.tv_text)).setText("单笔支付不可超过" + limitMoney + "元，请选择其他支付方式");
        findViewById(R.id.cancle).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    /**
     * Both cancle and confirm only dismiss; the choice is not reported anywhere.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
