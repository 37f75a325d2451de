package com.cisco.veop.client.appcache.branding;

import android.graphics.Color;

/**
 * The branding of an event or a shop as screens apply it: the URLs of its logo and of its
 * background image, and the colour of the text shown over it.
 */
public class Branding {
	public final String logo;
	public final String image;
	/** The colour of text over the branding's background; white unless set otherwise. */
	public int textColor = Color.WHITE;

	public Branding(String logo, String image) {
		this.logo = logo;
		this.image = image;
	}
}
