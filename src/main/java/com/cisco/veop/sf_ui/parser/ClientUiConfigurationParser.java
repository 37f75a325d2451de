/*
 * Fills a ClientUiConfig from a JSON document that a Jackson streaming parser reads token by
 * token. parseObject walks the top-level object. For each field name it knows, it advances to the
 * value and hands it to a reader for fonts, text cases, menus, actions, content image orientations
 * or gestures, or to the inherited parseSection; it passes over unknown fields. Each reader loops
 * on nextToken, throws JsonParseException when input runs out, and stops at the closing token
 * whose parsing context is the one it was given. It acts only on tokens whose parent context is
 * that same one, so nested values it does not handle are skipped token by token. Several readers
 * clear their target list or map before refilling it, and filterMenuItems resolves names against
 * hubTopItems as already parsed, so hubTopItems must come first.
 */
package com.cisco.veop.sf_ui.parser;

import android.text.TextUtils;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.ClientUiCommon.ContentType;
import com.cisco.veop.client.ClientUiCommon.OrientationMode;
import com.cisco.veop.client.ClientUiCommon.ZappingDirection;
import com.cisco.veop.client.screens.Action.ActionType;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterItem;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterType;
import com.cisco.veop.client.screens.ContentFilters.CustomContentFilter;
import com.cisco.veop.client.screens.ContentFilters.RecentlyViewedFilter;
import com.cisco.veop.client.screens.SettingsScreen.SettingsMenuItem;
import com.cisco.veop.client.screens.SettingsScreen.SettingsMenuType;
import com.cisco.veop.client.widgets.MenuModel.ClassificationMenuItem;
import com.cisco.veop.client.widgets.MenuModel.MainSection;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.sf_sdk.appserver.json.DmImageParsers;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.style.GradientBackground;
import com.cisco.veop.sf_ui.text.TextFormatter.LetterCase;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.style.UiAttribute;
import com.cisco.veop.sf_ui.config.UiConfigParser;
import com.cisco.veop.sf_ui.config.UiConfigs.UiConfig;
import com.cisco.veop.sf_ui.style.UiSection;
import com.cisco.veop.sf_ui.parser.ClientUiConfigs.ClientUiConfig;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Overrides the base parser's document and parameter hooks. The casts in parseObject and
 * setParameter require the UiConfig passed in to be a ClientUiConfig, or a ClassCastException is
 * thrown.
 */
public class ClientUiConfigurationParser extends UiConfigParser {
    /**
     * Log tag given to ErrorLogger.warning for each unrecognised value reported in this class.
     */
    private static final String TAG = "ClientUiConfigurationParser";

    /**
     * Delegates unconditionally to parseObject. elem must be the context that the object's closing
     * END_OBJECT returns to, since that is where parseObject stops and marks config.parsed.
     */
    @Override
    protected void parseDocument(JsonParser parser, JsonStreamContext elem,
            UiConfig config) throws IOException {
        parseObject(parser, elem, config);
    }

    /**
     * Same as parseDocument, but consults ClientUiCommon.isHorizontal() first. When it returns
     * true, this call reads no token and does not set config.parsed.
     */
    @Override
    protected void parseDocumentIfEnabled(JsonParser parser,
            JsonStreamContext elem, UiConfig config) throws IOException {
        // Skipped when the layout is horizontal
        if (!ClientUiCommon.isHorizontal()) {
            parseObject(parser, elem, config);
        }
    }

