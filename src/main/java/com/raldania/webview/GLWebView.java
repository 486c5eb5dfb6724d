/*
 * Enables JavaScript once, in the constructor used when the view is inflated from layout XML;
 * every other setting keeps WebView's defaults.
 */
package com.raldania.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The game page's WebView, with JavaScript on for the "android" bridge.
 */
public class GLWebView extends WebView {

    public GLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
