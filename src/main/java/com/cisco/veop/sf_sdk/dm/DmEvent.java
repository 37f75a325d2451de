package com.cisco.veop.sf_sdk.dm;

import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.log.ObjectCopyUtil;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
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

	/** Returns a copy that shares nothing with this event. */
	public DmEvent deepCopy() {
		return (DmEvent) ObjectCopyUtil.copy(this);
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

	/** Returns the event as JSON text, the form {@link #fromJson(String)} reads. */
	@SneakyThrows
	public static String toJson(final DmEvent obj) {
		final StringWriter writer = new StringWriter();
		final JsonGenerator gen = JsonMapper.getFactory().createGenerator(writer);
		toJson(obj, gen);
		gen.close();
		return writer.toString();
	}

	/**
	 * Writes the event as the back end sends it: its fields, images and extended params (Booleans,
	 * Strings, numbers, a branding and a purchase list; other values are left out).
	 */
	public static void toJson(final DmEvent obj, final JsonGenerator gen) throws IOException {
		gen.writeStartObject();
		gen.writeStringField("id", obj.id);
		gen.writeStringField("title", obj.title);
		gen.writeStringField("source", obj.source);
		gen.writeStringField("type", obj.type);
		gen.writeStringField("channelId", obj.channelId);
		gen.writeStringField("channelName", obj.channelName);
		gen.writeNumberField("channelNumber", obj.channelNumber);
		gen.writeNumberField("startTime", obj.startTime);
		gen.writeNumberField("duration", obj.duration);
		DmJson.writeImages(gen, "images", obj.images);
		DmJson.writeImages(gen, "channelImages", obj.channelImages);
		DmJson.writeParams(gen, obj.extendedParams);
		gen.writeEndObject();
	}

	/** Reads an event from JSON text; see {@link #toJson(DmEvent, JsonGenerator)}. */
	@SneakyThrows
	public static DmEvent fromJson(final String json) {
		final JsonParser parser = JsonMapper.getFactory().createParser(json);
		if (parser.nextToken() != JsonToken.START_OBJECT) {
			throw new JsonParseException(parser, "Bad json data: " + json);
		}
		final DmEvent obj = obtainInstance();
		fromJson(parser, parser.getParsingContext().getParent(), obj);
		return obj;
	}

	/**
	 * Reads the event object the parser stands on into obj. Unknown fields are passed over.
	 *
	 * @param context the context that encloses the object
	 */
	public static void fromJson(final JsonParser parser, final JsonStreamContext context, final DmEvent obj) throws IOException {
		DmJson.readFields(parser, context, new DmJson.FieldReader() {
			@Override
			public void read(final String name, final JsonParser p) throws IOException {
				if ("id".equals(name)) obj.id = p.getValueAsString();
				else if ("title".equals(name)) obj.title = p.getValueAsString();
				else if ("source".equals(name)) obj.source = p.getValueAsString();
				else if ("type".equals(name)) obj.type = p.getValueAsString();
				else if ("channelId".equals(name)) obj.channelId = p.getValueAsString();
				else if ("channelName".equals(name)) obj.channelName = p.getValueAsString();
				else if ("channelNumber".equals(name)) obj.channelNumber = p.getValueAsInt();
				else if ("startTime".equals(name)) obj.startTime = p.getValueAsLong();
				else if ("duration".equals(name)) obj.duration = p.getValueAsLong();
				else if ("images".equals(name)) DmJson.readImages(p, obj.images);
				else if ("channelImages".equals(name)) DmJson.readImages(p, obj.channelImages);
				else if ("extendedParams".equals(name)) DmJson.readParams(p, obj.extendedParams);
			}
		});
	}
}
