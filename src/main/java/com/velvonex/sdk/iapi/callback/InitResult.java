/*
 * Carries the message of an SDK initialization result and prints it in toString for logging.
 */
package com.velvonex.sdk.iapi.callback;

public class InitResult {

    private String message;

    public InitResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "InitResult{message='" + message + "'}";
    }
}
