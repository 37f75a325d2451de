package com.cisco.veop.sf_sdk.appserver;

import com.cisco.veop.sf_sdk.appserver.reader.JsonValueReader;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Parses image data.
 */
public abstract class ImageParser extends JsonValueReader
{
	protected
	ImageParser()
	{
	}
	
	
	@Override
	public Object
	createEmptyValue()
	{
		return (DmImage.obtainInstance());
	}

	
	@Override
	public Object
	readValue(final JsonParser jp, final JsonStreamContext context)
		throws IOException
	{
		// If reading fails, the image goes to recycleInstance before the exception propagates, so
		// callers only receive a fully read image.
		final DmImage image = DmImage.obtainInstance();
		
		try
		{
			while (true)
			{
				final JsonToken token = jp.nextToken();

				// null token means no more tokens

				if ((token == null) || (token == JsonToken.NOT_AVAILABLE))
				{
					throw (new JsonParseException("bad JSON", jp.getCurrentLocation()));
				}

				// end object encountered?

				if ((token == JsonToken.END_OBJECT) && jp.getParsingContext().equals(context))
				{
					// yes, we're done

					return (image);
				}

				// need fields contained in this object; we don't need to worry about fields contained in "child" objects

				if (!jp.getParsingContext().getParent().equals(context))
				{
					continue;
				}

				// does current token refer to a field name?

				if (token == JsonToken.FIELD_NAME)
				{
					// yes, parse it

					final String currentName = jp.getCurrentName();

					// nextIntValue gives 0 and nextTextValue gives null when the value has another
					// type.
					if ("width".equals(currentName))
					{
						image.setWidth(jp.nextIntValue(0));
					}
					else if ("height".equals(currentName))
					{
						image.setHeight(jp.nextIntValue(0));
					}
					else if ("type".equals(currentName))
					{
						image.setType(jp.nextTextValue());
					}
					else if ("mimeType".equals(currentName))
					{
						image.setMimeType(jp.nextTextValue());
					}
					else if ("uri".equals(currentName) || "url".equals(currentName))
					{
						// Both spellings set the URL. If both appear, the later one wins.
						image.setUrl(jp.nextTextValue());
					}
					else
					{
						// The known fields read their value in one call. Here the parser is moved
						// onto the value first, so the handler sees it as the current token.
						jp.nextToken();
						
						parseUnknownField(currentName, jp, jp.getParsingContext().getParent(), image);
					}
				}
			}
		}
		catch (final IOException e)
		{
			DmImage.recycleInstance(image);
			
			throw (e);
		}
	}
	
	/**
	 * Handle unknown field that was parsed.
	 *
	 * @param	name The unknown field's name.
	 * @param	jp The parser.
	 * @param	context ParsingContext of the containing object.
	 * @param	image The image.
	 */
	protected abstract void
	parseUnknownField(String name, JsonParser jp, JsonStreamContext context, DmImage image);
}
