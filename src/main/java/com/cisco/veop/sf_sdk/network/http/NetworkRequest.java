package com.cisco.veop.sf_sdk.network.http;

/**
 * What to fetch: a URL, with an optional body that makes the request a POST.
 */
public class NetworkRequest {
    public String url;
    public String body;
    /** Asks the server for an image. */
    public boolean imageRequest;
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
