/*
 * Shows one of three fixed web pages in an in-app WebView, chosen by the integer that start puts
 * under fromKey. initData configures the WebView, picks a title and URL, opens a loading dialog
 * and loads the page. The chrome client closes that dialog once progress reaches 95. Link taps
 * load in the same WebView instead of going to another app.
 */
package com.velnetor.rplib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnetor.rplib.R;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;

public class EnBrowserActivity extends BaseActivity {
    private WebView webView;

    /**
     * The key written here must match the one initData reads: 10 and 9 select the two agreement
     * pages, and any other value gives the FAQ page.
     */
    public static void start(Context context, int fromkey) {
        Intent intent = new Intent(context, EnBrowserActivity.class);
        intent.putExtra("fromKey", fromkey);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_en_browser;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        configureWebView();

        // A missing key gives 0 from getInt, which falls through to the last branch.
        int fromkey = bundle.getInt("fromKey");
        String url = "";

        if (fromkey == 10) {
            actionBarView.setTitle("示例平台用户协议");
            // Only this address depends on the base URL configured in JrmfClient; the other two
            // are fixed.
            url = JrmfClient.getBaseUrl() + "static/protocol/agreement.html";
        } else if (fromkey == 9) {
            actionBarView.setTitle("富民银行用户服务协议");
            url = "http://stat.vendor.example/public/static/zft-agreement.html";
        } else{
            actionBarView.setTitle("红包常见问题");
            url = "http://stat.vendor.example/public/static/faq.html";
        }
        // Opened before loadUrl and closed by JrmfWebChromeClient on load progress, not by a
        // page-finished event.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading));
        webView.loadUrl(url);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        }
    }


    private void configureWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        webView.setWebViewClient(new JrmfWebViewClient());
        webView.setWebChromeClient(new JrmfWebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //此处设置方法的参照WebSettings类的API文档
        webSettings.setUseWideViewPort(true); // 适应分辨率
        webSettings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from Lollipop (API 21), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 8 * 1024 * 1024 sets an 8 MiB cap for the app cache, stored under the activity's cache
        // directory set just below.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setSupportZoom(true);   //缩放的核心是这两个设置
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    class JrmfWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url); //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            return true;
        }
    }

    class JrmfWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // True on every update at or above 95 (for example at 95 and again at 100), so
            // dialogCloseLoading can run more than once per page, and again for each link that
            // loads.
            if (newProgress >= 95) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
            }
        }
    }
}
