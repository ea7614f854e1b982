/*
 * Builds the WebView that SDK pages load in. The constructor wires the JavaScript bridge and a
 * WebViewClient that forwards page start and page finish to whatever IPageLoader is set at that
 * moment. Both setters can be called any time after construction. The bridge object stays the same
 * one throughout; only its WebViewCallInterface changes.
 */
package com.velvonex.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvonex.sdk.framework.business.http.JavaScriptInterface;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;

/**
 * WebView with JavaScript on and the SDK's JavaScriptInterface added under
 * JavaScriptInterface.INTERFACE_NAME. Page start and finish are passed to the IPageLoader.
 */
public class WebViewBase extends WebView {

    /**
     * One bridge per view; setWebViewCallInterface updates it in place, so the interface never has
     * to be added again.
     */
    private JavaScriptInterface mJavaScriptInterface;
    /**
     * May be null; page events before it is set are simply not forwarded.
     */
    private IPageLoader mIPageLoader;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewBase(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        mJavaScriptInterface = new JavaScriptInterface();
        addJavascriptInterface(mJavaScriptInterface, JavaScriptInterface.INTERFACE_NAME);
        // Links load inside this view (WebViewClient's default), not in a browser.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The base call runs first, then the loader sees the same view, url and favicon.
                super.onPageStarted(view, url, favicon);
                if (mIPageLoader != null) {
                    mIPageLoader.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mIPageLoader != null) {
                    mIPageLoader.onPageFinished(view, url);
                }
            }
        });
    }

    public void setWebViewCallInterface(WebViewCallInterface webViewCallInterface) {
        mJavaScriptInterface.setmWebViewCallInterface(webViewCallInterface);
    }

    public void setIPageLoader(IPageLoader iPageLoader) {
        mIPageLoader = iPageLoader;
    }
}
