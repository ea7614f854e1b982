package com.velvonex.sdk.utils.google.pay;

/**
 * Outcome of a billing operation: a billing response code (0 is OK) or one of IabHelper's own
 * negative codes (-1005 user cancelled, ...), with a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
