package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.appserver.ImageParser;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;

import java.io.IOException;

/**
 * The reader of image objects: width, height, type, MIME type and address. Fields it does not
 * know are passed over.
 */
public class DmImageParsers extends ImageParser
{
	private static final DmImageParsers instance = new DmImageParsers();

	public static DmImageParsers getInstance()
	{
		return instance;
	}

	private DmImageParsers()
	{
	}

	/**
	 * Reads the image object on whose first token the parser stands.
	 *
	 * @param context
	 *        The context that encloses the object.
	 */
	public Object parse(final JsonParser jp, final JsonStreamContext context) throws IOException
	{
		return readValue(jp, context);
	}

	@Override
	protected void parseUnknownField(final String name, final JsonParser jp, final JsonStreamContext context, final DmImage image)
	{
		// The parser stands on the field's value, whose nested tokens the reading loop passes over.
	}
}
