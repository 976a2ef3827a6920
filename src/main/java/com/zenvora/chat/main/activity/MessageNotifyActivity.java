/*
 * Placeholder settings screen for new-message notifications: a bare TextView with a fixed label
 * and no layout, controls or state.
 */
package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 设置：新消息通知。
 */
public class MessageNotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("新消息通知");
        setContentView(textView);
    }
}
