/*
 * Forwards WebView load progress, 0 to 100, to the one listener the screen sets; with none set,
 * progress reaches only the base class.
 */
package com.velnetor.walletlib.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's load progress to the screen.
 */
public class JrmfWebChromeClient extends WebChromeClient {

    private WebLoadChangeListener listener;

    public interface WebLoadChangeListener {
        void progressChange(int newProgress);
    }

    public void setWebLoadChangeListener(WebLoadChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.progressChange(newProgress);
        }
    }
}