    /**
     * Reads one configuration object field by field. For a known direct field name it advances one
     * token onto the value and passes getParsingContext().getParent() as the sub-reader's stop
     * context, which is the context the value's closing token returns to. Control comes back here
     * with the parser on that closing token. The loop ends only on the END_OBJECT that returns to
     * elem; reaching the end of input first throws.
     */
    protected void parseObject(JsonParser parser, JsonStreamContext elem,
            UiConfig config) throws IOException {
        JsonToken token;
        // Cast once up front: the field branches write into client-specific lists and maps, while
        // config itself is passed on wherever a UiConfig is expected.
        ClientUiConfig clientUiConfig = (ClientUiConfig) config;

        while (true) {
            token = parser.nextToken();
            // nextToken returns null at end of input, and non-blocking parsers return
            // NOT_AVAILABLE when no data is buffered. Both mean the object is incomplete, so
            // parsing fails rather than leaving a half-filled config marked as parsed.
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_OBJECT) {
                // On END_OBJECT Jackson has already popped back to the enclosing context, so the
                // context equals elem only for the end of the object this call started in. The
                // END_OBJECT of a nested object falls through and matches no branch below.
                if (parser.getParsingContext().equals(elem)) {
                    // parsed is set only on a complete read. A nested global object also reaches
                    // this line when its recursive call finishes.
                    config.parsed = true;
                    break;
                }
            }

            // For a field name directly in this object, the parent of the current context is elem.
            // Tokens inside nested values have a deeper parent and match none of the branches,
            // which is how unknown fields and their values are passed over.
            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();

            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();

                if ("global".equals(name)) {
                    // go down
                    parser.nextToken();
                    // Recursing with the nested object's enclosing context lets its fields go
                    // through the same name switch, so global can hold any of the top-level
                    // fields. The recursive call returns at the nested END_OBJECT, and this loop
                    // resumes with the next sibling field.
                    parseObject(parser, parser.getParsingContext()
                            .getParent(), config);
                }

                else if ("onFrame".equals(name)) {
                    // Advance from the field name onto the value; parseSection and the other
                    // readers start from the value's first token.
                    parser.nextToken();
                    // Frame is given colour, section, gradient and attribute holders. The other
                    // section calls below pass fewer holders, with null where a holder is not
                    // supplied.
                    parseSection(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.frameColors,
                            clientUiConfig.frameSection,
                            clientUiConfig.frameGradient,
                            clientUiConfig.frameAttributes);
                }

                else if ("onStatusBar".equals(name)) {
                    parser.nextToken();
                    parseSection(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.statusBarColors, null,
                            clientUiConfig.statusBarAttributes);
                }

                else if ("onBottomBar".equals(name)) {
                    parser.nextToken();
                    parseSection(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.bottomBarColors, null,
                            clientUiConfig.bottomBarAttributes);
                }

                else if ("onPopup".equals(name)) {
                    parser.nextToken();
                    parseSection(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.popupColors, null,
                            clientUiConfig.popupAttributes);
                }

                else if ("onVideo".equals(name)) {
                    parser.nextToken();
                    // onVideo is the only section call here that also hands config to
                    // parseSection. setParameter below reads dimmerTransparencyLevel only when it
                    // receives a non-null ClientUiConfig.
                    parseSection(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.videoColors, clientUiConfig.videoSection,
                            null, clientUiConfig.videoAttributes,
                            config);
                }

                else if ("logo".equals(name)) {
                    token = parser.nextToken();
                    // The logo is read only when the value is an object. Any other value type
                    // leaves clientUiConfig.logo as it was, and its tokens are passed over by this
                    // loop.
                    if (token == JsonToken.START_OBJECT) {
                        parseAttribute(parser, parser.getParsingContext()
                                .getParent(), clientUiConfig.logo);
                    }

                }

                else if ("fonts".equals(name)) {
                    token = parser.nextToken();
                    // fonts must be an object mapping font names to URLs; a value of another type
                    // is ignored.
                    if (token == JsonToken.START_OBJECT) {
                        parseFonts(parser, parser.getParsingContext()
                                .getParent(), clientUiConfig);
                    }
                }

                else if ("menuConfiguration".equals(name)) {
                    // menuConfiguration is handed config rather than clientUiConfig;
                    // parseMenuConfiguration performs its own cast.
                    parser.nextToken();
                    parseMenuConfiguration(parser,
                            parser.getParsingContext().getParent(),
                            config);
                }

                else if ("popupMenu".equals(name)) {
                    // popupMenu goes to parseActions without the START_ARRAY check that the
                    // infolayer and actionMenu arrays get in parseActionItems.
                    parser.nextToken();
                    parseActions(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.popupMenuActions);
                }

                else if ("defaultPoster".equals(name)) {
                    parser.nextToken();
                    parseSection(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.defaultPosterColors, null,
                            clientUiConfig.defaultPosterAttributes);
                }

                else if ("textCase".equals(name)) {
                    // If the textCase object holds an unknown case value, toLetterCase throws and
                    // the whole document fails.
                    parser.nextToken();
                    parseTextCases(parser, parser.getParsingContext()
                            .getParent(), clientUiConfig);
                }

                else if ("actionItemsConfiguration".equals(name)) {
                    parser.nextToken();
                    parseActionItems(parser, parser.getParsingContext()
                            .getParent(), config);
                }

                else if ("content".equals(name)) {
                    token = parser.nextToken();
                    // content is an array of type and preferredImage objects; parseContentTypes
                    // checks for START_ARRAY again on its own.
                    if (token == JsonToken.START_ARRAY) {
                        parseContentTypes(parser, parser.getParsingContext()
                                .getParent(), clientUiConfig);
                    }
                }

                else if ("gestures".equals(name)) {
                    // gestures is read as an object, of which only the zappingDirection field is
                    // used.
                    parser.nextToken();
                    parseGestures(parser,
                            parser.getParsingContext().getParent(),
                            clientUiConfig.gestures);
                }
            }
        }
    }

    /**
     * Reads an object whose direct field names are font names and whose values are either a URL
     * string or an object carrying fontUrl. parseFontUrl turns both forms into a URL, and an entry
     * is stored only when both name and URL are non-empty. Example: {"Bold": {"fontUrl": "b.ttf"},
     * "Thin": ""} stores Bold with b.ttf and drops Thin.
     */
    protected void parseFonts(JsonParser parser, JsonStreamContext elem,
            ClientUiConfig config) throws IOException
    {
        String fontName;
        String fontUrl;
        JsonToken token;

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE)
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem))
                    break;
            }

            JsonStreamContext parentContext = parser
                    .getParsingContext().getParent();

            if (parentContext.equals(elem)
                    && token == JsonToken.FIELD_NAME) {
                fontName = parser.getCurrentName();
                // Move onto the value so parseFontUrl can tell a string from an object. For an
                // object value, the context passed is the one its END_OBJECT returns to.
                parser.nextToken();
                fontUrl = parseFontUrl(parser, parser
                        .getParsingContext().getParent());
                // TextUtils.isEmpty treats null and "" alike, so a fontUrl that was not a string
                // also drops the font, because nextTextValue gave null.
                if (!TextUtils.isEmpty(fontName)
                        && !TextUtils.isEmpty(fontUrl)) {
                    config.fonts.put(fontName, fontUrl);
                }
            }
        }
    }

    /**
     * Returns the URL for one font value, with the caller already on the value. If the current
     * token is a string, its text is the URL. Otherwise the object is scanned to its END_OBJECT at
     * elem, and the last fontUrl field seen is the URL. The result stays "" when the object has no
     * fontUrl.
     */
    protected String parseFontUrl(JsonParser parser, JsonStreamContext elem)
            throws IOException
    {
        JsonToken token;

        String result = "";

        if (parser.getCurrentToken() == JsonToken.VALUE_STRING) {
            result = parser.getText();
        } else {

            while (true) {
                token = parser.nextToken();
                if (token == null || token == JsonToken.NOT_AVAILABLE) {
                    throw new JsonParseException("bad JSON",
                            parser.getCurrentLocation());
                }
                if (token == JsonToken.END_OBJECT) {
                    if (parser.getParsingContext().equals(elem))
                        break;
                }

                JsonStreamContext parentContext = parser
                        .getParsingContext().getParent();

                if (parentContext.equals(elem)
                        && token == JsonToken.FIELD_NAME) {

                    String name = parser.getCurrentName();
                    if ("fontUrl".equals(name)) {
                        // nextTextValue moves onto the value and returns its text, or null when
                        // the value is not a string.
                        result = parser.nextTextValue();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the letter case of each known text category from an object. Example: {"buttonCase":
     * "uppercase", "popupMsgCase": "normal"} gives buttonCase UPPERCASE and popupMsgCase REGULAR.
     * Categories not named keep the case they already had, and unknown keys are passed over.
     */
    protected void parseTextCases(JsonParser parser, JsonStreamContext elem,
            ClientUiConfig config) throws IOException {
        JsonToken token;
        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }
            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem)) {
                    break;
                }
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();

            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                if ("defaultCase".equals(name)) {
                    config.defaultCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }

                else if ("mainMenuCase".equals(name)) {
                    config.mainMenuCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }

                else if ("backLabelCase".equals(name)) {
                    config.backLabelCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }

                else if ("popupTitleCase".equals(name)) {
                    config.popupTitleCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }

                else if ("popupMsgCase".equals(name)) {
                    config.popupMsgCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }

                else if ("eventTitleCase".equals(name)) {
                    config.eventTitleCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }

                else if ("editorialInfoCase".equals(name)) {
                    config.editorialInfoCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }

                else if ("buttonCase".equals(name)) {
                    config.buttonCase.setLetterCase(toLetterCase(parser.nextTextValue()));
                }
            }
        }
    }

    /**
     * Maps the three accepted strings to LetterCase, with "normal" becoming REGULAR. Matching is
     * exact and case-sensitive. Anything else, including a null from a non-string value, throws an
     * IOException wrapping IllegalArgumentException, so one bad value fails the parse instead of
     * being logged and skipped as in the other converters.
     */
    private LetterCase toLetterCase(String str) throws IOException {
        LetterCase result;
        if ("uppercase".equals(str)) {
            result = LetterCase.UPPERCASE;
        } else if ("lowercase".equals(str)) {
            result = LetterCase.LOWERCASE;
        } else if ("normal".equals(str)) {
            result = LetterCase.REGULAR;
        } else {
            throw new IOException(new IllegalArgumentException(
                    "Not a letter case string: " + str));
        }
        return result;
    }

    /**
     * Override of the base parser's per-parameter hook. It acts only on dimmerTransparencyLevel,
     * reading the parser's current token as a float into the client config; the colour, section,
     * gradient and attribute holders are not used. The null check covers a null config, since
     * casting null yields null.
     */
    @Override
    protected void setParameter(String name, JsonParser parser,
            JsonStreamContext elem, ThemeColors clr, UiSection cmp,
            GradientBackground lgr, UiAttribute uia, UiConfig config) throws IOException {
        ClientUiConfig clientUiConfig = (ClientUiConfig) config;

        if ("dimmerTransparencyLevel".equals(name) && clientUiConfig != null) {
            // getFloatValue reads the current token, so the parser must already be on the numeric
            // value when this hook runs; on a non-numeric token Jackson throws.
            clientUiConfig.dimmerTransparencyLevel = parser.getFloatValue();
        }
    }

    /**
     * Reads the menuConfiguration object. The hubTopItems and settingsMenuItems arrays and the
     * filterMenuItems object go to their readers, and a value of another type is ignored.
     * filterMenuItems matches against clientUiConfig.hubTopItems as it stands when that field is
     * reached, so hubTopItems placed after it would not be seen by that matching.
     */
    private void parseMenuConfiguration(JsonParser parser,
            JsonStreamContext elem, UiConfig config)
            throws IOException {
        JsonToken token;
        ClientUiConfig clientUiConfig = (ClientUiConfig) config;

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }
            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem)) {
                    break;
                }
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();

            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();

                if ("hubTopItems".equals(name)) {
                    token = parser.nextToken();
                    if (token == JsonToken.START_ARRAY) {
                        parseHubTopItems(parser, parser
                                .getParsingContext().getParent(),
                                clientUiConfig.hubTopItems);
                    }
                }

                else if ("filterMenuItems".equals(name)) {
                    token = parser.nextToken();
                    if (token == JsonToken.START_OBJECT) {
                        parseFilterMenuItems(parser,
                                parser.getParsingContext().getParent(),
                                clientUiConfig.hubTopItems,
                                clientUiConfig.filterMenuItems,
                                clientUiConfig.customFilterMenuItems);
                    }
                }

                else if ("settingsMenuItems".equals(name)) {
                    token = parser.nextToken();
                    if (token == JsonToken.START_ARRAY) {
                        parseSettingsMenuItems(parser, parser
                                .getParsingContext().getParent(),
                                clientUiConfig.settingsMenuItems);
                    }
                }
            }
        }
    }

    /**
     * Reads actionItemsConfiguration: the infolayer array replaces infoLayerActions and the
     * actionMenu array replaces actionMenuActions. A key whose value is not an array leaves its
     * list untouched, because parseActions, which does the clearing, is then never called.
     */
    private void parseActionItems(JsonParser parser, JsonStreamContext elem,
            UiConfig config) throws IOException {
        JsonToken token;
        ClientUiConfig clientUiConfig = (ClientUiConfig) config;

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }
            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem)) {
                    break;
                }
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();

            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();

                if ("infolayer".equals(name)) {
                    token = parser.nextToken();
                    if (token == JsonToken.START_ARRAY) {
                        parseActions(parser, parser
                                .getParsingContext().getParent(),
                                clientUiConfig.infoLayerActions);
                    }
                }

                else if ("actionMenu".equals(name)) {
                    token = parser.nextToken();
                    if (token == JsonToken.START_ARRAY) {
                        parseActions(parser, parser
                                .getParsingContext().getParent(),
                                clientUiConfig.actionMenuActions);
                    }
                }
            }
        }
    }

    /**
     * Replaces actionList with the actions named in a string array, in order. Unknown names are
     * logged by toActionType and dropped, duplicates are kept, and non-string elements are passed
     * over. For ["PLAY", "FOO", "RECORD"] the list becomes PLAY, RECORD_EVENT.
     */
    private void parseActions(JsonParser parser, JsonStreamContext elem,
            List<ActionType> actionList) throws IOException {
        JsonToken token;
        // Cleared before reading, so an empty array in the configuration leaves an empty list
        // rather than the previous actions.
        actionList.clear();

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_ARRAY) {
                // END_ARRAY pops back to the array's enclosing context, which equals elem only for
                // this array's own end.
                if (parser.getParsingContext().equals(elem))
                    break;
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();

            if (parentContext.equals(elem) && token == JsonToken.VALUE_STRING) {
                ActionType action = toActionType(parser.getText());
                if (action != null) {
                    actionList.add(action);
                }
            }
        }
    }

    /**
     * Reads the content array element by element. parseContentRatios consumes each object through
     * its END_OBJECT, and the next token decides whether to continue. The loop stops at the first
     * token that is not START_OBJECT, normally the array's END_ARRAY. Entries are added to
     * contentImageOrientations without clearing it, so types not listed keep their earlier values.
     */
    private void parseContentTypes(JsonParser parser, JsonStreamContext elem,
            ClientUiConfig config) throws IOException {
        JsonToken token = parser.getCurrentToken();

        if (token == JsonToken.START_ARRAY) {
            token = parser.nextToken();

            while (token == JsonToken.START_OBJECT) {
                // The object's enclosing context is the array context, which is what the object's
                // END_OBJECT returns to.
                parseContentRatios(parser, parser.getParsingContext()
                        .getParent(), config.contentImageOrientations);

                token = parser.nextToken();
            }
        }
    }

    /**
     * Reads one object with type and preferredImage fields, in either order, and stores the pair
     * only when both names are recognised; a later object with the same type overwrites the
     * earlier one. Example: {"type": "vod", "preferredImage": "16:9"} puts VOD_CATEGORY with
     * ORIENTATION_LANDSCAPE.
     */
    private void parseContentRatios(
            JsonParser parser,
            JsonStreamContext elem,
            Map<ContentType, OrientationMode> ratios)
            throws IOException {
        JsonToken token;
        ContentType type = null;
        OrientationMode ratio = null;

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem)) {
                    break;
                }
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();
            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                if ("type".equals(name)) {
                    type = toContentType(parser.nextTextValue());
                } else if ("preferredImage".equals(name)) {
                    ratio = toContentRatio(parser.nextTextValue());
                }
            }
        }

        // Both converters return null on unknown input, so an object missing either field, or
        // holding an unrecognised value, adds nothing.
        if (type != null && ratio != null) {
            ratios.put(type, ratio);
        }
    }

    /**
     * Maps the six configured content names to ContentType: "vod" and "shop" give the category
     * types, and the names ending in Content give content types. An unknown string or null is
     * logged and yields null.
     */
    private ContentType toContentType(String str) {
        ContentType result = null;
        if ("vodContent".equals(str)) {
            result = ContentType.VOD_CONTENT;
        } else if ("vodShopContent".equals(str)) {
            result = ContentType.SHOP_CONTENT;
        } else if ("tvContent".equals(str)) {
            result = ContentType.TV_CONTENT;
        } else if ("dvrContent".equals(str)) {
            result = ContentType.DVR_CONTENT;
        } else if ("vod".equals(str)) {
            result = ContentType.VOD_CATEGORY;
        } else if ("shop".equals(str)) {
            result = ContentType.SHOP_CATEGORY;
        } else {
            ErrorLogger.warning(TAG, "Unrecognized ui content type: " + str);
        }
        return result;
    }

    /**
     * Maps an image aspect string to an orientation: "2:3" to portrait, "16:9" to landscape and
     * "2.8:1" to classification. Matching is exact, so a variant such as "16:09" is logged as
     * unrecognised and yields null.
     */
    private OrientationMode toContentRatio(String str) {
        OrientationMode result = null;
        if ("2:3".equals(str)) {
            result = OrientationMode.ORIENTATION_PORTRAIT;
        } else if ("16:9".equals(str)) {
            result = OrientationMode.ORIENTATION_LANDSCAPE;
        } else if ("2.8:1".equals(str)) {
            result = OrientationMode.ORIENTATION_CLASSIFICATION;
        } else {
            ErrorLogger.warning(TAG, "Unrecognized ui content ratio type: " + str);
        }
        return result;
    }

    /**
     * Maps "natural" and "reversed" to ZappingDirection. Anything else is logged and yields null,
     * which parseGestures still stores.
     */
    private ZappingDirection toZappingDirection(String str) {
        ZappingDirection result = null;
        if ("natural".equals(str)) {
            result = ZappingDirection.NATURAL;
        } else if ("reversed".equals(str)) {
            result = ZappingDirection.REVERSED;
        } else {
            ErrorLogger.warning(TAG, "Unrecognized ui zapping Direction: " + str);
        }
        return result;
    }

    /**
     * Rebuilds the hub top menu from an array that may mix strings and objects. A string must name
     * a built-in section; any other string maps to CUSTOM_SECTION and is logged and skipped. An
     * object describes a custom item and is read by parseMainItem. A repeated item, judged by
     * contains, throws RuntimeException and aborts the parse; ["TELEVISION", "GUIDE",
     * "TELEVISION"] throws at the third element.
     */
    private void parseHubTopItems(JsonParser parser, JsonStreamContext elem,
            List<MenuItem> items) throws IOException {
        JsonToken token;
        items.clear();

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_ARRAY) {
                if (parser.getParsingContext().equals(elem))
                    break;
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();
            // Direct array elements have the array context, whose parent is elem.
            if (parentContext.equals(elem)) {
                if (token == JsonToken.VALUE_STRING) {
                    MainSection section = toMainSection(parser.getText());
                    if (section != MainSection.CUSTOM_SECTION) {
                        MenuItem item = new MenuItem(section);
                        if (items.contains(item)) {
                            throw new RuntimeException("ClientUiConfigurationParser hubTopItems contains the same item twice: "
                                    + item.toString());
                        }
                        items.add(item);
                    } else {
                        ErrorLogger.warning(TAG, "Unrecognized main menu type: "
                                + parser.getText());
                    }
                }
            } else
                // This is for custom objects in hubTopItems
                if (parser.getParsingContext().getParent()
                        .getParent().equals(elem)) {
                    // An object directly in the array sits two levels below elem, first its own
                    // context and then the array's. Only its START_OBJECT needs handling here,
                    // since parseMainItem consumes the object through its END_OBJECT.
                    if (token == JsonToken.START_OBJECT) {
                        parseMainItem(parser, parser
                                .getParsingContext().getParent(), items);
                    }
                }
        }
    }

    /**
     * Builds one custom hub item from an object with menuID, CLASSIFICATION, icon and activeIcon
     * fields. menuID alone creates a MenuItem for toMainSection(menuID). CLASSIFICATION creates a
     * ClassificationMenuItem from the classification and the menuID read so far, and a menuID
     * arriving after it is written into that item's menuId, so both field orders give a
     * classification item that carries both values. Icons are gathered separately and attached
     * only at the end, so they survive the item being replaced.
     */
    private void parseMainItem(JsonParser parser, JsonStreamContext elem,
            List<MenuItem> items) throws IOException {
        JsonToken token;

        String menuID = "";
        MenuItem item = null;
        ArrayList<DmImage> icons = new ArrayList<DmImage>();
        ArrayList<DmImage> activeIcons = new ArrayList<DmImage>();

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem)) {
                    if (items.contains(item)) {
                        throw new RuntimeException("ClientUiConfigurationParser hubTopItems contains the same item twice: "
                                + item.toString());
                    }
                    // An object with neither menuID nor CLASSIFICATION leaves item null and adds
                    // nothing, and its collected icons are discarded.
                    if (item != null) {
                        item.icons.addAll(icons);
                        item.activeIcons.addAll(activeIcons);
                        items.add(item);
                    }
                    break;
                }
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();
            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();

                if ("menuID".equals(name)) {
                    token = parser.nextToken();
                    if (token == JsonToken.VALUE_STRING) {
                        menuID = parser.getText();
                        MainSection section = toMainSection(menuID);

                        // A second menuID on a plain MenuItem changes nothing, since only a
                        // ClassificationMenuItem takes a later menuID.
                        if (item == null) {
                            item = new MenuItem(section);
                        } else {
                            // This will be a custom classification menu item
                            if (item instanceof ClassificationMenuItem) {
                                ((ClassificationMenuItem) item).menuId = menuID;
                            }
                        }
                    }
                }

                else if ("CLASSIFICATION".equals(name)) {
                    token = parser.nextToken();
                    if (token == JsonToken.VALUE_STRING) {
                        String classification = parser.getText();
                        // Replaces any item made from an earlier menuID; menuID is still "" here
                        // if CLASSIFICATION comes first.
                        item = new ClassificationMenuItem(classification,
                                menuID);
                    }
                }

                else if ("icon".equals(name)) {
                    // parseImages expects the parser on the value's first token, which this
                    // nextToken provides.
                    parser.nextToken();
                    parseImages(parser, icons);
                }

                else if ("activeIcon".equals(name)) {
                    parser.nextToken();
                    parseImages(parser, activeIcons);
                }
            }
        }
    }

    /**
     * Appends images from the current token: a single object yields one DmImage, and an array
     * yields one per object element, each read by the shared DmImageParsers instance. The array
     * loop stops at the first token that is not START_OBJECT, normally END_ARRAY. Any other value
     * type adds nothing, and the list is never cleared here.
     */
    protected void parseImages(JsonParser parser, List<DmImage> images)
            throws IOException {
        JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.START_OBJECT) {
            DmImage img = (DmImage) DmImageParsers.getInstance().parse(
                    parser, parser.getParsingContext()
                            .getParent());
            images.add(img);
        } else if (token == JsonToken.START_ARRAY) {
            token = parser.nextToken();

            while (token == JsonToken.START_OBJECT) {
                DmImage img = (DmImage) DmImageParsers.getInstance().parse(
                        parser, parser.getParsingContext()
                                .getParent());
                images.add(img);
                token = parser.nextToken();
            }
        }
    }

    /**
     * Rebuilds both filter maps from an object whose field names are hub item names and whose
     * values are filter arrays. A built-in section name keys menuItems by MainSection; any other
     * name is a custom item keyed by that name in customMenuItems. Each array is read against the
     * hub item found in hubItems, so filter strings are interpreted by that item's section.
     */
    private void parseFilterMenuItems(JsonParser parser,
            JsonStreamContext elem, List<MenuItem> hubItems,
            Map<MainSection, List<ContentFilterItem>> menuItems,
            Map<String, List<ContentFilterItem>> customMenuItems)
            throws IOException {
        JsonToken token;

        menuItems.clear();
        customMenuItems.clear();

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem))
                    break;
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();

            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String mainItemName = parser.getCurrentName();
                MainSection section = toMainSection(mainItemName);

                if (section == MainSection.CUSTOM_SECTION) {
                    // Only names that already stored a list count as repeats. A custom name
                    // skipped earlier for lacking a hub item can appear again without error.
                    if (customMenuItems.get(mainItemName) != null) {
                        throw new RuntimeException("ClientUiConfigurationParser hubTopItem " + mainItemName + " appears twice under filterMenuItems");
                    }
                } else {
                    if (menuItems.get(section) != null) {
                        throw new RuntimeException("ClientUiConfigurationParser hubTopItem " + section.name() + " appears twice under filterMenuItems");
                    }
                }

                token = parser.nextToken();
                if (token == JsonToken.START_ARRAY) {
                    boolean foundItem = false;
                    MenuItem customHubItem = null;
                    // A matching custom item ends the search; otherwise the last
                    // item of the same section is used
                    for (MenuItem item : hubItems) {
                        if (item.type == MainSection.CUSTOM_SECTION && item instanceof ClassificationMenuItem) {
                            if (TextUtils.equals(((ClassificationMenuItem) item).menuId, mainItemName)) {
                                foundItem = true;
                                customHubItem = item;
                                break;
                            }
                            continue;
                        }
                        if (item.type == section) {
                            customHubItem = item;
                        }
                    }
                    // A custom name with no ClassificationMenuItem of the same menuId in hubItems
                    // has nothing to resolve its filters against. skipChildren jumps to the
                    // array's END_ARRAY, and the loop moves on to the next name.
                    if (section == MainSection.CUSTOM_SECTION && !foundItem) {
                        ErrorLogger.warning(TAG, "Skipping filterMenuItems" +
                                " for unrecognized custom mainItem " + mainItemName);
                        parser.skipChildren();
                        continue;
                    }

                    List<ContentFilterItem> items = new ArrayList<ContentFilterItem>();
                    // For a built-in section with no matching hub item, customHubItem stays null,
                    // parseContentFilters reads nothing, and the section is stored with an empty
                    // list. The array's tokens are then passed over by this loop, because none of
                    // them is a direct field name.
                    parseContentFilters(parser,
                            parser.getParsingContext().getParent(),
                            customHubItem, items);

                    if (section == MainSection.CUSTOM_SECTION) {
                        customMenuItems.put(mainItemName, items);
                    } else {
                        menuItems.put(section, items);
                    }
                }
            }
        }
    }

    /**
     * Fills items from one filter array, interpreting each entry by customHubMenuItem's section.
     * Strings go through toContentFilterType. Objects give a CustomContentFilter from a
     * CLASSIFICATION field, or a RecentlyViewedFilter from a RECENTLY_VIEWED object holding
     * topLevelGenre. With a null hub item nothing is read, and the parser is left on the
     * START_ARRAY.
     */
    private void parseContentFilters(JsonParser parser,
            JsonStreamContext elem, MenuItem customHubMenuItem,
            List<ContentFilterItem> items) throws IOException {
        JsonToken token;

        if (customHubMenuItem != null) {
            items.clear();

            while (true) {
                token = parser.nextToken();
                if (token == null || token == JsonToken.NOT_AVAILABLE) {
                    throw new JsonParseException("bad JSON",
                            parser.getCurrentLocation());
                }

                if (token == JsonToken.END_ARRAY) {
                    if (parser.getParsingContext().equals(elem)) {
                        break;
                    }
                }

                JsonStreamContext parentContext = parser
                        .getParsingContext().getParent();

                if (parentContext.equals(elem)) {
                    // String entries directly in the array. Example: "RENTALS" gives
                    // LIBRARY_RENTALS under LIBRARY and STORE_RENTALS under STORE or a custom
                    // item. Under a custom classification item, "VOD_CLASSIFICATIONS" becomes a
                    // filter on that item's own classification.
                    if (token == JsonToken.VALUE_STRING) {
                        ContentFilterType type = toContentFilterType(
                                customHubMenuItem.type,
                                parser.getText());
                        if (type == ContentFilterType.CUSTOM_CONTENT_FILTER && customHubMenuItem instanceof ClassificationMenuItem) {
                            String value = ((ClassificationMenuItem) customHubMenuItem).classification;
                            items.add(new CustomContentFilter(value));
                        } else if (type != null) {
                            items.add(new ContentFilterItem(type));
                        }
                    }
                } else
                    if (parser
                            .getParsingContext().getParent()
                            .getParent().equals(elem)) {
                        // Only the first field of an object element is examined, because the
                        // nextToken in this test moves onto it. Any further fields of that object
                        // are nested tokens that the loop passes over.
                        if (token == JsonToken.START_OBJECT
                                && parser.nextToken() == JsonToken.FIELD_NAME) {
                            String name = parser.getCurrentName();
                            // The classification written here is used as given, whereas a
                            // "VOD_CLASSIFICATIONS" string takes it from the hub item.
                            if ("CLASSIFICATION".equals(name)) {
                                token = parser.nextToken();
                                if (token == JsonToken.VALUE_STRING) {
                                    items.add(new CustomContentFilter(parser
                                            .getText()));
                                }
                            }

                            else if ("RECENTLY_VIEWED".equals(name)) {
                                token = parser.nextToken();

                                if (token == JsonToken.START_OBJECT
                                        && parser.nextToken() == JsonToken.FIELD_NAME) {
                                    name = parser.getCurrentName();
                                    if ("topLevelGenre".equals(name)) {
                                        token = parser.nextToken();
                                        if (token == JsonToken.VALUE_STRING) {
                                            // RECENTLY_VIEWED is checked against the hub item's
                                            // section. Library, store and custom items accept it,
                                            // while TV, guide and settings items get null with a
                                            // warning, and the genre is dropped.
                                            ContentFilterType type = toContentFilterType(
                                                    customHubMenuItem.type,
                                                    "RECENTLY_VIEWED");
                                            if (type == ContentFilterType.RECENTLY_VIEWED) {
                                                items.add(new RecentlyViewedFilter(parser.getText()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Replaces the settings menu with the entries named in a string array, in order. Unrecognised
     * names are logged and dropped, repeats are kept, and non-string elements are passed over. For
     * ["PREFERENCES", "HELP_NET", "LOGOUT"] the menu becomes PREFERENCES, HELP, SIGNOUT.
     */
    private void parseSettingsMenuItems(JsonParser parser,
            JsonStreamContext elem, List<SettingsMenuItem> items)
            throws IOException {
        JsonToken token;
        items.clear();

        while (true) {
            token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_ARRAY) {
                if (parser.getParsingContext().equals(elem))
                    break;
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();
            if (parentContext.equals(elem) && token == JsonToken.VALUE_STRING) {
                SettingsMenuType menuType = toSettingsSection(parser.getText());
                if (menuType != null) {
                    items.add(new SettingsMenuItem(menuType));
                }
            }
        }
    }

    /**
     * Reads the gestures object. Only zappingDirection is stored, under the key
     * "zappingDirection", and the map is not cleared first. An unrecognised direction is still
     * put, with the null value that toZappingDirection returns.
     */
    protected void parseGestures(JsonParser parser,
            JsonStreamContext elem, Map<String, ZappingDirection> gestures)
            throws IOException {
        while (true) {
            JsonToken token = parser.nextToken();
            if (token == null || token == JsonToken.NOT_AVAILABLE) {
                throw new JsonParseException("bad JSON",
                        parser.getCurrentLocation());
            }

            if (token == JsonToken.END_OBJECT) {
                if (parser.getParsingContext().equals(elem)) {
                    break;
                }
            }

            JsonStreamContext parentContext = parser.getParsingContext()
                    .getParent();

            if (parentContext.equals(elem) && token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();

                if ("zappingDirection".equals(name)) {
                    gestures.put("zappingDirection", toZappingDirection(parser
                            .nextTextValue()));
                }
            }
        }
    }

    /**
     * Maps the five built-in section names, case-sensitively, to MainSection, with TELEVISION
     * becoming TV. Every other string, including null, becomes CUSTOM_SECTION. Hub strings treat
     * that fallback as unrecognised, while filter names and menuIDs treat it as a custom item.
     */
    private MainSection toMainSection(String str) {
        MainSection section;
        if ("TELEVISION".equals(str)) {
            section = MainSection.TV;
        } else if ("LIBRARY".equals(str)) {
            section = MainSection.LIBRARY;
        } else if ("STORE".equals(str)) {
            section = MainSection.STORE;
        } else if ("GUIDE".equals(str)) {
            section = MainSection.GUIDE;
        } else if ("SETTINGS".equals(str)) {
            section = MainSection.SETTINGS;
        } else {
            section = MainSection.CUSTOM_SECTION;
        }
        return section;
    }

    /**
     * HELP and HELP_NET both map to HELP, and LOGOUT maps to SIGNOUT. An unknown name is logged
     * and yields null, which parseSettingsMenuItems skips.
     */
    private SettingsMenuType toSettingsSection(String str) {
        SettingsMenuType type;
        if ("PREFERENCES".equals(str)) {
            type = SettingsMenuType.PREFERENCES;
        }

        else if ("DEVICE_MANAGEMENT".equals(str)) {
            type = SettingsMenuType.DEVICE_MANAGEMENT;
        }

        else if ("DATA_PRIVACY".equals(str)) {
            type = SettingsMenuType.DATA_PRIVACY;
        }

        else if ("INFORMATION".equals(str)) {
            type = SettingsMenuType.INFORMATION;
        }

        else if ("HELP".equals(str) || "HELP_NET".equals(str)) {
            type = SettingsMenuType.HELP;
        }

        else if ("CONTACT".equals(str)) {
            type = SettingsMenuType.CONTACT;
        }

        else if ("LOGOUT".equals(str)) {
            type = SettingsMenuType.SIGNOUT;
        }

        else {
            type = null;
            ErrorLogger.warning(TAG, "Unrecognized settings menu type: " + str);
        }
        return type;
    }

    /**
     * Picks the filter name table by the hub item's section, since one name can mean different
     * filters. "FOR_YOU" is TV_FOR_YOU under TV and STORE_FOR_YOU under STORE.
     * "VOD_CLASSIFICATIONS" is STORE_VOD_CLASSIFICATIONS under STORE but CUSTOM_CONTENT_FILTER
     * under a custom item.
     */
    private ContentFilterType toContentFilterType(
            MainSection mainSection, String str) {
        ContentFilterType type;
        switch (mainSection) {
        case TV:
            type = toTelevisionFilter(str);
            break;
        case LIBRARY:
            type = toLibraryFilter(str);
            break;
        case STORE:
            type = toStoreFilter(str);
            break;
        case CUSTOM_SECTION:
            type = toCustomFilter(str);
            break;
        default:
            type = null;
            // Other sections do not support filtering
            ErrorLogger.warning(TAG, "Main section: " + mainSection.name()
                    + ", does not support content filter configuration: " + str);
        }
        return type;
    }

    /**
     * TV filters: PROMOTION maps to TV_FEATURED and VOD_FOR_YOU to TV_STORE_FOR_YOU. WATCHLIST and
     * RECENTLY_VIEWED are not accepted here; they return null after a warning.
     */
    private ContentFilterType toTelevisionFilter(String str) {
        ContentFilterType type;
        if ("PROMOTION".equals(str)) {
            type = ContentFilterType.TV_FEATURED;
        } else if ("FOR_YOU".equals(str)) {
            type = ContentFilterType.TV_FOR_YOU;
        } else if ("FAVORITE_CHANNELS".equals(str)) {
            type = ContentFilterType.FAVORITE_CHANNELS;
        } else if ("ON_AIR".equals(str)) {
            type = ContentFilterType.TV_ON_AIR;
        } else if ("VOD_EDITOR".equals(str)) {
            type = ContentFilterType.TV_VOD_EDITOR;
        } else if ("VOD_FOR_YOU".equals(str)) {
            type = ContentFilterType.TV_STORE_FOR_YOU;
        } else {
            type = null;
            ErrorLogger.warning(TAG, "Unrecognized television content type: " + str);
        }
        return type;
    }

    /**
     * Library filters: each recording view, bookings and rentals has its own type. WATCHLIST and
     * RECENTLY_VIEWED give the same types as in the store and custom tables.
     */
    private ContentFilterType toLibraryFilter(String str) {
        ContentFilterType type;
        if ("MOVIES_AND_SHOW".equals(str)) {
            type = ContentFilterType.LIBRARY_MOVIES_AND_SHOWS_RECORDING;
        } else if ("NEXT_TO_SEE".equals(str)) {
            type = ContentFilterType.LIBRARY_NEXT_TO_SEE_RECORDINGS;
        } else if ("SERIES_RECORDINGS".equals(str)) {
            type = ContentFilterType.LIBRARY_SERIES_RECORDINGS;
        } else if ("MANAGE_RECORDINGS".equals(str)) {
            type = ContentFilterType.LIBRARY_MANAGE_RECORDINGS;
        } else
        if ("RECORDINGS".equals(str)) {
            type = ContentFilterType.LIBRARY_RECORDINGS;
        } else if ("BOOKINGS".equals(str)) {
            type = ContentFilterType.LIBRARY_BOOKINGS;
        } else
        if ("RENTALS".equals(str)) {
            type = ContentFilterType.LIBRARY_RENTALS;
        } else if ("WATCHLIST".equals(str)) {
            type = ContentFilterType.WATCHLIST;
        } else if ("RECENTLY_VIEWED".equals(str)) {
            type = ContentFilterType.RECENTLY_VIEWED;
        } else {
            type = null;
            ErrorLogger.warning(TAG, "Unrecognized library content type: " + str);
        }
        return type;
    }

    /**
     * Store filters: RENTALS maps to STORE_RENTALS here, whereas the library table maps it to
     * LIBRARY_RENTALS.
     */
    private ContentFilterType toStoreFilter(String str) {
        ContentFilterType type;
        if ("WATCHLIST".equals(str)) {
            type = ContentFilterType.WATCHLIST;
        } else if ("FOR_YOU".equals(str)) {
            type = ContentFilterType.STORE_FOR_YOU;
        } else if ("RENTALS".equals(str)) {
            type = ContentFilterType.STORE_RENTALS;
        } else if ("VOD_CLASSIFICATIONS".equals(str)) {
            type = ContentFilterType.STORE_VOD_CLASSIFICATIONS;
        } else if ("RECENTLY_VIEWED".equals(str)) {
            type = ContentFilterType.RECENTLY_VIEWED;
        } else {
            type = null;
            ErrorLogger.warning(TAG, "Unrecognized store content type: " + str);
        }
        return type;
    }

    /**
     * Custom-item filters match the store table, except that FOR_YOU is not accepted and
     * VOD_CLASSIFICATIONS becomes CUSTOM_CONTENT_FILTER. parseContentFilters turns that type into
     * a filter on the hub item's own classification.
     */
    private ContentFilterType toCustomFilter(String str) {
        ContentFilterType type;
        if ("WATCHLIST".equals(str)) {
            type = ContentFilterType.WATCHLIST;
        } else if ("RENTALS".equals(str)) {
            type = ContentFilterType.STORE_RENTALS;
        } else if ("VOD_CLASSIFICATIONS".equals(str)) {
            type = ContentFilterType.CUSTOM_CONTENT_FILTER;
        } else if ("RECENTLY_VIEWED".equals(str)) {
            type = ContentFilterType.RECENTLY_VIEWED;
        } else {
            type = null;
            ErrorLogger.warning(TAG, "Unrecognized custom content type: " + str);
        }
        return type;
    }

    /**
     * Maps configured action names to ActionType, renaming several on the way: PLAY_TRAILER to
     * TRAILER, RECORD_SERIES to RECORD_ALL_EPISODES, BACK_TO_LIVE to LIVE_RESTART_RETURN_TO_LIVE.
     * BOOK_RECORDING and RECORD both give RECORD_EVENT. Unknown names are logged and return null,
     * which parseActions drops.
     */
    private ActionType toActionType(String str) {
        ActionType action;
        if ("PLAY".equals(str)) {
            action = ActionType.PLAY;
        } else if ("RESTART".equals(str)) {
            action = ActionType.RESTART;
        } else if ("RESUME".equals(str)) {
            action = ActionType.RESUME;
        } else if ("PLAY_TRAILER".equals(str)) {
            action = ActionType.TRAILER;
        } else if ("RESTART_LIVE".equals(str)) {
            action = ActionType.LIVE_RESTART;
        } else if ("BACK_TO_LIVE".equals(str)) {
            action = ActionType.LIVE_RESTART_RETURN_TO_LIVE;
        } else if ("WATCH".equals(str)) {
            action = ActionType.WATCH;
        } else if ("UNLOCK".equals(str)) {
            action = ActionType.UNLOCK;
        } else if ("RENT".equals(str)) {
            action = ActionType.RENT;
        } else if ("BOOK_RECORDING".equals(str)) {
            action = ActionType.RECORD_EVENT;
        } else if ("CANCEL_BOOKING".equals(str)) {
            action = ActionType.CANCEL_BOOKING;
        } else if ("DELETE_RECORDING".equals(str)) {
            action = ActionType.DELETE_RECORDING;
        } else if ("MANAGE_RECORDING".equals(str)) {
            action = ActionType.MANAGE_RECORDING;
        } else if ("RECORD".equals(str)) {
            action = ActionType.RECORD_EVENT;
        } else if ("RECORD_THIS_EPISODE".equals(str)) {
            action = ActionType.RECORD_EPISODE;
        } else if ("RECORD_SEASON".equals(str)) {
            action = ActionType.RECORD_SEASON;
        } else if ("RECORD_SERIES".equals(str)) {
            action = ActionType.RECORD_ALL_EPISODES;
        } else if ("CANCEL_EPISODE".equals(str)) {
            action = ActionType.CANCEL_EPISODE;
        } else if ("CANCEL_SEASON".equals(str)) {
            action = ActionType.CANCEL_SEASON;
        } else if ("DELETE_EPISODE".equals(str)) {
            action = ActionType.DELETE_EPISODE;
        } else if ("STOP_RECORDING".equals(str)) {
            action = ActionType.STOP_RECORDING;
        } else {
            action = null;
            ErrorLogger.warning(TAG, "Unrecognized action: " + str);
        }
        return action;
    }
}
