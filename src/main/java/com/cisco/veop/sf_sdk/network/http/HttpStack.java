package com.cisco.veop.sf_sdk.network.http;

/**
 * A way of making HTTP requests, for the URLs it can handle.
 */
public interface HttpStack {
    boolean canHandle(NetworkRequest request);

    HttpRequest newRequest();

    /** Takes back a request that newRequest made, once it has run. */
    void recycleRequest(HttpRequest request);
}
