// Stand-in for the Facebook SDK's HttpMethod (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link).
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
