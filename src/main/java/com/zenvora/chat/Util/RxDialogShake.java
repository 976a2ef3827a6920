/*
 * Inflates rx_dialog_shake in the constructor and keeps its views for callers to fill and read
 * through setters and getters. The dialog attaches no behaviour of its own apart from the listener
 * passed to setSureListener for the send button.
 */
package com.zenvora.chat.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvora.chat.R;

/**
 * The "抖一抖" dialog: to whom, a message, who in a team (all or those picked), and send.
 */
public class RxDialogShake extends Dialog {

    private TextView mContent;
    private EditText mEdit;
    private View mLltSendGroup;
    private TextView mTvSendGroup;
    private TextView mTvNumber;
    private View mSure;

    public RxDialogShake(Context context) {
        super(context);
        setContentView(R.layout.rx_dialog_shake);
        mContent = findViewById(R.id.rx_dialog_shake_content);
        mEdit = findViewById(R.id.rx_dialog_shake_edit);
        mLltSendGroup = findViewById(R.id.rx_dialog_shake_group);
        mTvSendGroup = findViewById(R.id.rx_dialog_shake_group_names);
        mTvNumber = findViewById(R.id.rx_dialog_shake_group_number);
        mSure = findViewById(R.id.rx_dialog_shake_sure);
    }

    public void setSureListener(View.OnClickListener listener) {
        mSure.setOnClickListener(listener);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * Returns the same view that setContent writes to, typed as View.
     */
    public View getContentView() {
        return mContent;
    }

    public EditText getmEdit() {
        return mEdit;
    }

    /**
     * The team row; callers decide when it shows, and fill its names and count through
     * getTvSendGroup and getTvNumber.
     */
    public View getLltSendGroup() {
        return mLltSendGroup;
    }

    public TextView getTvSendGroup() {
        return mTvSendGroup;
    }

    public TextView getTvNumber() {
        return mTvNumber;
    }
}
