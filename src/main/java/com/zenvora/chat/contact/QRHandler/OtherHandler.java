/*
 * Catch-all last link: canHandle accepts every request, so it shows the raw scanned text in a
 * confirmation dialog whose button only closes it.
 */
package com.zenvora.chat.contact.QRHandler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenvora.chat.Util.RxDialogSure;

public class OtherHandler extends QRHandler{

    private Context mContext;

    public OtherHandler(Context context) {
        super(context);
        mContext = context;
    }

    public OtherHandler(Context context, QRHandler next) {
        super(context, next);
        mContext = context;
    }

    @Override
    protected boolean canHandle(String request) {
        return true;
    }

    @Override
    protected void handle(String request) {
        final RxDialogSure rx = new RxDialogSure(mContext);
        // An empty or null request gets a fixed placeholder text instead of the raw content.
        if (!TextUtils.isEmpty(request)){
            rx.getContentView().setText(request);
        }else {
            rx.getContentView().setText("\u6ca1\u626b\u5230\u4ec0\u4e48\u5185\u5bb9...");
        }

        rx.getSureView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sure button just cancels the dialog; no other action follows.
                rx.cancel();
            }
        });
        rx.show();
    }
}
