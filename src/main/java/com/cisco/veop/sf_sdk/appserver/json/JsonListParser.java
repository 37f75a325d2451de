/*
 * Reads a JSON array into a List, either from a whole stream or from the token a streaming parser
 * is on, through one lazily created shared instance.
 */
package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.appserver.reader.JsonValueReader;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JsonListParser extends JsonValueReader
{
//========================== STATIC

    private static JsonListParser instance = null;
    
	/**
	 * Synchronized so that two threads making the first call at once still end up with a single
	 * instance.
	 */
	public static synchronized JsonListParser getInstance() {
        if (instance == null) {
			instance = new JsonListParser();
        }
        return instance;
    }

//========================== INSTANCE

	protected JsonListParser() {
	}

	@Override
	public Object createEmptyValue() {
		// Each call builds a new list, so callers never share or alter one empty value.
		return new ArrayList<Object>();
	}

	@Override
	public Object readValue(InputStream inputStream) throws IOException {
		return (List<Object>) JsonMapper.getObjectMapper().readValue(inputStream, List.class);
	}

	@Override
	public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
		// When the parser is not on an array start, null is returned and the parser is not
		// advanced.
		if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
			return (List<Object>) JsonMapper.getObjectMapper().readValue(jp, List.class);
		}
		return null;
	}
}
