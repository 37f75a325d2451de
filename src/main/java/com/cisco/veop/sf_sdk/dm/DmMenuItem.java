package com.cisco.veop.sf_sdk.dm;

import com.cisco.veop.sf_sdk.log.ObjectCopyUtil;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An entry of a menu (a sort order, a catch-up day, ...): its id, its title, whether it is the chosen
 * one, its sub-entries and further values in {@link #extendedParams}.
 */
public final class DmMenuItem implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String	id			= null;
	public String	title		= null;
	public boolean	selected	= false;

	public final List<DmMenuItem>	items	= new ArrayList<DmMenuItem>();
	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();

	/**
	 * Returns an empty menu item. Menu items are not pooled: lists and their shallow copies share them,
	 * so each instance is left to the garbage collector.
	 */
	public static DmMenuItem obtainInstance() {
		return new DmMenuItem();
	}

	/** Gives menu items back; see {@link #obtainInstance()}. */
	public static void recycleInstances(final List<DmMenuItem> list) {
	}

	/**
	 * Writes the menu item with its sub-entries. Extended params are written as the text form of
	 * {@link ObjectCopyUtil}, as the menu item lists write theirs; values without one are left out.
	 */
	public static void toJson(final DmMenuItem obj, final JsonGenerator gen) throws IOException {
		gen.writeStartObject();
		gen.writeStringField("id", obj.id);
		gen.writeStringField("title", obj.title);
		gen.writeBooleanField("selected", obj.selected);
		gen.writeArrayFieldStart("items");
		for (final DmMenuItem item : obj.items) {
			toJson(item, gen);
		}
		gen.writeEndArray();
		gen.writeObjectFieldStart("extendedParams");
		for (final Map.Entry<String, Serializable> e : obj.extendedParams.entrySet()) {
			final String value = ObjectCopyUtil.serializeToString(e.getValue());
			if (value != null) {
				gen.writeStringField(e.getKey(), value);
			}
		}
		gen.writeEndObject();
		gen.writeEndObject();
	}

	/**
	 * Reads the menu item object the parser stands on into obj; see {@link #toJson(DmMenuItem, JsonGenerator)}.
	 *
	 * @param context the context that encloses the object
	 */
	public static void fromJson(final JsonParser parser, final JsonStreamContext context, final DmMenuItem obj) throws IOException {
		DmJson.readFields(parser, context, new DmJson.FieldReader() {
			@Override
			public void read(final String name, final JsonParser p) throws IOException {
				if ("id".equals(name)) obj.id = p.getValueAsString();
				else if ("title".equals(name)) obj.title = p.getValueAsString();
				else if ("selected".equals(name)) obj.selected = p.getValueAsBoolean();
				else if ("items".equals(name) && p.getCurrentToken() == JsonToken.START_ARRAY) {
					while (p.nextToken() == JsonToken.START_OBJECT) {
						final DmMenuItem item = obtainInstance();
						fromJson(p, p.getParsingContext().getParent(), item);
						obj.items.add(item);
					}
				}
				else if ("extendedParams".equals(name) && p.getCurrentToken() == JsonToken.START_OBJECT) {
					while (p.nextToken() == JsonToken.FIELD_NAME) {
						final String key = p.getCurrentName();
						final Serializable value = ObjectCopyUtil.deserializeFromString(p.nextTextValue());
						if (value != null) {
							obj.extendedParams.put(key, value);
						}
					}
				}
			}
		});
	}
}
