/*
 * Hosts a WebView that shows one of three fixed pages, chosen by an int key passed in the launch
 * extras. start packs the key, initView configures the WebView and its clients, and initData shows
 * a loading dialog, sets the title and loads the URL for that key. The chrome client reports load
 * progress back through progressChange, which closes the dialog once loading is nearly finished.
 */
package com.velnetor.walletlib.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.webview.JrmfWebChromeClient;
import com.velnetor.walletlib.webview.JrmfWebViewClient;

public class WebViewActivity extends BaseActivity implements JrmfWebChromeClient.WebLoadChangeListener {

    private WebView webView;

    /**
     * Opens the page selected by fromKey.
     */
    public static void start(FragmentActivity activity, int fromKey) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", fromKey);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_webview;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        webView = (WebView) findViewById(R.id.webView);
        setupWebView();
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // An absent key reads as 0, which matches no branch, so the dialog is shown but no title
        // is set and no page is loaded.
        int fromKey = bundle.getInt("fromKey");
        DialogDisplay.getInstance().dialogLoading(this, "加载中...");
        // For this key the stored "isSupportRp" value picks the page: 1, also the default, loads
        // the agreement under JrmfClient's base URL, and any other value loads the fixed CDN copy.
        if (fromKey == 272) {
            titleBar.setTitle("示例平台用户协议");
            int supportRp = SPManager.getInstance().getInt(context, "isSupportRp", 1);
            String baseUrl = JrmfClient.getBaseUrl() + "static/protocol/agreement.html";
            String rpUrl = "https://cdn.wallet.example/public/static/agreement.html";
            String url = supportRp == 1 ? baseUrl : rpUrl;
            webView.loadUrl(url);
        } else if (fromKey == 288) {
            titleBar.setTitle("钱包常见问题");
            webView.loadUrl("https://cdn.wallet.example/public/static/faq-wallet.html");
        } else if (fromKey == 256) {
            titleBar.setTitle("示例银行用户服务协议");
            webView.loadUrl("https://cdn.wallet.example/public/static/zft-agreement.html");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    private void setupWebView() {
        webView.setWebViewClient(new JrmfWebViewClient());
        JrmfWebChromeClient chromeClient = new JrmfWebChromeClient();
        // Registering this activity as the listener routes progress into progressChange; without
        // it the loading dialog opened in initData would never be closed.
        chromeClient.setWebLoadChangeListener(this);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21 (Lollipop), so the call is guarded by the
        // SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 8388608 bytes is 8 MiB (8 × 1024 × 1024) of application cache, which is stored in this
        // app's cache directory.
        settings.setAppCacheMaxSize(8388608L);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(this.getCacheDir().getAbsolutePath());
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    @Override
    public void progressChange(int newProgress) {
        // Any progress report of 95 or more triggers the close, so the dialog goes away before
        // progress reaches 100, and later reports at that level trigger the close again.
        if (newProgress >= 95) {
            DialogDisplay.getInstance().dialogCloseLoading(this);
        }
    }
}
