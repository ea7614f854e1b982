/* Stand-in for the Facebook SDK's HttpMethod: the methods the stand-in graph answers. */
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
