package com.cisco.veop.sf_sdk.log;

import com.cisco.veop.sf_sdk.network.http.HttpRequest;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;

/**
 * Plain HttpURLConnection stack for http and https with the platform's TLS defaults. Its requests
 * are not pooled.
 */
public class DefaultHttpStack implements HttpStack {
    @Override
    public boolean canHandle(NetworkRequest request) {
        String url = request.url;
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public HttpRequest newRequest() {
        return new HttpRequests.HttpRequestBase();
    }

    @Override
    public void recycleRequest(HttpRequest request) {
        // Nothing to take back: every request is new.
    }
}
