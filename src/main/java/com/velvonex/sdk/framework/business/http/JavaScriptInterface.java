/*
 * Bridges calls from page script in a WebView to a WebViewCallInterface handler. Each annotated
 * method logs the call and passes its arguments unchanged to the handler. The handler must be set
 * with setmWebViewCallInterface before script calls in. Only pay and backToGame check for a
 * missing handler, and they log an error in that case.
 */
package com.velvonex.sdk.framework.business.http;

import android.webkit.JavascriptInterface;

import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.utils.Log;

public class JavaScriptInterface {

    public static final String INTERFACE_NAME = "android";

    private WebViewCallInterface mWebViewCallInterface;

    public void setmWebViewCallInterface(WebViewCallInterface mWebViewCallInterface) {
        this.mWebViewCallInterface = mWebViewCallInterface;
    }

    @JavascriptInterface
    public void pay(int platform, String params) {
        Log.d("JavaScriptInterface startPay invoke, platform is " + platform + ", params is " + params);
        if(mWebViewCallInterface != null){
            mWebViewCallInterface.pay(platform, params);
        }else{
            Log.e("JavaScriptInterface mWebViewCallInterface is null.");
        }
    }

    @JavascriptInterface
    public void backToGame() {
        Log.d("JavaScriptInterface backToGame invoke");
        if(mWebViewCallInterface != null){
            mWebViewCallInterface.backToGame();
        }else{
            Log.e("JavaScriptInterface mWebViewCallInterface is null.");
        }
    }

    @JavascriptInterface
    public String getOrderParams(int platform) {
        Log.d("JavaScriptInterface getOrderParams invoke");
        return mWebViewCallInterface.getOrderParams(platform);
    }

    @JavascriptInterface
    public void notifyGetOrderSuccess(String orderId) {
        Log.d("JavaScriptInterface notifyGetOrderSuccess invoke");
        mWebViewCallInterface.notifyGetOrderSuccess(orderId);
    }

    @JavascriptInterface
    public void notifyPayResult(String params) {
        Log.d("JavaScriptInterface notifyPayResult invoke");
        mWebViewCallInterface.notifyPayResult(params);
    }

    @JavascriptInterface
    public void showDialogFromWeb(String msg) {
        Log.d("JavaScriptInterface showDialogFromWeb invoke");
        mWebViewCallInterface.showDialogFromWeb(msg);
    }

    @JavascriptInterface
    public void hideDialogFromWeb() {
        Log.d("JavaScriptInterface hideDialogFromWeb invoke");
        mWebViewCallInterface.hideDialogFromWeb();
    }
}
