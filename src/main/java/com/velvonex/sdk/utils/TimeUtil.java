package com.velvonex.sdk.utils;

public class TimeUtil {

    /**
     * The current time in seconds since 1970-01-01 UTC.
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
