package com.cisco.veop.sf_sdk.appserver.json;

import java.io.Serializable;

/**
 * Values the back end attaches to events and store classifications, kept in their extended params.
 */
public final class Extras {

	private Extras() {
	}

	/**
	 * The branding of an event or a shop (under "EVENT_EXTENDED_PARAMS_BRANDING" or
	 * "STORE_CLASSIFICATION_EXTENDED_PARAMS_BRANDING"): the URLs of its logo and of its background image.
	 */
	public static final class Branding implements Serializable {

		private static final long	serialVersionUID	= 1L;

		public final String	logo;
		public final String	image;

		public Branding(final String logo, final String image) {
			this.logo = logo;
			this.image = image;
		}
	}
}
