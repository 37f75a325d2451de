package com.cisco.veop.sf_sdk.appserver;

import com.cisco.veop.sf_sdk.appserver.reader.JsonValueReader;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * <p>
 * A base class that exposes a shared method for parsing JSON-formatted channel objects into instances of <code>{@link DmChannel}</code>. Concrete
 * implementations must provide the capability to parse logos, programs, links and prefetch actions, and any other fields of the channel object.
 * </p>
 */
public abstract class ChannelJsonParser extends JsonValueReader
{
    /**
     * <p>
     * Key under which the channel's locator is stored in the channel's {@link DmChannel#extendedParams extendedParams}.
     * </p>
     */
    public static final String EXTENDED_PARAMS_LOCATOR_KEY = "channel_extended_params_locator";

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    protected ChannelJsonParser()
    {
    }

    /*
     * Creates an empty channel instance.
     */
    @Override
    public Object createEmptyValue()
    {
        // Returns a pooled instance rather than a new allocation.
        return DmChannel.obtainInstance();
    }

    /**
     * <p>
     * Parses a JSON-formatted channel into a <code>{@link DmChannel}</code> object.
     * </p>
     * 
     * @param jp
     *        The JSON parser.
     * @param context
     *        The context associated with the JSON channel object.
     * @return The new <code>{@link DmChannel}</code> object.
     * @throws IOException
     *         Thrown if a JSON exception occurs while reading from the parser.
     */
    public DmChannel parseChannel(JsonParser jp, JsonStreamContext context) throws IOException
    {
        // The channel comes from the DmChannel pool. On a normal return the caller owns it.
        final DmChannel newChannel = DmChannel.obtainInstance();
        try
        {
            for (;;)
            {
                final JsonToken token = jp.nextToken();
                // A null token means the input ended before the channel object closed, and
                // NOT_AVAILABLE means a non-blocking parser has no data yet. Both are treated as
                // malformed input rather than waited on.
                if (!(token != null && token != JsonToken.NOT_AVAILABLE))
                {
                    throw new JsonParseException("bad JSON", jp.getCurrentLocation());
                }
                else
                {
                    // find our way out of the JSON channel object
                    if (token == JsonToken.END_OBJECT && jp.getParsingContext().equals(context))
                    {
                        return newChannel;
                    }
                    else if (jp.getParsingContext().getParent().equals(context) && token == JsonToken.FIELD_NAME)
                    {
                        // Only field names whose parent context is the given context, meaning
                        // fields directly inside the channel object, are matched. Tokens nested
                        // deeper fall through the loop and are passed over unless a handler
                        // consumes them.
                        String currentName = jp.getCurrentName();
                        // Each field accepts several alias keys. If the object holds more than one
                        // alias, the last one read wins.
                        if ("id".equals(currentName) || "channelId".equals(currentName))
                        {
                            // nextTextValue yields null when the value is not a JSON string, so a
                            // numeric id is stored as null.
                            newChannel.setId(jp.nextTextValue());
                        }
                        else if ("channelName".equals(currentName) || "name".equals(currentName))
                        {
                            newChannel.setName(jp.nextTextValue());
                        }
                        else if ("channelNumber".equals(currentName) || "logicalChannelNumber".equals(currentName))
                        {
                            // A missing or non-integer number is stored as 0.
                            newChannel.setNumber(jp.nextIntValue(0));
                        }
                        else if ("isPlayable".equals(currentName))
                        {
                            newChannel.setIsPlayable(jp.nextBooleanValue());
                        }
                        else if ("isEntitled".equals(currentName))
                        {
                            newChannel.setIsEntitled(jp.nextBooleanValue());
                        }
                        else if ("channelLogo".equals(currentName) || "channelLogos".equals(currentName) || "logos".equals(currentName) || "media".equals(currentName))
                        {
                            // This advances onto the value's opening token, so the value's own
                            // context is current. Its parent, the channel object's context, is
                            // what the handler receives as the level to return to.
                            jp.nextToken();
                            parseLogos(jp, jp.getParsingContext().getParent(), newChannel);
                        }
                        else if ("items".equals(currentName) || "programs".equals(currentName) || "schedule".equals(currentName))
                        {
                            jp.nextToken();
                            parsePrograms(jp, jp.getParsingContext().getParent(), newChannel);
                        }
                        else if ("links".equals(currentName) || "prefetchActions".equals(currentName))
                        {
                            jp.nextToken();
                            parseLinks(jp, jp.getParsingContext().getParent(), newChannel);
                        }
                        else if ("locator".equals(currentName))
                        {
                            // the locator is kept in the channel's extended params
                            newChannel.extendedParams.put(EXTENDED_PARAMS_LOCATOR_KEY, jp.nextTextValue());
                        }
                        else
                        {
                            // Any field not matched above goes to the subclass with its value
                            // token already current.
                            jp.nextToken();
                            parseExtendedField(currentName, jp, jp.getParsingContext().getParent(), newChannel);
                        }
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // On a parse failure the pooled instance is handed back before rethrowing, so the
            // caller never receives a partly filled channel.
            DmChannel.recycleInstance(newChannel);
            throw ex;
        }
    }

    /**
     * <p>
     * Parses the JSON-formatted logo content of a channel.
     * </p>
     * 
     * @param jp
     *        The JSON parser.
     * @param context
     *        The context associated with the JSON logo content.
     * @param newChannel
     *        The <code>DmChannel</code> that is being populated from the parsed JSON object.
     * @throws IOException
     *         Thrown if a JSON exception occurs while reading from the parser.
     */
    protected abstract void parseLogos(JsonParser jp, JsonStreamContext context, DmChannel newChannel) throws IOException;

    /**
     * <p>
     * Parses a single JSON field of the channel object not handled by {@link #parseChannel(JsonParser, JsonStreamContext)}.
     * </p>
     * 
     * @param currentName
     *        The name of the current JSON property.
     * @param jp
     *        The JSON parser.
     * @param context
     *        The context associated with the field.
     * @param newChannel
     *        The <code>DmChannel</code> that is being populated from the parsed JSON object.
     * @throws IOException
     *         Thrown if a JSON exception occurs while reading from the parser.
     */
    protected abstract void parseExtendedField(String currentName, JsonParser jp, JsonStreamContext context, DmChannel newChannel) throws IOException;

    /**
     * <p>
     * Parses the JSON-formatted program content of a channel.
     * </p>
     * 
     * @param jp
     *        The JSON parser.
     * @param context
     *        The context associated with the JSON program content.
     * @param newChannel
     *        The <code>DmChannel</code> that is being populated from the parsed JSON object.
     * @throws IOException
     *         Thrown if a JSON exception occurs while reading from the parser.
     */
    protected abstract void parsePrograms(JsonParser jp, JsonStreamContext context, DmChannel newChannel) throws IOException;

    /**
     * <p>
     * Parses the JSON-formatted links or prefetch actions of a channel.
     * </p>
     * 
     * @param jp
     *        The JSON parser.
     * @param context
     *        The context associated with the JSON link content.
     * @param newChannel
     *        The <code>DmChannel</code> that is being populated from the parsed JSON object.
     * @throws JsonParseException
     *         Thrown if a JSON exception occurs while reading from the parser.
     */
    protected abstract void parseLinks(JsonParser jp, JsonStreamContext context, DmChannel newChannel) throws JsonParseException;
}
