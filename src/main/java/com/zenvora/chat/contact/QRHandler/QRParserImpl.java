/*
 * Builds the handler chain in the order phone number, account, team, URL, then the catch-all, and
 * feeds each parsed string to its head.
 */
package com.zenvora.chat.contact.QRHandler;

import android.content.Context;

public class QRParserImpl implements QRParser {

    private QRHandler start;

    private QRParserImpl(Context context) {
        OtherHandler mOtherHandler = new OtherHandler(context);
        URLHandler mURLHandler = new URLHandler(context, mOtherHandler);
        GroupIDHandler mGroupIDHandler = new GroupIDHandler(context, mURLHandler);
        AccIDHandler mAccIDHandler = new AccIDHandler(context, mGroupIDHandler);
        start = new PhoneNumHandler(context, mAccIDHandler);
    }

    /**
     * Creates a new chain on every call, bound to the given context, rather than reusing one.
     */
    public static QRParserImpl getInstance(Context context) {
        return new QRParserImpl(context);
    }

    @Override
    public void parser(String request) {
        start.handleRequest(request);
    }
}
