package com.velvonex.sdk.iapi.common;

/**
 * The calls the pay web page makes through JavaScriptInterface.
 */
public interface WebViewCallInterface {

    void pay(int platform, String params);

    void backToGame();

    /**
     * Returns the order parameters as JSON text.
     */
    String getOrderParams(int platform);

    void notifyGetOrderSuccess(String orderId);

    void notifyPayResult(String params);

    void showDialogFromWeb(String message);

    void hideDialogFromWeb();
}
