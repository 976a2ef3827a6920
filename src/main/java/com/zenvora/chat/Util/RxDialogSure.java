/*
 * Inflates rx_dialog_sure and exposes its text and its single button, so callers set the message
 * and the click handling themselves.
 */
package com.zenvora.chat.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvora.chat.R;

/**
 * A dialog with a text and one button.
 */
public class RxDialogSure extends Dialog {

    private TextView mContent;
    private View mSure;

    public RxDialogSure(Context context) {
        super(context);
        setContentView(R.layout.rx_dialog_sure);
        mContent = findViewById(R.id.rx_dialog_sure_content);
        mSure = findViewById(R.id.rx_dialog_sure_button);
    }

    public TextView getContentView() {
        return mContent;
    }

    public View getSureView() {
        return mSure;
    }
}
