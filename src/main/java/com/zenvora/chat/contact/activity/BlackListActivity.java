/*
 * Provides a start helper and a screen built in code that shows only a fixed title text, with no
 * list and no layout file.
 */
package com.zenvora.chat.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 设置：黑名单。
 */
public class BlackListActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlackListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("黑名单");
        setContentView(textView);
    }
}
