/*
 * HTTP stack serving http and https requests from a pool of reusable HeaderHttpRequest objects.
 * Each request handed out carries the socket factory, hostname verifier and header map that the
 * stack holds at that moment, and recycleRequest resets it and returns it to the pool.
 * HeaderHttpRequest adds the stored headers to each connection it opens.
 */
package com.cisco.veop.sf_sdk.log;

import android.text.TextUtils;

import com.cisco.veop.sf_sdk.network.http.HttpRequest;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class SslHttpStack implements HttpStack {
    private SSLSocketFactory sslSocketFactory = null;
    private HostnameVerifier hostnameVerifier = null;
    private Map<String, String> headers = null;
    private final ObjectPool<HeaderHttpRequest> requestPool = new ObjectPool<HeaderHttpRequest>(10, 100, HeaderHttpRequest.class);

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setHostnameVerifier(HostnameVerifier v) {
        this.hostnameVerifier = v;
    }
    
    /**
     * Expects a JSON object whose keys become strings and whose values are turned into strings
     * with null kept as null. The map is replaced as a whole, so requests already holding the old
     * map keep it; on a parse failure the error is logged and the previous headers stay.
     */
    public void setHeaders(String headersJson) {
        Map<?, ?> tempHeaders;
        try {
            tempHeaders = JsonMapper.getObjectMapper().readValue(headersJson, Map.class);
            Map<String, String> newHeaders = new HashMap<String, String>();
            for (Map.Entry<?, ?> entry : tempHeaders.entrySet()) {
                Object value = entry.getValue();
                newHeaders.put(String.valueOf(entry.getKey()), value == null ? null : value.toString());
            }
            headers = newHeaders;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public boolean canHandle(NetworkRequest request) {
        return !TextUtils.isEmpty(request.url) && (request.url.startsWith("http://") || request.url.startsWith("https://"));
    }

    @Override
    public HttpRequest newRequest() {
        HeaderHttpRequest ret = requestPool.obtain();
        ret.setPool(this);        
        // Settings are applied on every obtain, so changes made later through the setters reach
        // only requests obtained afterwards; the header map is shared by reference, not copied.
        ret.setSocketFactory(sslSocketFactory);
        ret.setHostnameVerifier(hostnameVerifier);
        ret.setHeaders(headers);        
        return ret;
    }

    @Override
    public void recycleRequest(HttpRequest request) {
        // Requests of any other type are ignored and never enter the pool.
        if (request instanceof HeaderHttpRequest) {
            HeaderHttpRequest headerRequest = (HeaderHttpRequest) request;
            headerRequest.reset();
            requestPool.release(headerRequest);
        }
    }
    
    public void clearPool() {
        requestPool.trim();
    }

    public static final class HeaderHttpRequest extends HttpRequests.HttpRequestBase {
        private Map<String, String> headers = null;
        
        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
        
        @Override
        protected HttpURLConnection openConnection(NetworkRequest request) throws IOException {
            HttpURLConnection con = super.openConnection(request);
            
            // setRequestProperty replaces any value already set for the same key; with no headers
            // set, the connection is returned unchanged.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            
            return con;
        }
    }
}
