package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.sf_sdk.appserver.ServiceDiscovery;
import com.cisco.veop.sf_sdk.log.HttpRequests;
import com.cisco.veop.sf_sdk.log.ObjectPool;
import com.cisco.veop.sf_sdk.network.http.HttpRequest;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Pool of reusable HTTP connections that retry through service discovery.
 */
public class SecureHttpConnectionPool extends HttpRequests {

	/**
	 * SSL socket factory handed to every connection.
	 */
	private SSLSocketFactory sslSocketFactory = null;

	/**
	 * Hostname verifier handed to every connection.
	 */
	private HostnameVerifier hostnameVerifier = null;
	
	/**
	 * Reusable connection objects.
	 */
	private final ObjectPool<RetryingConnection> connectionPool = new ObjectPool<RetryingConnection>(10, 100, RetryingConnection.class);

	@Override
	public void setSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	@Override
	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}
	
	@Override
	public HttpRequest createRequest() {
		RetryingConnection conn = connectionPool.obtain();
		// Pooled objects are reused, so owner, factory and verifier are set again on every
		// acquire. They are null if the setters were never called.
		conn.setPool(this);
		conn.setSocketFactory(sslSocketFactory);
		conn.setHostnameVerifier(hostnameVerifier);
		return conn;
	}

	@Override
	public void releaseRequest(HttpRequest conn) {
		if (conn instanceof RetryingConnection) {
			RetryingConnection regConn = (RetryingConnection)conn;
			// Reset before returning to the pool so that the next user starts with no retries and
			// no endpoint. Connections of any other type are not pooled.
			regConn.reset();
			connectionPool.release(regConn);
		}
	}

	@Override
	public void trim() {
		connectionPool.trim();
	}

	public static class RetryingConnection extends HttpRequests.HttpRequestBase {

		/**
		 * Failure count at which no further retry is made.
		 */
		private static final int maxRetries = 3;

		/**
		 * Current number of failures, cleared when the connection is reset.
		 */
		private int retryCount = 0;
		
		/**
		 * The service discovery endpoint picked for the current request, or null.
		 */
		private ServiceDiscovery.Endpoint csdsEndpoint = null;
		
		@Override
		protected void onResponse(ResponseHandler credentialProvider, NetworkRequest request, HttpURLConnection connection, int statusCode, Map<String, String> headers) {
			
			// Reported before the base class handles the response.
			Analytics.reportHttpResponse(request, connection, statusCode, headers);

			super.onResponse(credentialProvider, request, connection, statusCode, headers);
		}

		@Override
		protected void onFailure(ResponseHandler credentialProvider, NetworkRequest request, HttpURLConnection connection, IOException ex) {
		
			Analytics.reportHttpFailure(request, connection, ex);

			super.onFailure(credentialProvider, request, connection, ex);
		}
	
		@Override
		public void reset() {
			super.reset();

			// Clears the retry state that belongs to the request just finished.
			retryCount = 0;
			csdsEndpoint = null;
		}

		/**
		 * Resolves the request URL, substituting the service discovery endpoint for 'SessionGuard' if necessary.
		 * 
		 * @return The resolved URL.
		 */
		@Override
		protected String resolveUrl(NetworkRequest request) {
			String url;

			if (!request.url.startsWith("https://SessionGuard")) {
				url = request.url;
			} else {
				csdsEndpoint = ServiceDiscovery.getInstance().getEndpoint("SessionGuard");

				url = csdsEndpoint.baseUrl + request.url.substring("https://SessionGuard".length());
			}

			return url;
		}

		/**
		 * Performs the request and retries it on another endpoint when service discovery allows it.
		 */
		@Override
		protected void performRequest(NetworkRequest request, HttpURLConnection connection, int[] responseCode, Map<String, String> headerLog) throws IOException {

			try {

				super.performRequest(request, connection, responseCode, headerLog);

				// Endpoint success is reported only in csds mode and only when an endpoint was
				// picked.
				if (ClientFlags.serviceDiscoveryMode == ClientFlags.DiscoveryMode.csds && csdsEndpoint != null) {
					ServiceDiscovery.getInstance().reportSuccess(csdsEndpoint);
				}
			} catch (IOException ex) {
				// A retry happens only in csds mode, with an endpoint, and when reportFailure
				// returns true.
				if (ClientFlags.serviceDiscoveryMode == ClientFlags.DiscoveryMode.csds && csdsEndpoint != null && ServiceDiscovery.getInstance().reportFailure(csdsEndpoint, ex)) {
					retryCount += 1;
					// With maxRetries 3, the 1st and 2nd failures are retried and the 3rd is
					// thrown.
					if (retryCount < maxRetries) {
						closeConnection();
						sendRequest(request);
						// The retried request's outcome stands, and the original exception is not
						// thrown.
						return;
					}
				}

				throw ex;
			}
		}
	}
}
