/*
 * Chain link that opens any request passing RxRegTool's URL check in the in-app web view screen.
 */
package com.zenvora.chat.contact.QRHandler;

import android.content.Context;

import com.zenvora.chat.Util.RxRegTool;
import com.zenvora.chat.contact.activity.ActivityWebView;

public class URLHandler extends QRHandler{
    private Context mContext;
    public URLHandler(Context context) {
        super(context);
        mContext = context;
    }

    public URLHandler(Context context, QRHandler next) {
        super(context, next);
        mContext = context;
    }

    @Override
    protected boolean canHandle(String request) {
        // Sits after the team handler, so jump links of the p or g kind are claimed before this
        // URL test runs.
        return RxRegTool.isURL(request);
    }

    @Override
    protected void handle(String request) {
        ActivityWebView.start(mContext,request);
    }
}
