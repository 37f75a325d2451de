/*
 * Returns JSON as text. A whole stream is read straight into a string, while a value at the
 * parser's position is parsed into a tree and written back out as compact JSON text through the
 * shared factory and mapper.
 */
package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.appserver.reader.JsonValueReader;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class JsonTreeStringParser extends JsonValueReader
{
//========================== STATIC

    private static JsonTreeStringParser instance = null;
    
	public static synchronized JsonTreeStringParser getInstance() {
        if (instance == null) {
			instance = new JsonTreeStringParser();
        }
        return instance;
    }

//========================== INSTANCE

	protected JsonTreeStringParser() {
	}

	@Override
	public Object createEmptyValue() {
		// The empty value is an empty string, in line with the string results of both read
		// methods.
		return new String();
	}

	@Override
	public Object readValue(InputStream inputStream) {
		return IoUtils.readString(inputStream);
	}

	@Override
	public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
        StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonMapper.getFactory().createGenerator(writer);
    	// readTree consumes the whole current value, nested members included, so the parser ends
    	// on that value's last token; objectStart is not used.
    	JsonNode node = JsonMapper.getObjectMapper().readTree(jp);
    	JsonMapper.getObjectMapper().writeTree(generator, node);
    	// The generator may still buffer output, so it is flushed and closed before the writer's
    	// text is taken.
    	generator.flush();
    	generator.close();
    	return writer.toString();
	}
}
