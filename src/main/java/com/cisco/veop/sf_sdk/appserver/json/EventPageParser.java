package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.appserver.EventListParser;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads a page of events: the list envelope with an array of event objects. Links and other
 * fields are passed over.
 */
class EventPageParser extends EventListParser
{
	static final EventPageParser instance = new EventPageParser();

	@Override
	public void parseItems(final JsonParser jp, final JsonStreamContext context, final DmEventList list) throws IOException
	{
		if (jp.getCurrentToken() == JsonToken.START_ARRAY)
		{
			while (jp.nextToken() == JsonToken.START_OBJECT)
			{
				final DmEvent event = DmEvent.obtainInstance();
				DmEvent.fromJson(jp, jp.getParsingContext().getParent(), event);
				list.items.add(event);
			}
		}
	}

	@Override
	protected void parseLinks(final JsonParser jp, final JsonStreamContext context, final DmEventList list)
	{
		// A page keeps no links; the reading loop passes over the value.
	}

	@Override
	public void parseOtherField(final JsonParser jp, final JsonStreamContext context, final DmEventList list)
	{
	}
}
