/*
 * Chain link that treats a request passing RxRegTool's mobile-number check as a phone number and
 * opens the add-friend screen with it.
 */
package com.zenvora.chat.contact.QRHandler;

import android.content.Context;
import android.content.Intent;

import com.zenvora.chat.Util.RxRegTool;
import com.zenvora.chat.contact.activity.AddFriendActivity;

public class PhoneNumHandler extends QRHandler {

    public PhoneNumHandler(Context context) {
        super(context);
    }

    public PhoneNumHandler(Context context, QRHandler next) {
        super(context, next);
    }

    @Override
    protected boolean canHandle(String request) {
        return RxRegTool.isMobile(request);
    }

    @Override
    protected void handle(String request) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        // The number travels unchanged, without trimming, under the extra key phoneNum.
        intent.putExtra("phoneNum", request);
        context.startActivity(intent);
    }
}
