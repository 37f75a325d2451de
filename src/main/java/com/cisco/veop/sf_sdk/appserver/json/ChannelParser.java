package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.appserver.ChannelJsonParser;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmJson;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;

import java.io.IOException;

/**
 * The reader of channel objects: besides the common fields, the logos (an array of images), the
 * programmes (an array of events), whether the channel is a favourite of the account, and further
 * extended params. Links are passed over.
 */
public class ChannelParser extends ChannelJsonParser
{
	private static final ChannelParser instance = new ChannelParser();

	public static ChannelParser getInstance()
	{
		return instance;
	}

	private ChannelParser()
	{
	}

	@Override
	public Object readValue(final JsonParser jp, final JsonStreamContext objectStart) throws IOException
	{
		return parseChannel(jp, objectStart);
	}

	@Override
	protected void parseLogos(final JsonParser jp, final JsonStreamContext context, final DmChannel newChannel) throws IOException
	{
		DmJson.readImages(jp, newChannel.images);
	}

	@Override
	protected void parsePrograms(final JsonParser jp, final JsonStreamContext context, final DmChannel newChannel) throws IOException
	{
		EventPageParser.instance.parseItems(jp, context, newChannel.events);
		newChannel.events.setTotal(newChannel.events.items.size());
	}

	@Override
	protected void parseLinks(final JsonParser jp, final JsonStreamContext context, final DmChannel newChannel)
	{
		// A channel keeps no links; the reading loop passes over the value.
	}

	@Override
	protected void parseExtendedField(final String currentName, final JsonParser jp, final JsonStreamContext context, final DmChannel newChannel) throws IOException
	{
		if ("isFavorite".equals(currentName))
		{
			newChannel.isFavorite = jp.getValueAsBoolean();
		}
		else if ("extendedParams".equals(currentName))
		{
			DmJson.readParams(jp, newChannel.extendedParams);
		}
	}
}
