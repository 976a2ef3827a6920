/*
 * Shows a single text view, built in code, with the number read from the Intent.
 */
package com.zenvora.chat.contact.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 添加好友：显示扫码得到的手机号（extra "phoneNum"）。
 */
public class AddFriendActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // A missing extra shows the label followed by null, since string concatenation writes a
        // null reference as "null".
        textView.setText("手机号：" + getIntent().getStringExtra("phoneNum"));
        setContentView(textView);
    }
}
