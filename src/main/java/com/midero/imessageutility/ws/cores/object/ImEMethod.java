/*
 * HTTP methods for a request; name() is used verbatim as the request method.
 */
package com.midero.imessageutility.ws.cores.object;

public enum ImEMethod {
    GET, POST;
}
