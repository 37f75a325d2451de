package com.cisco.veop.sf_ui.config;

import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_ui.config.UiConfigs.UiConfig;
import com.cisco.veop.sf_ui.style.GradientBackground;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.style.UiAttribute;
import com.cisco.veop.sf_ui.style.UiSection;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a UI configuration document (a JSON object) into a UiConfig. Every read method gets elem,
 * the context that encloses the object it reads, and stops at the closing token that brings the
 * parser back to elem. The fields of a section or an attribute block are handed to setParameter,
 * with the parser on the field's value.
 */
public abstract class UiConfigParser
{
    public void parse(InputStream input, UiConfig config) throws IOException
    {
        JsonParser parser = JsonMapper.getFactory().createParser(input);
        try
        {
            if (parser.nextToken() != JsonToken.START_OBJECT)
            {
                throw new JsonParseException(parser, "the UI configuration is not a JSON object");
            }
            parseDocumentIfEnabled(parser, parser.getParsingContext().getParent(), config);
        }
        finally
        {
            parser.close();
        }
    }

    protected abstract void parseDocument(JsonParser parser, JsonStreamContext elem, UiConfig config)
            throws IOException;

    /**
     * The document is read only where the subclass enables it; by default always.
     */
    protected void parseDocumentIfEnabled(JsonParser parser, JsonStreamContext elem, UiConfig config)
            throws IOException
    {
        parseDocument(parser, elem, config);
    }

    protected void parseSection(JsonParser parser, JsonStreamContext elem, ThemeColors clr, UiSection cmp,
                                UiAttribute uia) throws IOException
    {
        parseSection(parser, elem, clr, cmp, null, uia, null);
    }

    protected void parseSection(JsonParser parser, JsonStreamContext elem, ThemeColors clr, UiSection cmp,
                                GradientBackground lgr, UiAttribute uia) throws IOException
    {
        parseSection(parser, elem, clr, cmp, lgr, uia, null);
    }

    protected void parseSection(JsonParser parser, JsonStreamContext elem, ThemeColors clr, UiSection cmp,
                                GradientBackground lgr, UiAttribute uia, UiConfig config) throws IOException
    {
        // A value that is not an object is left to the caller's loop.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT)
        {
            return;
        }

        while (true)
        {
            JsonToken token = parser.nextToken();
            if ((token == null) || (token == JsonToken.NOT_AVAILABLE))
            {
                throw new JsonParseException(parser, "bad JSON");
            }
            if ((token == JsonToken.END_OBJECT) && parser.getParsingContext().equals(elem))
            {
                break;
            }

            if ((token == JsonToken.FIELD_NAME) && parser.getParsingContext().getParent().equals(elem))
            {
                String name = parser.getCurrentName();
                parser.nextToken();
                setParameter(name, parser, elem, clr, cmp, lgr, uia, config);
            }
        }
    }

    protected void parseAttribute(JsonParser parser, JsonStreamContext elem, UiAttribute uia) throws IOException
    {
        parseSection(parser, elem, null, null, null, uia, null);
    }

    /**
     * Takes one field of a section; the parser is on its value. Fields nobody takes are passed
     * over.
     */
    protected void setParameter(String name, JsonParser parser, JsonStreamContext elem, ThemeColors clr,
                                UiSection cmp, GradientBackground lgr, UiAttribute uia, UiConfig config)
            throws IOException
    {
        // NOTE: Do nothing.
    }
}
