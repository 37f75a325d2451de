package com.cisco.veop.sf_sdk.dm;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * An action (link) that the back end attaches to a list of channels or menu items.
 */
public final class DmAction implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Returns an empty action. Actions are not pooled: shallow copies of lists share them, so each
	 * instance is left to the garbage collector.
	 */
	public static DmAction obtainInstance() {
		return new DmAction();
	}

	/** Gives actions back; see {@link #obtainInstance()}. */
	public static void recycleInstances(final List<DmAction> list) {
	}

	/** Writes the action; it carries no values, so it is an empty object. */
	public static void toJson(final DmAction obj, final JsonGenerator gen) throws IOException {
		gen.writeStartObject();
		gen.writeEndObject();
	}

	/**
	 * Reads the action object the parser stands on; its fields are passed over.
	 *
	 * @param context the context that encloses the object
	 */
	public static void fromJson(final JsonParser parser, final JsonStreamContext context, final DmAction obj) throws IOException {
		DmJson.readFields(parser, context, new DmJson.FieldReader() {
			@Override
			public void read(final String name, final JsonParser p) {
			}
		});
	}
}
