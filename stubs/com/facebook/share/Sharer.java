/* Stand-in for the Facebook SDK's Sharer: Result is what a successful share reports. */
package com.facebook.share;

public interface Sharer {

    final class Result {
        public Result() {}
    }
}
