package com.velvonex.sdk.utils.google.pay;

/**
 * Base64 text of bytes (standard alphabet, padded, no line breaks).
 */
public class Base64 {

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
