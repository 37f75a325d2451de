package com.cisco.veop.sf_sdk.core;

import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;

import java.io.IOException;
import java.util.List;

/**
 * Makes HTTP requests through the first of its stacks that can handle the request's URL.
 */
public class HttpClient {
    private final SessionManager sessionManager;
    private List<HttpStack> modules = null;

    public HttpClient(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /** The stacks to try, in order; by default the modules of the session manager. */
    protected synchronized List<HttpStack> getConnectionFactories() {
        if (modules == null) {
            modules = sessionManager.createModules();
        }
        return modules;
    }

    /** Runs the request on the calling thread and reports the outcome to the handler. */
    public void execute(NetworkRequest request, ResponseHandler handler) {
        for (HttpStack stack : getConnectionFactories()) {
            if (stack.canHandle(request)) {
                stack.newRequest().execute(request, handler);
                return;
            }
        }
        handler.onFailure(request, new IOException("No HTTP stack for " + request.url));
    }
}
