package com.cisco.veop.sf_sdk.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Receives the outcome of an HttpRequest: the response, or the failure.
 */
public interface ResponseHandler {
    /**
     * @param body the response body (the error body for status 400 and above); it is closed
     *             after this returns
     * @throws IOException a failure reading the body, which is then reported to onFailure
     */
    void onResponse(NetworkRequest request, int statusCode, Map<String, String> headers, InputStream body) throws IOException;

    void onFailure(NetworkRequest request, IOException error);
}
