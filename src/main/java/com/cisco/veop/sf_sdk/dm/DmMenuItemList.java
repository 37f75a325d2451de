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
 * Represents a list of menu items (for a menu response).
 */
public final class DmMenuItemList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Index in menu of first item in list.
     */
    public int firstIndex = 0;

    /**
     * Total number of items in menu.
     */
    public int total = 0;
    
	/**
	 * List of DM items.
	 */
	public final List<DmMenuItem> items = new ArrayList<DmMenuItem>();

	/**
	 * List of DM actions.
	 */
	public final List<DmAction> actions = new ArrayList<DmAction>();

    /**
     * Container for extended parameters.
     */
    public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();

	/**
	 * Get a shallow copy of the specified source into the specified target.
	 * @param from Data to be copied from.
	 * @param to Data to be copied to.
	 */
	public static void shallowCopy(DmMenuItemList from, DmMenuItemList to) {
		// A null target is a no-op. A null source still resets the target, leaving it empty with
		// firstIndex and total at 0.
		if (null != to) {
			to.reset();
			if (null != from) {
				to.setFirstIndex(from.getFirstIndex());
				to.setTotal(from.getTotal());
				// Items, actions and parameter values are the same instances as in the source, not
				// copies.
				to.items.addAll(from.items);
				to.actions.addAll(from.actions);
				to.extendedParams.putAll(from.extendedParams);
			}
		}
	}

	/**
	 * Get a shallow copy of this.
	 * @return a newly instantiated shallow copy of this instance.
	 */
	public DmMenuItemList shallowCopy() {
		DmMenuItemList instance = new DmMenuItemList();
		instance.setFirstIndex(this.firstIndex);
		instance.setTotal(this.total);
		instance.items.addAll(this.items);
		instance.actions.addAll(this.actions);
		instance.extendedParams.putAll(this.extendedParams);
		return instance;
	}

	/**
	 * Get a deep copy of this.
	 * @return a newly instantiated deep copy of this instance.
	 */
	public DmMenuItemList deepCopy() {
		return (DmMenuItemList)ObjectCopyUtil.copy(this);
	}

	/**
	 * Reset the instance.
	 */
	public void reset() {
		this.firstIndex = 0;
		this.total = 0;
		// Items and actions go to recycleInstances before the lists are cleared. A shallow copy
		// holds these same instances, so resetting either list passes instances the other still
		// references.
		DmMenuItem.recycleInstances(this.items);
		this.items.clear();
		DmAction.recycleInstances(this.actions);
		this.actions.clear();
		this.extendedParams.clear();
	}

	@Override
    public boolean equals(Object obj) {
		boolean equals = obj == this;
		// extendedParams is not compared, so lists differing only in parameters are equal.
		// hashCode leaves them out to stay consistent.
		if (!equals && null != obj && obj instanceof DmMenuItemList) {
			DmMenuItemList that = (DmMenuItemList)obj;
			equals = (this.firstIndex == that.getFirstIndex()) && (this.total == that.getTotal()) &&
					this.items.equals(that.items) && this.actions.equals(that.actions);
		}
		return equals;
	}

	@Override
    public int hashCode() {
		// XOR lets equal values cancel, e.g. firstIndex 3 with total 3 gives 3 ^ 3 = 0.
		return this.firstIndex ^ this.total ^ this.items.hashCode() ^ this.actions.hashCode();
    }
	
	@Override
    public String toString() {
		return "DmMenuItemList: firstIndex: " + this.firstIndex + ", total: " + this.total;
	}

	/**
	 * Convert the specified object to a JSON string.
	 * @param menuItemList Data to be converted.
	 * @return A JSON string data.
	 */
	@SneakyThrows
	public static String toJson(DmMenuItemList menuItemList) {
		StringWriter stringWriter = new StringWriter();
		JsonGenerator jsonGen = JsonMapper.getObjectMapper().createGenerator(stringWriter);
		DmMenuItemList.toJson(menuItemList, jsonGen);
		// Closing the generator writes its buffered output into the StringWriter before the text
		// is read.
		jsonGen.close();
		jsonGen.flush();
		return stringWriter.toString();
	}

	/**
	 * Convert the specified object to a JSON string using the specified JsonGenerator.
	 * @param menuItemList Data to be converted.
	 * @param jsonGen A JsonGenerator used to create the JSON string.
	 */
	@SneakyThrows
	public static void toJson(DmMenuItemList menuItemList, JsonGenerator jsonGen) {
		// Start of object --------------------------------------------------------------------------------------------
		jsonGen.writeStartObject();
		jsonGen.writeNumberField("firstIndex", menuItemList.getFirstIndex());
		jsonGen.writeNumberField("total", menuItemList.getTotal());
		
		// Menu item list ---------------------------------------------------------------------------------------------
		jsonGen.writeArrayFieldStart("items");
		for (DmMenuItem item : menuItemList.items) {
			DmMenuItem.toJson(item, jsonGen);
		}
		jsonGen.writeEndArray();
		
		// Action list ------------------------------------------------------------------------------------------------
		jsonGen.writeArrayFieldStart("actions");
		for (DmAction action : menuItemList.actions) {
			DmAction.toJson(action, jsonGen);
		}
		jsonGen.writeEndArray();
		
        // Table of extended parameters -------------------------------------------------------------------------------
        jsonGen.writeObjectFieldStart("extendedParams");
        // Parameters are written as strings only, and fromJson reads them back as text through the
        // same converter.
        for (Map.Entry<String, Serializable> entry : menuItemList.extendedParams.entrySet()) {
            // Values that cannot be converted to text are skipped.
            String value = ObjectCopyUtil.serializeToString(entry.getValue());
            if (null != value) {
                jsonGen.writeStringField(entry.getKey(), value);
            }
        }
        jsonGen.writeEndObject();
		
		// End of object ----------------------------------------------------------------------------------------------
		jsonGen.writeEndObject();

	}

	/**
	 * Convert the specified JSON string to an instance of this class.
	 * @param jsonData A JSON string.
	 * @return A new instance of this class initialized with the specified JSON data.
	 */
	@SneakyThrows
	public static DmMenuItemList fromJson(String jsonData) {
		DmMenuItemList menuItemList = new DmMenuItemList();
		try {
			JsonParser jsonParser = JsonMapper.getObjectMapper().createParser(jsonData);
			// The document must start with an object, otherwise parsing fails at once.
			if (jsonParser.nextToken() != JsonToken.START_OBJECT) {
				throw new JsonParseException("Bad json data: " + jsonData, jsonParser.getCurrentLocation());
			}
			// The parent of the object's context is passed so the inner reader returns at this
			// object's closing brace.
			fromJson(jsonParser, jsonParser.getParsingContext().getParent(), menuItemList);
		} catch (IOException ex) {
			throw ex;
		}
		return menuItemList;
	}

	/**
	 * Initialize the specified instance with JSON data, using the specified JsonParser.
	 * @param jsonParser The JsonParser used to extract the data.
	 * @param currentContext The current context.
	 * @param menuItemList Instance to be initialized.
	 */
	@SneakyThrows
	public static void fromJson(JsonParser jsonParser, JsonStreamContext currentContext, DmMenuItemList menuItemList) {
		JsonToken jsonToken = null;
		String fieldName = null;
		for (;;) {
			jsonToken = jsonParser.nextToken();
			// A null token means the input ended before the object closed. Throwing here stops the
			// loop from spinning forever on truncated data.
			if (null == jsonToken || jsonToken == JsonToken.NOT_AVAILABLE) {
				throw new JsonParseException("bad JSON", jsonParser.getCurrentLocation());
			}

			// Once END_OBJECT is read, the parser's context has already moved out to the enclosing
			// one. Matching currentContext therefore means the object this call began on has
			// closed, not a nested one.
			if (jsonToken == JsonToken.END_OBJECT && jsonParser.getParsingContext().equals(currentContext)) {
				return;
			}

			// Only tokens directly inside this object are handled. Values of unknown fields and
			// tokens of nested objects fall through and are skipped.
			if (jsonParser.getParsingContext().getParent().equals(currentContext)) {
				if (jsonToken == JsonToken.FIELD_NAME) {
					fieldName = jsonParser.getCurrentName();
					if ("firstIndex".equals(fieldName)) {
						// nextIntValue gives the default 0 when the value is not a JSON integer.
						menuItemList.setFirstIndex(jsonParser.nextIntValue(0));
					
					} else if ("total".equals(fieldName)) {
						menuItemList.setTotal(jsonParser.nextIntValue(0));
					
					// Menu item list -------------------------------------------------------------------------------
					} else if ("items".equals(fieldName)) {
						if (jsonParser.nextToken() == JsonToken.START_ARRAY) {
							jsonToken = jsonParser.nextToken();
							// Reading stops at the first token that is not an object start,
							// normally END_ARRAY. Each element is parsed against its own parent
							// context, so it consumes exactly one object.
							while (jsonToken == JsonToken.START_OBJECT) {
								DmMenuItem item = DmMenuItem.obtainInstance();
								DmMenuItem.fromJson(jsonParser, jsonParser.getParsingContext().getParent(), item);
								menuItemList.items.add(item);
								jsonToken = jsonParser.nextToken();
							}
						}
					
					// Action list ----------------------------------------------------------------------------------
					} else if ("actions".equals(fieldName)) {
						if (jsonParser.nextToken() == JsonToken.START_ARRAY) {
							jsonToken = jsonParser.nextToken();
							while (jsonToken == JsonToken.START_OBJECT) {
								DmAction act = DmAction.obtainInstance();
								DmAction.fromJson(jsonParser, jsonParser.getParsingContext().getParent(), act);
								menuItemList.actions.add(act);
								jsonToken = jsonParser.nextToken();
							}
						}
					
					// Table of extended parameters -----------------------------------------------------------------
					} else if ("extendedParams".equals(fieldName)) {
						// Ensure that the next token is a proper start of map.
						jsonToken = jsonParser.nextToken();
						if (jsonToken == JsonToken.START_OBJECT) {
							jsonToken = jsonParser.nextToken();
							while (jsonToken == JsonToken.FIELD_NAME) {
								// nextTextValue yields null for a value that is not a JSON string.
								// Entries whose converted value is null are left out of the map.
								Serializable value = ObjectCopyUtil.deserializeFromString(jsonParser.nextTextValue());
								if (null != value) {
									menuItemList.extendedParams.put(jsonParser.getCurrentName(), value);
								}
								jsonToken = jsonParser.nextToken();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @return the firstIndex
	 */
	public final int getFirstIndex() {
		return this.firstIndex;
	}

	/**
	 * @param firstIndex the firstIndex to set
	 */
	public final void setFirstIndex(int firstIndex) {
		this.firstIndex = firstIndex;
	}

	/**
	 * @return the total
	 */
	public final int getTotal() {
		return this.total;
	}

	/**
	 * @param total the total to set
	 */
	public final void setTotal(int total) {
		this.total = total;
	}

}
