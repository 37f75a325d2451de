package com.cisco.veop.sf_sdk.network.http;

import java.util.HashMap;
import java.util.Map;

/**
 * What to fetch: a URL, with an optional body that makes the request a POST.
 */
public class NetworkRequest {
    public String url;
    public String body;
    /** The HTTP method; null sends a POST when there is a body and a GET otherwise. */
    public String method;
    /** Asks the server for an image. */
    public boolean imageRequest;
    /** Connect and read timeout in ms; 0 keeps the platform's default. */
    public int timeoutMs;
    /** Request headers to send besides those the stack adds. */
    public final Map<String, String> headers = new HashMap<String, String>();
    private volatile boolean cancelled = false;

    public static NetworkRequest create(String url) {
        NetworkRequest request = new NetworkRequest();
        request.url = url;
        return request;
    }

    /** Marks the request cancelled; whoever runs it reports the cancellation instead of a result. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
