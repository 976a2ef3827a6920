/*
 * Placeholder for the "general" settings screen: a single TextView with a fixed label as the whole
 * content, with no layout, controls or state.
 */
package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 设置：通用。
 */
public class CommonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("通用");
        setContentView(textView);
    }
}
