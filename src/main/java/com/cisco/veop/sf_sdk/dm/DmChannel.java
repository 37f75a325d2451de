package com.cisco.veop.sf_sdk.dm;

import com.cisco.veop.sf_sdk.appserver.json.ChannelParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A channel of the line-up: its id, number, name, logos, rights and the events the back end sent
 * with it.
 * <p>
 * Channels are equal when their ids are equal, so a probe holding only an id finds the cached channel.
 */
public final class DmChannel implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String	id			= null;
	public String	name		= null;
	public int		number		= 0;
	public boolean	isPlayable	= false;
	public boolean	isFavorite	= false;
	private boolean	isEntitled	= false;

	public final List<DmImage>	images	= new ArrayList<DmImage>();
	public final DmEventList	events	= new DmEventList();
	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();

	/**
	 * Returns an empty channel. Channels are not pooled: the cache and its shallow copies share them,
	 * so each instance is left to the garbage collector.
	 */
	public static DmChannel obtainInstance() {
		return new DmChannel();
	}

	/** Gives a channel back; see {@link #obtainInstance()}. */
	public static void recycleInstance(final DmChannel obj) {
	}

	/** Gives channels back; see {@link #obtainInstance()}. */
	public static void recycleInstances(final List<DmChannel> list) {
	}

	/**
	 * Returns a copy with its own image list, event list and extended params, holding the same images,
	 * events and values. Emptying the copy's events leaves this channel's events alone.
	 */
	public DmChannel shallowCopy() {
		final DmChannel target = new DmChannel();
		copyTo(target);
		return target;
	}

	/** Gives target this channel's values, in its own containers (see {@link #shallowCopy()}). */
	private void copyTo(final DmChannel target) {
		target.id = id;
		target.name = name;
		target.number = number;
		target.isPlayable = isPlayable;
		target.isFavorite = isFavorite;
		target.isEntitled = isEntitled;
		target.images.addAll(images);
		target.events.setFirstIndex(events.firstIndex);
		target.events.setTotal(events.total);
		target.events.items.addAll(events.items);
		target.extendedParams.putAll(extendedParams);
	}

	/**
	 * Writes the channel as the back end sends it: its fields, logos, events ("schedule") and
	 * extended params.
	 */
	public static void toJson(final DmChannel obj, final JsonGenerator gen) throws IOException {
		gen.writeStartObject();
		gen.writeStringField("id", obj.id);
		gen.writeStringField("name", obj.name);
		gen.writeNumberField("channelNumber", obj.number);
		gen.writeBooleanField("isPlayable", obj.isPlayable);
		gen.writeBooleanField("isEntitled", obj.isEntitled);
		gen.writeBooleanField("isFavorite", obj.isFavorite);
		DmJson.writeImages(gen, "logos", obj.images);
		gen.writeArrayFieldStart("schedule");
		for (final DmEvent event : obj.events.items) {
			DmEvent.toJson(event, gen);
		}
		gen.writeEndArray();
		DmJson.writeParams(gen, obj.extendedParams);
		gen.writeEndObject();
	}

	/**
	 * Reads the channel object the parser stands on into obj, as {@link ChannelParser} reads it.
	 *
	 * @param context the context that encloses the object
	 */
	public static void fromJson(final JsonParser parser, final JsonStreamContext context, final DmChannel obj) throws IOException {
		ChannelParser.getInstance().parseChannel(parser, context).copyTo(obj);
	}

	public final String getId() {
		return id;
	}

	public final void setId(final String id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final void setNumber(final int number) {
		this.number = number;
	}

	/** Sets whether the channel can be played; a missing value (null) counts as false. */
	public final void setIsPlayable(final Boolean isPlayable) {
		this.isPlayable = Boolean.TRUE.equals(isPlayable);
	}

	/** Sets whether the account is entitled to the channel; a missing value (null) counts as false. */
	public final void setIsEntitled(final Boolean isEntitled) {
		this.isEntitled = Boolean.TRUE.equals(isEntitled);
	}

	public final boolean isEntitled() {
		return isEntitled;
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		return (id != null) && (o instanceof DmChannel) && id.equals(((DmChannel) o).id);
	}

	@Override
	public final int hashCode() {
		return (id != null) ? id.hashCode() : System.identityHashCode(this);
	}
}
