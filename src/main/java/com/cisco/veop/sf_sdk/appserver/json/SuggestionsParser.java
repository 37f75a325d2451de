/*
 * Collects the "name" of each object in the "suggestions" array of the JSON object being read, in
 * array order. readValue scans that object's tokens and hands the array to readSuggestions, which
 * calls readName once for each element object. Each context argument is the context enclosing the
 * object being read: field names directly inside have it as their context's parent, and the parser
 * reports it again once that object's END_OBJECT is read.
 */
package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.appserver.reader.JsonValueReader;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsParser extends JsonValueReader
{
//========================================================================= INSTANCE

    private static SuggestionsParser instance = null;
    /**
     * Lazily created and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized SuggestionsParser getInstance() {
        if (instance == null) {
			instance = new SuggestionsParser();
        }
        return instance;
    }
    
    //--------------------------------------------
    // createEmptyValue
	@Override
	public Object createEmptyValue() {
		// A new list on each call, so an empty result is never shared.
		return new ArrayList<String>();
	}

    //--------------------------------------------
    // readValue
	
	/**
	 * parses and returns "suggestions" key from open json object<br/><br/>
	 * {
	 * 	&nbsp;&nbsp;&nbsp;&nbsp;"suggestions": [<br/><br/>
	 * 		&nbsp;&nbsp;&nbsp;&nbsp;{<br/>
	 *  		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"type": "name", <br/>
	 *  		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"name": "suggestion1" <br/>
	 *          &nbsp;&nbsp;&nbsp;&nbsp;},<br/>
	 *          &nbsp;&nbsp;&nbsp;&nbsp;{<br/>
	 *  		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"type": "name", <br/>
	 *  		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"name": "suggestion2" <br/>
	 *          &nbsp;&nbsp;&nbsp;&nbsp;},<br/>
	 *          etc...
	 * 	&nbsp;&nbsp;&nbsp;&nbsp;]
	 * }
	 * @return suggestions array as a list of strings. 
	 */
	@Override
	public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
		// A missing "suggestions" field yields an empty list, and a repeated field adds its names
		// to the same list.
		ArrayList<String> suggestions = new ArrayList<String>();
		while (true) {
			JsonToken token = jp.nextToken();
			
			// A null token means input ended before the object closed, so a truncated body throws
			// instead of returning partial results.
			if (token == null || token == JsonToken.NOT_AVAILABLE) {
				// bad json
				throw new JsonParseException("bad JSON", jp.getCurrentLocation());
			} 
			else if (token == JsonToken.END_OBJECT && jp.getParsingContext().equals(objectStart)) {
				// end of the object 
				return suggestions;
			}
			else if (jp.getParsingContext().getParent().equals(objectStart) &&
			         token == JsonToken.FIELD_NAME &&
			         "suggestions".equals(jp.getCurrentName()))
			{
				// read suggestions array
				jp.nextToken();
				// Moves from the field name onto its value. If that value is not an array, nothing
				// is added and scanning goes on from that token.
				readSuggestions(jp, jp.getParsingContext().getParent(), suggestions);
			}
		}
	}
	
	private void readSuggestions(JsonParser jp, JsonStreamContext arrayStart, List<String> suggestions) throws IOException {
		if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
			JsonToken token = jp.nextToken();
			// Stops at the first element that is not an object. For ["a"], it stops on the string,
			// and readValue resumes from there.
			while (token == JsonToken.START_OBJECT) {
				suggestions.add(readName(jp, jp.getParsingContext().getParent()));
				token = jp.nextToken();
			}
		}
	}

	private String readName(JsonParser jp, JsonStreamContext objectStart) throws IOException {
		String name = null;
		while (true) {
			JsonToken token = jp.nextToken();
			
			if (token == null || token == JsonToken.NOT_AVAILABLE) {
				// bad json
				throw new JsonParseException("bad JSON", jp.getCurrentLocation());
			} 
			else if (token == JsonToken.END_OBJECT && jp.getParsingContext().equals(objectStart)) {
				// end of the object
				if (name == null) {
					// An element with no string name, such as {"type":"name"}, rejects the whole
					// response.
					throw new JsonParseException("bad JSON", jp.getCurrentLocation());
				}
				return name;
			}
			else if (jp.getParsingContext().getParent().equals(objectStart) &&
			         token == JsonToken.FIELD_NAME) 
			{
				// Other fields, such as "type", are skipped, and tokens nested deeper fail the
				// parent check.
				if ("name".equals(jp.getCurrentName())) {
					// nextTextValue gives null for a non-string value. If "name" appears twice,
					// the last one wins.
					name = jp.nextTextValue();
				}
			}
		}
	}
}
