/*
 * Turns page start and page finish into setLoading(true) and setLoading(false), which each
 * subclass implements for its own screen.
 */
package com.mivorio.dev137436.app254372;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web client of an Html screen: shows the refresh item's progress while a page loads.
 */
abstract class PageProgressClient extends WebViewClient {

    /**
     * Sets the screen's progress flag and shows or hides its progress.
     */
    abstract void setLoading(boolean loading);

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The WebViewClient behaviour runs first; if onPageFinished is never called the progress
        // stays shown.
        super.onPageStarted(view, url, favicon);
        setLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        setLoading(false);
    }
}
