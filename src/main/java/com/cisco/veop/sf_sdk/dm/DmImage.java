package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;

/**
 * An image of a channel, event or classification as the back end describes it: its address, its kind
 * ("regular" for a channel logo), its MIME type and its size in pixels.
 */
public final class DmImage implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public int		width	= 0;
	public int		height	= 0;
	public String	type	= null;
	public String	mimeType	= null;
	public String	url		= null;

	/**
	 * Returns an empty image. Images are not pooled: shallow copies of channels and events share them, so
	 * each instance is left to the garbage collector.
	 */
	public static DmImage obtainInstance() {
		return new DmImage();
	}

	/** Gives an image back; see {@link #obtainInstance()}. */
	public static void recycleInstance(final DmImage obj) {
	}

	public final void setWidth(final int width) {
		this.width = width;
	}

	public final void setHeight(final int height) {
		this.height = height;
	}

	public final void setType(final String type) {
		this.type = type;
	}

	public final void setMimeType(final String mimeType) {
		this.mimeType = mimeType;
	}

	public final void setUrl(final String url) {
		this.url = url;
	}
}
