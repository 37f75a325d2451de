package com.cisco.veop.sf_sdk.core;

import java.io.IOException;

/**
 * Types of the HTTP exchanges with the back end.
 */
public final class HttpTransport {

	private HttpTransport() {
	}

	/** An HTTP answer with an error status; it carries the body the server sent with it. */
	public static class ErrorResponse extends IOException {

		private static final long	serialVersionUID	= 1L;

		public final String	body;

		public ErrorResponse(final String body) {
			super(body);
			this.body = body;
		}
	}
}
