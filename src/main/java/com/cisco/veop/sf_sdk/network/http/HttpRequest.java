package com.cisco.veop.sf_sdk.network.http;

/**
 * A request handle made by an HttpStack. It runs one request and then goes back to its stack.
 */
public interface HttpRequest {
    /** Runs the request on the calling thread and reports the outcome to the handler. */
    void execute(NetworkRequest request, ResponseHandler handler);
}
