package com.cisco.veop.sf_sdk.dm;

import com.cisco.veop.sf_sdk.appserver.json.DmImageParsers;
import com.cisco.veop.sf_sdk.appserver.json.Extras;
import com.cisco.veop.sf_sdk.appserver.json.Purchases;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The JSON form of the model's objects, shared by the back end's answers and the local copies:
 * the field loop, images, and extended params written as typed JSON values.
 */
public final class DmJson {

	/** Extended params whose numbers are times or positions in ms (Long); other numbers are Integers. */
	private static final List<String>	LONG_PARAMS	= Arrays.asList("EVENT_EXTENDED_PARAMS_LAST_PLAY_POSITION",
			"EVENT_EXTENDED_PARAMS_ASSET_EXPIRATION_DATE");

	private DmJson() {
	}

	/** Reads one field of an object; the parser stands on the field's value. */
	public interface FieldReader {
		void read(String name, JsonParser parser) throws IOException;
	}

	/**
	 * Reads the fields of the object the parser has just entered, up to its end. A value the reader
	 * leaves unread is passed over.
	 *
	 * @param context the context that encloses the object
	 */
	public static void readFields(final JsonParser parser, final JsonStreamContext context, final FieldReader reader) throws IOException {
		while (true) {
			final JsonToken token = parser.nextToken();
			if (token == null || token == JsonToken.NOT_AVAILABLE) {
				throw new JsonParseException(parser, "bad JSON");
			}
			if (token == JsonToken.END_OBJECT && parser.getParsingContext().equals(context)) {
				return;
			}
			if (token == JsonToken.FIELD_NAME && parser.getParsingContext().getParent().equals(context)) {
				final String name = parser.getCurrentName();
				parser.nextToken();
				reader.read(name, parser);
			}
		}
	}

	/** Reads an array of image objects (the parser stands on it) into the list. */
	public static void readImages(final JsonParser parser, final List<DmImage> images) throws IOException {
		if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
			while (parser.nextToken() == JsonToken.START_OBJECT) {
				images.add((DmImage) DmImageParsers.getInstance().parse(parser, parser.getParsingContext().getParent()));
			}
		}
	}

	public static void writeImages(final JsonGenerator gen, final String name, final List<DmImage> images) throws IOException {
		gen.writeArrayFieldStart(name);
		for (final DmImage image : images) {
			gen.writeStartObject();
			gen.writeNumberField("width", image.width);
			gen.writeNumberField("height", image.height);
			gen.writeStringField("type", image.type);
			gen.writeStringField("mimeType", image.mimeType);
			gen.writeStringField("url", image.url);
			gen.writeEndObject();
		}
		gen.writeEndArray();
	}

	/**
	 * Reads an object of extended params (the parser stands on it): booleans, strings and numbers as
	 * they are, a branding and a purchase list as their objects. Other values are passed over.
	 */
	public static void readParams(final JsonParser parser, final Map<String, Serializable> params) throws IOException {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return;
		}
		readFields(parser, parser.getParsingContext().getParent(), new FieldReader() {
			@Override
			public void read(final String name, final JsonParser p) throws IOException {
				final JsonToken token = p.getCurrentToken();
				if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
					params.put(name, p.getBooleanValue());
				} else if (token == JsonToken.VALUE_STRING) {
					params.put(name, p.getText());
				} else if (token == JsonToken.VALUE_NUMBER_INT) {
					final boolean isLong = LONG_PARAMS.contains(name) || p.getNumberType() != JsonParser.NumberType.INT;
					params.put(name, isLong ? (Serializable) p.getLongValue() : (Serializable) p.getIntValue());
				} else if (token == JsonToken.VALUE_NULL) {
					params.put(name, null);
				} else if (token == JsonToken.START_OBJECT && name.endsWith("_BRANDING")) {
					final JsonNode node = JsonMapper.getObjectMapper().readTree(p);
					params.put(name, new Extras.Branding(node.path("logo").asText(null), node.path("image").asText(null)));
				} else if (token == JsonToken.START_OBJECT && name.endsWith("_PURCHASES")) {
					final Purchases.PurchaseList list = new Purchases.PurchaseList();
					for (final JsonNode offer : ((JsonNode) JsonMapper.getObjectMapper().readTree(p)).path("offers")) {
						list.offers.add(new Purchases.Offer(offer.path("id").asText(null), offer.path("amount").asText(""),
								offer.path("currency").asText(""), offer.path("purchased").asBoolean()));
					}
					params.put(name, list);
				} else {
					p.skipChildren();
				}
			}
		});
	}

	/** Writes the extended params that {@link #readParams} reads back; other values are left out. */
	public static void writeParams(final JsonGenerator gen, final Map<String, Serializable> params) throws IOException {
		gen.writeObjectFieldStart("extendedParams");
		for (final Map.Entry<String, Serializable> e : params.entrySet()) {
			final Object value = e.getValue();
			if (value == null) {
				gen.writeNullField(e.getKey());
			} else if (value instanceof Boolean || value instanceof String || value instanceof Integer || value instanceof Long) {
				gen.writeObjectField(e.getKey(), value);
			} else if (value instanceof Extras.Branding) {
				gen.writeObjectFieldStart(e.getKey());
				gen.writeStringField("logo", ((Extras.Branding) value).logo);
				gen.writeStringField("image", ((Extras.Branding) value).image);
				gen.writeEndObject();
			} else if (value instanceof Purchases.PurchaseList) {
				gen.writeObjectFieldStart(e.getKey());
				gen.writeArrayFieldStart("offers");
				for (final Purchases.Offer offer : ((Purchases.PurchaseList) value).offers) {
					gen.writeStartObject();
					gen.writeStringField("id", offer.id);
					gen.writeStringField("amount", offer.getAmount());
					gen.writeStringField("currency", offer.getCurrency());
					gen.writeBooleanField("purchased", offer.purchased);
					gen.writeEndObject();
				}
				gen.writeEndArray();
				gen.writeEndObject();
			}
		}
		gen.writeEndObject();
	}
}
