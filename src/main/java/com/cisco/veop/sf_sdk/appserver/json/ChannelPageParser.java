/*
 * Reads one page of channels into a DmChannelList by reusing the event-page reader for the list
 * envelope. The overriding parseItems adds each channel to the channels field rather than to the
 * event list, and readValue then copies the page's first index and total onto it. Because that
 * field is per instance, each reader serves one page.
 */
package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads a page of channels: the list envelope with an array of channel objects, into a
 * {@link DmChannelList}. One reader reads one page.
 */
class ChannelPageParser extends EventPageParser
{
	private final DmChannelList channels = new DmChannelList();

	@Override
	public Object createEmptyValue()
	{
		return channels;
	}

	@Override
	public Object readValue(final JsonParser jp, final JsonStreamContext context) throws IOException
	{
		final DmEventList page = (DmEventList) super.readValue(jp, context);
		channels.setFirstIndex(page.firstIndex);
		// The total is at least the number of channels read; for example, a reported total of 0
		// with 3 channels read gives 3.
		channels.setTotal(Math.max(page.total, channels.items.size()));
		return channels;
	}

	@Override
	public void parseItems(final JsonParser jp, final JsonStreamContext context, final DmEventList list) throws IOException
	{
		if (jp.getCurrentToken() == JsonToken.START_ARRAY)
		{
			// The loop ends at the first token that does not open an object, normally the array's
			// END_ARRAY.
			while (jp.nextToken() == JsonToken.START_OBJECT)
			{
				channels.items.add(ChannelParser.getInstance().parseChannel(jp, jp.getParsingContext().getParent()));
			}
		}
	}
}
