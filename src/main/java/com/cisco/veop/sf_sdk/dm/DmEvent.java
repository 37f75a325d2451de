package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An event or asset: a linear programme, a catch-up or live-restart version of one, a recording or a
 * VOD asset, told apart by {@link #source} ("EVENT_SOURCE_TYPE_*") and {@link #type}
 * ("EVENT_CONTENT_TYPE_*"). Further data is kept in {@link #extendedParams} under the
 * "EVENT_EXTENDED_PARAMS_*" keys.
 * <p>
 * Events are equal when their ids are equal, so lists find an event again by a fresher copy of it.
 * An event without an id (a blank padding event) is equal only to itself.
 */
public final class DmEvent implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String	id				= null;
	public String	title			= null;
	public String	source			= null;
	public String	type			= null;
	public String	channelId		= null;
	public String	channelName		= null;
	public int		channelNumber	= 0;
	/** The start time in ms. */
	public long		startTime		= 0;
	/** The duration in ms. */
	public long		duration		= 0;

	public final List<DmImage>	images			= new ArrayList<DmImage>();
	public final List<DmImage>	channelImages	= new ArrayList<DmImage>();
	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();

	/**
	 * Returns a blank event. Events are not pooled: lists and their shallow copies share them, so each
	 * instance is left to the garbage collector.
	 */
	public static DmEvent obtainInstance() {
		return new DmEvent();
	}

	public final String getId() {
		return id;
	}

	public final void setId(final String id) {
		this.id = id;
	}

	public final String getChannelId() {
		return channelId;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final long getDuration() {
		return duration;
	}

	/** Returns the end time in ms: the start time plus the duration. */
	public final long getEndTime() {
		return startTime + duration;
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		return (id != null) && (o instanceof DmEvent) && id.equals(((DmEvent) o).id);
	}

	@Override
	public final int hashCode() {
		return (id != null) ? id.hashCode() : System.identityHashCode(this);
	}
}
