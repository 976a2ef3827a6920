package com.velnetor.walletlib.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the wallet's pages inside the WebView.
 */
public class JrmfWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link, of any scheme, inside this
        // WebView.
        view.loadUrl(url);
        return true;
    }
}
