package com.cisco.veop.sf_sdk.appserver.reader;

import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the streaming readers of the back end's JSON answers. A reader turns one JSON value into
 * an object: read from a whole stream, or from a parser standing on the value's first token.
 */
public abstract class JsonValueReader
{
	/**
	 * Returns the value of an empty answer (a body without any JSON value).
	 */
	public abstract Object createEmptyValue();

	/**
	 * Reads the one JSON value of a stream; the stream stays open.
	 */
	public Object readValue(final InputStream inputStream) throws IOException
	{
		final JsonParser jp = JsonMapper.getFactory().createParser(inputStream);
		if (jp.nextToken() == null)
		{
			return createEmptyValue();
		}
		// The value's own context is current on its first token; the reader returns to its parent.
		return readValue(jp, jp.getParsingContext().getParent());
	}

	/**
	 * Reads the value on whose first token the parser stands.
	 *
	 * @param jp
	 *        The parser, on the value's first token.
	 * @param objectStart
	 *        The context that encloses the value; reading ends when the parser is back in it.
	 */
	public abstract Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException;
}
