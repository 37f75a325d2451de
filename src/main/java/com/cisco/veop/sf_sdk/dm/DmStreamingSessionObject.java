package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A streaming session opened at the back end for one playback: the address of the stream, the kind of
 * content ("linear", "cdvr", "vod", "trailer", "TSTV") and the start position. Capture times and trick-mode
 * restrictions are kept in {@link #extendedParams} under the "STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_*" keys.
 */
public final class DmStreamingSessionObject implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String	sessionPlaybackUrl	= null;
	private String	sessionContentType	= null;
	private long	sessionPlaybackTime	= 0;

	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();

	public final String getSessionPlaybackUrl() {
		return sessionPlaybackUrl;
	}

	public final void setSessionPlaybackUrl(final String sessionPlaybackUrl) {
		this.sessionPlaybackUrl = sessionPlaybackUrl;
	}

	public final void setSessionContentType(final String sessionContentType) {
		this.sessionContentType = sessionContentType;
	}

	/** Sets the position (ms) at which the playback starts. */
	public final void setSessionPlaybackTime(final long sessionPlaybackTime) {
		this.sessionPlaybackTime = sessionPlaybackTime;
	}
}
