/*
 * A checked exception that packs a response code and a message into an IabResult, which callers
 * read through getResult().
 */
package com.velvonex.sdk.utils.google.pay;

/**
 * Thrown by IabHelper's synchronous calls; carries the failed IabResult.
 */
public class IabException extends Exception {

    private final IabResult result;

    public IabException(int response, String message) {
        this(response, message, null);
    }

    /**
     * The same message goes both to Exception and to the IabResult; cause may be null.
     */
    public IabException(int response, String message, Exception cause) {
        super(message, cause);
        this.result = new IabResult(response, message);
    }

    public IabResult getResult() {
        return result;
    }
}
