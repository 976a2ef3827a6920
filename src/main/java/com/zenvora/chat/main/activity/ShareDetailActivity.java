package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 分享的应用详情：显示应用名、标题、描述、下载地址、app_key 以及打开应用的地址。
 */
public class ShareDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(ShareActivity.describe(getIntent().getExtras()) + getIntent().getDataString());
        setContentView(textView);
    }
}
