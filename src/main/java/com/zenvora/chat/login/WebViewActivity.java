/*
 * Shows the user and privacy agreement text from a string resource in a plain TextView that fills
 * the screen, with no web content loaded.
 */
package com.zenvora.chat.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvora.chat.R;

/**
 * 用户与隐私协议。
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.account_user_pro);
        setContentView(textView);
    }
}
