package com.velvonex.sdk.iapi.callback;

/**
 * Result callback: statusCode is one of Constants.StatusCode.
 */
public interface ApiCallBack<T> {

    void onFinished(int statusCode, T data);
}
