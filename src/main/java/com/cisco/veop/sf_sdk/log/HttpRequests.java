package com.cisco.veop.sf_sdk.log;

import android.text.TextUtils;

import com.cisco.veop.sf_sdk.network.http.HttpRequest;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS stack with pooled requests. Each request it hands out carries the stack's TLS settings
 * as they were when the request was created, and goes back to the pool when it has run.
 */
public class HttpRequests implements HttpStack {
    private SSLSocketFactory socketFactory = null;
    private HostnameVerifier hostnameVerifier = null;
    private final ObjectPool<HttpRequestBase> requestPool = new ObjectPool<HttpRequestBase>(10, 100, HttpRequestBase.class);

    public void setSocketFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    /** Only https: the stack exists for its TLS settings. */
    @Override
    public boolean canHandle(NetworkRequest request) {
        return request.url != null && request.url.startsWith("https://");
    }

    @Override
    public HttpRequest newRequest() {
        return createRequest();
    }

    @Override
    public void recycleRequest(HttpRequest request) {
        releaseRequest(request);
    }

    public HttpRequest createRequest() {
        HttpRequestBase request = requestPool.obtain();
        request.setPool(this);
        request.setSocketFactory(socketFactory);
        request.setHostnameVerifier(hostnameVerifier);
        return request;
    }

    public void releaseRequest(HttpRequest request) {
        if (request instanceof HttpRequestBase) {
            ((HttpRequestBase) request).reset();
            requestPool.release((HttpRequestBase) request);
        }
    }

    public void trim() {
        requestPool.trim();
    }

    /**
     * One request over HttpURLConnection. Subclasses hook in at each step: where the URL goes
     * (resolveUrl), the connection (openConnection), the exchange (performRequest) and the
     * outcome (onResponse, onFailure).
     */
    public static class HttpRequestBase implements HttpRequest {
        private HttpStack pool = null;
        private SSLSocketFactory socketFactory = null;
        private HostnameVerifier hostnameVerifier = null;
        private HttpURLConnection connection = null;
        private final int[] responseCode = {-1};
        private final Map<String, String> headers = new HashMap<String, String>();

        /** The stack the request goes back to once it has run; null for none. */
        public void setPool(HttpStack pool) {
            this.pool = pool;
        }

        public void setSocketFactory(SSLSocketFactory socketFactory) {
            this.socketFactory = socketFactory;
        }

        public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
        }

        @Override
        public void execute(NetworkRequest request, ResponseHandler handler) {
            try {
                sendRequest(request);
                // The connection and status are those of the last send, so a subclass that
                // sends again from performRequest reports the outcome of that retry.
                onResponse(handler, request, connection, responseCode[0], headers);
            } catch (IOException e) {
                onFailure(handler, request, connection, e);
            } finally {
                closeConnection();
                if (pool != null) {
                    pool.recycleRequest(this);
                }
            }
        }

        protected void sendRequest(NetworkRequest request) throws IOException {
            connection = openConnection(request);
            responseCode[0] = -1;
            headers.clear();
            performRequest(request, connection, responseCode, headers);
        }

        protected String resolveUrl(NetworkRequest request) {
            return request.url;
        }

        protected HttpURLConnection openConnection(NetworkRequest request) throws IOException {
            HttpURLConnection con = (HttpURLConnection) new URL(resolveUrl(request)).openConnection();
            if (con instanceof HttpsURLConnection) {
                // Unset values keep the platform defaults.
                if (socketFactory != null) {
                    ((HttpsURLConnection) con).setSSLSocketFactory(socketFactory);
                }
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
                }
            }
            if (request.imageRequest) {
                con.setRequestProperty("Accept", "image/*");
            }
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.timeoutMs > 0) {
                con.setConnectTimeout(request.timeoutMs);
                con.setReadTimeout(request.timeoutMs);
            }
            return con;
        }

        /** Sends the request with its method (by default a POST when it has a body) and reads the status and the headers. */
        protected void performRequest(NetworkRequest request, HttpURLConnection connection, int[] responseCode, Map<String, String> headerLog) throws IOException {
            if (request.method != null) {
                connection.setRequestMethod(request.method);
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            responseCode[0] = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null name.
                if (header.getKey() != null) {
                    headerLog.put(header.getKey(), TextUtils.join(",", header.getValue()));
                }
            }
        }

        protected void onResponse(ResponseHandler handler, NetworkRequest request, HttpURLConnection connection, int statusCode, Map<String, String> headers) {
            try (InputStream body = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                handler.onResponse(request, statusCode, headers, body);
            } catch (IOException e) {
                onFailure(handler, request, connection, e);
            }
        }

        protected void onFailure(ResponseHandler handler, NetworkRequest request, HttpURLConnection connection, IOException error) {
            handler.onFailure(request, error);
        }

        protected void closeConnection() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        public void reset() {
            closeConnection();
            pool = null;
            socketFactory = null;
            hostnameVerifier = null;
            responseCode[0] = -1;
            headers.clear();
        }
    }
}
