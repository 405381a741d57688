package com.talmero.booktime.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView: JavaScript and DOM storage on (the pages talk to the app through WebNative),
 * links open inside the view, and the loading progress is reported to an OnWebViewListener. A
 * screen that sets its own WebChromeClient takes over the progress reports.
 */
public class MerchantWebView extends WebView implements IWebView {

    private OnWebViewListener onWebViewListener;

    public MerchantWebView(Context context) {
        super(context);
        init();
    }

    public MerchantWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // a plain client keeps followed links in this view instead of a browser
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (onWebViewListener != null) {
                    onWebViewListener.WebViewOnProgressChanged(view, newProgress);
                }
            }
        });
    }

    /** null stops the reports. */
    public void setOnWebViewListener(OnWebViewListener listener) {
        onWebViewListener = listener;
    }

    public interface OnWebViewListener {
        /** newProgress runs from 0 to 100, where 100 means the page has loaded. */
        void WebViewOnProgressChanged(WebView view, int newProgress);
    }
}
