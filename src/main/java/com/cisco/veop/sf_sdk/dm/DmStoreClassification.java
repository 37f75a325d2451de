package com.cisco.veop.sf_sdk.dm;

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
 * A node of the store: the root, a shop, a list, a carousel or promotions, told apart by
 * {@link #displayType} ("category_*"). It holds its child classifications and its contents; further
 * values are kept in {@link #extendedParams} under the "STORE_CLASSIFICATION_EXTENDED_PARAMS_*" keys.
 */
public final class DmStoreClassification implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String	id			= null;
	public String	title		= null;
	public String	displayType	= null;

	public final List<DmImage>	images	= new ArrayList<DmImage>();
	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();
	public final DmStoreClassificationList	classifications	= new DmStoreClassificationList();
	public final DmEventList	items	= new DmEventList();

	public final void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Whether the classification shows contents (a list, a carousel, promotions) rather than child
	 * classifications (the store's root, a shop, a list of shops).
	 */
	public final boolean isLeaf() {
		return "category_list".equals(displayType) || "category_carousel".equals(displayType) || "category_promotions".equals(displayType);
	}

	/**
	 * Reads the classification object the parser stands on into obj: its fields, images, extended
	 * params and child classifications ("classifications": {"total", "items"}). Unknown fields are passed over.
	 *
	 * @param context the context that encloses the object
	 */
	public static void fromJson(final JsonParser parser, final JsonStreamContext context, final DmStoreClassification obj) throws IOException {
		DmJson.readFields(parser, context, new DmJson.FieldReader() {
			@Override
			public void read(final String name, final JsonParser p) throws IOException {
				if ("id".equals(name)) obj.id = p.getValueAsString();
				else if ("title".equals(name)) obj.title = p.getValueAsString();
				else if ("displayType".equals(name)) obj.displayType = p.getValueAsString();
				else if ("images".equals(name)) DmJson.readImages(p, obj.images);
				else if ("extendedParams".equals(name)) DmJson.readParams(p, obj.extendedParams);
				else if ("classifications".equals(name) && p.getCurrentToken() == JsonToken.START_OBJECT) {
					readChildren(p, obj.classifications);
				}
			}
		});
	}

	private static void readChildren(final JsonParser parser, final DmStoreClassificationList list) throws IOException {
		DmJson.readFields(parser, parser.getParsingContext().getParent(), new DmJson.FieldReader() {
			@Override
			public void read(final String name, final JsonParser p) throws IOException {
				if ("total".equals(name)) list.setTotal(p.getValueAsInt());
				else if ("items".equals(name) && p.getCurrentToken() == JsonToken.START_ARRAY) {
					while (p.nextToken() == JsonToken.START_OBJECT) {
						final DmStoreClassification child = new DmStoreClassification();
						fromJson(p, p.getParsingContext().getParent(), child);
						list.items.add(child);
					}
				}
			}
		});
	}
}
