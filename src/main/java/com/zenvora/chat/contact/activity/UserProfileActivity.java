/*
 * Takes an account id from either the Intent's data URI or its extra, and shows it as text.
 */
package com.zenvora.chat.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 用户资料：由帐号打开（start），或由扫码得到的 content://com.zenvora.chat?action=addfriend&accid=... 打开。
 */
public class UserProfileActivity extends Activity {

    private static final String EXTRA_ACCOUNT = "account";

    /**
     * start sets only the extra and leaves data null, so onCreate takes the extra branch.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // The URI wins: when data is present, its accid parameter is used even if it is missing,
        // and the extra is ignored; a URI with accid=abc shows 帐号：abc.
        String account = uri != null ? uri.getQueryParameter("accid") : getIntent().getStringExtra(EXTRA_ACCOUNT);
        TextView textView = new TextView(this);
        textView.setText("帐号：" + account);
        setContentView(textView);
    }
}
