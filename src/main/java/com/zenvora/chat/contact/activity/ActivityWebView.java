/*
 * Opens the page named by the "url" extra. start puts the address in the Intent, and onCreate
 * builds a vertical layout in code that shows the address as text above a WebView that loads it.
 */
package com.zenvora.chat.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页：显示地址并在 WebView 中打开。
 */
public class ActivityWebView extends Activity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText(url);
        layout.addView(textView);
        WebView webView = new WebView(this);
        layout.addView(webView);
        setContentView(layout);
        // The page loads after setContentView; JavaScript stays at the WebView default, which is
        // off.
        webView.loadUrl(url);
    }
}
