/*
 * HTTP client whose connection factories are, in order, a pooled SSL request factory and then a
 * default stack. The pool hands out reusable request objects set up with the current socket
 * factory and hostname verifier. It resets them when they are released, and each response or
 * failure is reported to Analytics before the base handling runs.
 */
package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.core.HttpClient;
import com.cisco.veop.sf_sdk.log.DefaultHttpStack;
import com.cisco.veop.sf_sdk.log.HttpRequests;
import com.cisco.veop.sf_sdk.log.ObjectPool;
import com.cisco.veop.sf_sdk.network.http.HttpRequest;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class SecureHttpClient extends HttpClient {

  /**
   * Arrays.asList gives a fixed-size list, and the same instance is returned on every call.
   */
  private final List<HttpStack> connectionFactories = Arrays.asList(new HttpStack[]{new SslConnectionPool(), new DefaultHttpStack()});

  public SecureHttpClient(final SessionManager sessionManager) {
    super(sessionManager);
  }

  @Override
  protected List<HttpStack> getConnectionFactories() {
    return connectionFactories;
  }

  private static class SslConnectionPool extends HttpRequests {

    /**
     * These fields are copied into each request when it is created, so a later setter call affects
     * only requests obtained after it.
     */
    private SSLSocketFactory socketFactory = null;
    private HostnameVerifier hostnameVerifier = null;

    private final ObjectPool<PooledSslConnection> connectionPool = new ObjectPool<SslConnectionPool.PooledSslConnection>(10, 100, PooledSslConnection.class);

    @Override
    public void setSocketFactory(final SSLSocketFactory socketFactory) {
      this.socketFactory = socketFactory;
    }

    @Override
    public void setHostnameVerifier(final HostnameVerifier hostnameVerifier) {
      this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public HttpRequest createRequest() {
      final PooledSslConnection pooledConnection = connectionPool.obtain();
      // Each reused object is set up again on every obtain, so no earlier owner's settings carry
      // over.
      pooledConnection.setPool(this);
      pooledConnection.setSocketFactory(socketFactory);
      pooledConnection.setHostnameVerifier(hostnameVerifier);
      return pooledConnection;
    }

    @Override
    public void releaseRequest(final HttpRequest connection) {
      // Requests from other factories are ignored and not pooled.
      if (connection instanceof PooledSslConnection) {
        final PooledSslConnection pooledConnection = (PooledSslConnection) connection;
        // Reset comes before release so the next obtain() gets a cleared object.
        pooledConnection.reset();
        connectionPool.release(pooledConnection);
      }
    }

    @Override
    public void trim() {
      connectionPool.trim();
    }

    public static class PooledSslConnection extends HttpRequestBase {

      @Override
      protected void onResponse(final ResponseHandler responseHandler, final NetworkRequest request, final HttpURLConnection connection, final int statusCode, final Map<String, String> headers) {
        // Tracking runs before the base handler, so it sees the response even if the handler
        // throws.
        Analytics.trackResponse(request, connection, statusCode, headers);
        super.onResponse(responseHandler, request, connection, statusCode, headers);
      }

      @Override
      protected void onFailure(final ResponseHandler responseHandler, final NetworkRequest request, final HttpURLConnection connection, final IOException exception) {
        // Failures are tracked the same way, before the base failure handling.
        Analytics.trackFailure(request, connection, exception);
        super.onFailure(responseHandler, request, connection, exception);
      }
    }
  }
}
