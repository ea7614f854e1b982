package com.velvonex.sdk.iapi.common;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told when a WebViewBase page starts and finishes loading.
 */
public interface IPageLoader {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);
}
