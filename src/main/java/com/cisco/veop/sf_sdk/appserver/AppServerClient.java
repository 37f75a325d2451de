package com.cisco.veop.sf_sdk.appserver;

import java.io.IOException;

/**
 * Types shared by the clients of the operator's back end.
 */
public final class AppServerClient {

	private AppServerClient() {
	}

	/**
	 * A request the back end refused with an error body ({"errorResponse":{"errorCode":"..."}}); it
	 * carries the error code as the back end wrote it.
	 */
	public static class ServerException extends IOException {

		private static final long	serialVersionUID	= 1L;

		public final String	errorCode;

		public ServerException(final String errorCode) {
			super("server error " + errorCode);
			this.errorCode = errorCode;
		}
	}
}
