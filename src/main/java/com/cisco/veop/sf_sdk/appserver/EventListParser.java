package com.cisco.veop.sf_sdk.appserver;

import com.cisco.veop.sf_sdk.appserver.reader.JsonValueReader;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Parses an event list object.
 */
public abstract class EventListParser extends JsonValueReader
{
	protected
	EventListParser()
	{
	}

	
	@Override
	public Object
	createEmptyValue()
	{
		return (new DmEventList());
	}

	
	@Override
	public Object
	readValue(final JsonParser jp, final JsonStreamContext context)
		throws IOException
	{
		final DmEventList list = new DmEventList();
		
		try
		{
			parseFields(jp, context, list);
			
			return (list);
		}
		catch (final IOException e)
		{
			list.reset();
			
			throw (e);
		}
	}
	
	public void
	parseFields(final JsonParser jp, final JsonStreamContext context, final DmEventList list)
		throws IOException
	{
		// Reads until the END_OBJECT at the caller's context. Running out of input first is
		// reported as bad JSON rather than returning a partial list.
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
				
				break;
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
	
				// All these names set the same first index, so when several appear the last one in
				// the stream wins. nextIntValue gives 0 when the value is not an integer.
				if ("firstItemIndex".equals(currentName)
					|| "currentIndex".equals(currentName)
					|| "firstChannelIndex".equals(currentName)
					|| "firstAssetIndex".equals(currentName)
					|| "focusedItemIndex".equals(currentName))
				{
					list.setFirstIndex(jp.nextIntValue(0));
				}
				else if ("total".equals(currentName) || "totalCount".equals(currentName))
				{
					list.setTotal(jp.nextIntValue(0));
				}
				else if ("items".equals(currentName)
					|| "events".equals(currentName)
					|| "assets".equals(currentName)
					|| "channels".equals(currentName)
					|| "contentList".equals(currentName)
					|| "content".equals(currentName))
				{
					// Step onto the array or object value so the handler starts at its opening
					// token.
					jp.nextToken();
					
					parseItems(jp, jp.getParsingContext().getParent(), list);
				}
				else if ("links".equals(currentName) || "prefetchActions".equals(currentName))
				{
					jp.nextToken();
					
					parseLinks(jp, jp.getParsingContext().getParent(), list);
				}
				else
				{
					// The handler is called with the parser still on the field name. A value it
					// leaves unread does no harm: scalars fail the field-name test and nested
					// tokens fail the parent check.
					parseOtherField(jp, jp.getParsingContext().getParent(), list);
				}
			}
		}
		
		// the total is never less than the number of parsed items
		
		if (list.items.size() > list.getTotal())
		{
			// For example, 3 parsed items with no total field give a total of 3.
			list.setTotal(list.items.size());
		}
	}
	
	/**
	 * Handle unknown field that was parsed.
	 */
	public abstract void
	parseOtherField(JsonParser jp, JsonStreamContext context, DmEventList list);
	
	/**
	 * Handle items parsed from {@code jp}.
	 */
	public abstract void
	parseItems(JsonParser jp, JsonStreamContext context, DmEventList list)
		throws IOException;
	
	/**
	 * Parse links from {@code jp}.
	 *
	 * @param	jp The parser.
	 */
	protected abstract void
	parseLinks(JsonParser jp, JsonStreamContext context, DmEventList list)
		throws JsonParseException;
}
