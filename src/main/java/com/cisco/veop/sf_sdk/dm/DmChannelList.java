/*
 * Converts a paged list of channels and actions, with its offset, total count and named extra
 * values, to and from JSON, and copies it shallowly or deeply. The JSON writer emits one object
 * per list and hands each channel and action to that type's own writer. The reader walks tokens
 * and fills a list, taking channels and actions from DmChannel.obtainInstance and
 * DmAction.obtainInstance. reset passes the current entries to the recycle methods of those types
 * before clearing, and the static shallowCopy calls reset on its target first.
 */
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

public final class DmChannelList implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	
	public int	firstIndex	= 0;
	public int	total		= 0;
	
	public final List<DmChannel>	items			= new ArrayList<DmChannel>();
	public final List<DmAction>		actions			= new ArrayList<DmAction>();
	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();

	/**
	 * Does nothing when target is null and leaves target empty when source is null; channels,
	 * actions and extended values are shared by reference, not cloned.
	 */
	public static void shallowCopy(final DmChannelList source, final DmChannelList target) {
		if( target != null ) {
			target.reset();
			if( source != null ) {
				target.setFirstIndex(source.getFirstIndex());
				target.setTotal(source.getTotal());
				target.items.addAll(source.items);
				target.actions.addAll(source.actions);
				target.extendedParams.putAll(source.extendedParams);
			}
		}
	}	
	
	public DmChannelList shallowCopy() {
		final DmChannelList target = new DmChannelList();
		target.setFirstIndex(firstIndex);
		target.setTotal(total);
		target.items.addAll(items);
		target.actions.addAll(actions);
		target.extendedParams.putAll(extendedParams);
		return target;
	}

	public DmChannelList deepCopy() {
		return (DmChannelList) ObjectCopyUtil.copy(this);
	}

	public final int getFirstIndex() {
		return firstIndex;
	}	

	public final void setFirstIndex(final int firstIndex) {
		this.firstIndex = firstIndex;
	}	

	public final int getTotal() {
		return total;
	}	

	public final void setTotal(final int total) {
		this.total = total;
	}	

	public void reset() {
		firstIndex = 0;
		total = 0;
		// Recycling must come before clear, because clear empties the list that is handed over.
		DmChannel.recycleInstances(items);
		items.clear();
		DmAction.recycleInstances(actions);
		actions.clear();
		extendedParams.clear();
	}
	
	@Override
	public final boolean equals(final Object o) {
		boolean ret = true;
		if (o != this) {
			if ((o != null) && (o instanceof DmChannelList)) {
				final DmChannelList obj = (DmChannelList)o;
				// extendedParams takes no part in equality, matching hashCode, which also leaves
				// it out.
				ret = firstIndex == obj.getFirstIndex() && total == obj.getTotal() &&
				items.equals(obj.items) && actions.equals(obj.actions);
			}
			else {
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public final int hashCode() {
		// XOR lets equal fields cancel: firstIndex 5 and total 5 add 0 to the hash.
		return firstIndex ^ total ^ items.hashCode() ^ actions.hashCode();
	}
	
	@Override
	public String toString() {
		return "DmChannelList: " + "firstIndex: " + firstIndex + ", total: " + total;
	}
	
	@SneakyThrows
	public static String toJson(final DmChannelList obj) {
		final StringWriter writer = new StringWriter();
		final JsonGenerator gen = JsonMapper.getFactory().createGenerator(writer);
		toJson(obj, gen);
		gen.close();
		gen.flush();
		return writer.toString();
	}

	@SneakyThrows
	public static void toJson(final DmChannelList obj, final JsonGenerator gen) {
		// Output shape is
		// {"firstIndex":n,"total":n,"items":[...],"actions":[...],"extendedParams":{key:string}}.
		gen.writeStartObject();		
		gen.writeNumberField("firstIndex", obj.getFirstIndex());
		gen.writeNumberField("total", obj.getTotal());

		gen.writeArrayFieldStart("items");
		for (final DmChannel i : obj.items) {
			DmChannel.toJson(i, gen);
		}
		gen.writeEndArray();

		gen.writeArrayFieldStart("actions");
		for (final DmAction i : obj.actions) {
			DmAction.toJson(i, gen);
		}
		gen.writeEndArray();
		
		gen.writeObjectFieldStart("extendedParams");
		for( final Map.Entry<String, Serializable> e: obj.extendedParams.entrySet() ) {
			// Each extended value is written as a string; when serializeToString returns null the
			// key is left out.
			final String s = ObjectCopyUtil.serializeToString(e.getValue());
			if( s != null ) gen.writeStringField(e.getKey(), s);
		}
		gen.writeEndObject();

		gen.writeEndObject();
	}

	@SneakyThrows
	public static DmChannelList fromJson(final String json) {
		final DmChannelList obj = new DmChannelList();
		try {
			final JsonParser parser = JsonMapper.getFactory().createParser(json);		
			final JsonToken token = parser.nextToken();	
			// The parent of the new object's context is passed so the reader stops at the brace
			// that closes this object.
			if( token == JsonToken.START_OBJECT ) fromJson(parser, parser.getParsingContext().getParent(), obj);
			else throw new JsonParseException("Bad json data: " + json, parser.getCurrentLocation());
		}
		catch(final IOException x) {
			throw x;
		}
		return obj;
	}
	
	@SneakyThrows
	public static void fromJson(final JsonParser parser, final JsonStreamContext context, final DmChannelList obj) {
		while(true) {
			JsonToken token = parser.nextToken();
			// Input that ends before the closing brace raises an error, so a truncated document
			// never yields a partial list.
			if( token == null || token == JsonToken.NOT_AVAILABLE ) throw new JsonParseException("bad JSON", parser.getCurrentLocation());
			// After an END_OBJECT token the parser reports the enclosing context, so a match here
			// means this object has just closed.
			if( token == JsonToken.END_OBJECT && parser.getParsingContext().equals(context) ) break;
			// Only field names directly inside this object are acted on; tokens of unknown or
			// nested fields are read past one at a time.
			if( parser.getParsingContext().getParent().equals(context) && token == JsonToken.FIELD_NAME ) {
				final String key = parser.getCurrentName();			
				// nextIntValue yields 0 when the next token is not an integer.
				if( "firstIndex".equals(key) ) obj.setFirstIndex(parser.nextIntValue(0));
				else if( "total".equals(key) ) obj.setTotal(parser.nextIntValue(0));
				else if( "items".equals(key) ) {
					token = parser.nextToken();
					if( token == JsonToken.START_ARRAY ) {
						token = parser.nextToken();
						// Each element reader consumes up to its own END_OBJECT. The next token is
						// then END_ARRAY or another element, and anything but an object ends this
						// loop.
						while( token == JsonToken.START_OBJECT ) {
							final DmChannel i = DmChannel.obtainInstance();
							DmChannel.fromJson(parser, parser.getParsingContext().getParent(), i);
							obj.items.add(i);
							token = parser.nextToken();
						}
					}
				}
				else if( "actions".equals(key) ) {
					token = parser.nextToken();
					if( token == JsonToken.START_ARRAY ) {
						token = parser.nextToken();
						while( token == JsonToken.START_OBJECT ) {
							final DmAction i = DmAction.obtainInstance();
							DmAction.fromJson(parser, parser.getParsingContext().getParent(), i);
							obj.actions.add(i);
							token = parser.nextToken();
						}
					}
				}
				else if( "extendedParams".equals(key) ) {
					
					token = parser.nextToken();
					if( token == JsonToken.START_OBJECT ) {
						token = parser.nextToken();
						while( token == JsonToken.FIELD_NAME ) {
							// nextTextValue moves to the value, and getCurrentName then still
							// returns its field name; entries whose deserialized value is null are
							// not stored.
							final Serializable v = ObjectCopyUtil.deserializeFromString(parser.nextTextValue());
							if( v != null ) {
								obj.extendedParams.put(parser.getCurrentName(), v);
							}
							token = parser.nextToken();
						}
					}
					
				}
			}
		}		
	}

}
