/*
 * Shows a shared app's detail page built only from launch extras. Glide loads app_icon as a bitmap
 * into the icon view, three text views get app_name, app_title and app_desc, and the download
 * button opens download_url in the app's web view activity.
 */
package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvora.chat.R;
import com.zenvora.chat.contact.activity.ActivityWebView;

/**
 * 分享的应用详情：图标、应用名、标题、描述；按钮在网页里打开下载地址。
 */
public class ShareDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_detail_activity);
        // Glide loads asynchronously and follows this activity's lifecycle, so the icon can appear
        // after the texts are already set.
        Glide.with(this).asBitmap().load(getIntent().getStringExtra("app_icon")).into((ImageView) findViewById(R.id.share_detail_icon));
        ((TextView) findViewById(R.id.share_detail_app_name)).setText(getIntent().getStringExtra("app_name"));
        ((TextView) findViewById(R.id.share_detail_title)).setText(getIntent().getStringExtra("app_title"));
        ((TextView) findViewById(R.id.share_detail_desc)).setText(getIntent().getStringExtra("app_desc"));
        findViewById(R.id.share_detail_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the intent at click time rather than kept from onCreate.
                ActivityWebView.start(ShareDetailActivity.this, getIntent().getStringExtra("download_url"));
            }
        });
    }
}
