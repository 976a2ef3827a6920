/*
 * Shows a page in a WebView, opened through start with a url extra and loaded with a Referer
 * header from JrmfClient.getBaseUrl(). A WebViewClient handles every navigation itself. A
 * result.shtml address is parsed by parseResult and decides whether to notify a PayTypeActivity
 * and close. weixin links go to another app, and other links load in place. A load failure
 * switches the ViewAnimator to the error view and keeps the failing URL; tapping that view reloads
 * it, and the loading dialog closes once progress reaches 95.
 */
package com.velnetor.rplib.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.velnetor.rplib.R;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ToastUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    WebView       webView;
    /**
     * Only assigned in onReceivedError, so it holds the last failing URL for the error view's
     * retry; initData loads its page from a local variable instead.
     */
    String        url;
    ViewAnimator  viewAnimator;     //切换显示视图
    private FrameLayout errorLayout;        //错误视图

    /**
     * Stores the address under the key url, which initData reads back from the bundle.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_browsers;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        webView = (WebView) findViewById(R.id.webView);
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnim);
        errorLayout = (FrameLayout) findViewById(R.id.fl_error);
        initWebSettings();
    }

    @Override
    public void initListener() {
        super.initListener();
        // Retry reloads the remembered URL with the same Referer header and returns to child 0,
        // the page view; the dialog opened here is closed by the chrome client's progress
        // callback.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading));
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", JrmfClient.getBaseUrl());
                    webView.loadUrl(url, header);
                    viewAnimator.setDisplayedChild(0);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle bundle, Bundle savedInstanceState) {
        // A fresh launch loads the page, while a recreated activity (non-null saved state)
        // finishes instead of loading again.
        if (savedInstanceState == null) {
            // Back icon hidden; onBackPressed below is empty as well, so neither closes this
            // screen.
            actionBarView.getIvBack().setVisibility(View.GONE);
            actionBarView.setTitle(getString(R.string.jrmf_rp_wx));
            String url = bundle.getString("url");
            Map<String, String> header = new HashMap<>();
            header.put("Referer", JrmfClient.getBaseUrl());
            webView.loadUrl(url, header);
        } else {
            finish();
        }
    }

    private void initWebSettings() {
        webView.requestFocus();
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        // Mixed content mode exists from API 21; with NEVER_ALLOW, HTTP resources inside an HTTPS
        // page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes (8 MB) of application cache, kept in the app cache
        // directory.
        set.setAppCacheMaxSize(1024 * 1024 * 8);
        set.setAppCacheEnabled(true);
        set.setAppCachePath(getCacheDir().getAbsolutePath());
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setAllowFileAccess(true);
        set.setSavePassword(false);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setLoadsImagesAutomatically(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        initWebViewClient();
        initWebChromeClient();
    }

    /**
     * 初始化WebViewClient
     */
    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("failingUrl:" + failingUrl);
                if (view != null) {
                    // Replaces the browser's own error page with a blank one while the
                    // ViewAnimator switches to child 1, the error layout.
                    view.loadUrl("about:blank");
                }
                viewAnimator.setDisplayedChild(1);
                url = failingUrl;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(url);
                // SUCCESS notifies an open PayTypeActivity, if any, and finishes. Any other code
                // shows the URL-decoded respMsg and finishes. An unparsable result URL shows an
                // error toast and keeps the page open.
                if (url.contains("result.shtml")) {
                    H5ResultBean resultBean = parseResult(url);
                    if (resultBean != null) {
                        if ("SUCCESS".equals(resultBean.resultCode)) {
                            PayTypeActivity payTypeActivity = CusActivityManager.getInstance().findActivity(PayTypeActivity.class);
                            if (payTypeActivity != null) {
                                payTypeActivity.onPayFinished(false);
                            }
                            finish();
                        } else {
                            ToastUtil.showToast(context, URLDecoder.decode(resultBean.respMsg));
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.jrmf_rp_deposit_h5_notify_error));
                        LogUtil.e("生成ResultBean失败：" + url);
                    }
                } else if (url.startsWith("weixin")) {
                    // If no installed app handles the weixin link, startActivity throws and a tip
                    // toast is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, getString(R.string.jrmf_rp_no_wx_tip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Takes the first three query parameters by position, not by name, keeping the text after the
     * first '=' of each. For ...result.shtml?transCode=01&resultCode=SUCCESS&respMsg=ok the second
     * split part is "?transCode=01&resultCode=SUCCESS&respMsg=ok", giving 01, SUCCESS and ok.
     * Returns null if the marker is absent or fewer than three parameters follow.
     */
    final H5ResultBean parseResult(String url) {
        H5ResultBean resultBean = null;
        // The pattern is a regular expression: the dot matches any character and the trailing
        // slash is optional.
        String[] split = url.split("result.shtml/?");
        if (split != null && split.length >= 2) {
            String content = split[1];
            String[] params = content.split("&");
            if (params != null && params.length >= 3) {
                String tranCode = params[0];
                String resultCode = params[1];
                String errMsg = params[2];
                resultBean = new H5ResultBean();
                // A parameter without '=' gives indexOf -1, so substring(0) keeps it whole.
                resultBean.transCode = tranCode.substring(tranCode.indexOf("=") + 1);
                resultBean.resultCode = resultCode.substring(resultCode.indexOf("=") + 1);
                resultBean.respMsg = errMsg.substring(errMsg.indexOf("=") + 1);
            }
        }
        return resultBean;
    }

    /**
     * 初始化WebChromeClient
     */
    private void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Every progress report of 95 or more tries to close the loading dialog; errors
                // from that call are only logged.
                if (newProgress >= 95) {
                    try {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                    } catch (Exception e) {
                        LogUtil.e("CommonProgressDialog", e);
                    }
                }
            }
        });
    }

    /**
     * Back presses are swallowed without calling super, so the back key does not close this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Detaches the WebView from its parent before destroy() and clears the reference.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Filled by parseResult; a resultCode of SUCCESS selects the branch that calls onPayFinished.
     */
    class H5ResultBean {
        /**
         * 交易类型
         */
        public String transCode;
        /**
         * 交易结果码
         */
        public String resultCode;
        /**
         * 错误信息
         */
        public String respMsg;
    }
}
