/*
 * Holds the object the client's UI configuration document is read into: one ClientUiConfig whose
 * fields start at neutral values, namely white and grey theme colours, all-zero section and
 * attribute colours, regular letter case, and empty lists and maps. Every field but the dimmer
 * level is a final reference, so any change from the document has to be made inside the existing
 * objects, through ThemeColors.setTextColor, TextFormatter.setLetterCase or adding to the lists
 * and maps. Code that kept one of these references then sees the change.
 */
package com.cisco.veop.sf_ui.parser;

import com.cisco.veop.client.ClientUiCommon.ContentType;
import com.cisco.veop.client.ClientUiCommon.OrientationMode;
import com.cisco.veop.client.ClientUiCommon.ZappingDirection;
import com.cisco.veop.client.screens.Action.ActionType;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterItem;
import com.cisco.veop.client.screens.SettingsScreen.SettingsMenuItem;
import com.cisco.veop.client.widgets.MenuModel.MainSection;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.sf_ui.config.UiConfigs.UiConfig;
import com.cisco.veop.sf_ui.style.GradientBackground;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.style.UiAttribute;
import com.cisco.veop.sf_ui.style.UiSection;
import com.cisco.veop.sf_ui.text.TextFormatter;
import com.cisco.veop.sf_ui.text.TextFormatter.LetterCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration objects of the client's UI configuration document.
 */
public final class ClientUiConfigs
{
    /**
     * No instance can be made from outside, so the class only groups its nested config type.
     */
    private ClientUiConfigs()
    {
    }

    /**
     * What ClientUiConfigurationParser reads. Every field starts filled with a neutral value, so
     * the document only needs the parts it changes.
     */
    public static class ClientUiConfig extends UiConfig
    {
        /**
         * Each starts as new ThemeColors(), with white main and accent colours and a grey muted
         * colour; only the main colour can be changed later, through setTextColor.
         */
        public final ThemeColors frameColors = new ThemeColors();
        public final ThemeColors statusBarColors = new ThemeColors();
        public final ThemeColors bottomBarColors = new ThemeColors();
        public final ThemeColors popupColors = new ThemeColors();
        public final ThemeColors videoColors = new ThemeColors();
        public final ThemeColors defaultPosterColors = new ThemeColors();

        /**
         * All four state colours are 0, which as an ARGB int is fully transparent.
         */
        public final UiSection frameSection = new UiSection(0, 0, 0, 0);
        public final UiSection videoSection = new UiSection(0, 0, 0, 0);
        /**
         * Vertical, so it runs from the start colour at the top to the end colour at the bottom;
         * both colours are 0.
         */
        public final GradientBackground frameGradient =
                new GradientBackground(GradientBackground.Direction.VERTICAL, 0, 0);

        /**
         * The constructor's order is text, background, border, focused text and disabled text, and
         * all five are 0 here.
         */
        public final UiAttribute frameAttributes = new UiAttribute(0, 0, 0, 0, 0);
        public final UiAttribute statusBarAttributes = new UiAttribute(0, 0, 0, 0, 0);
        public final UiAttribute bottomBarAttributes = new UiAttribute(0, 0, 0, 0, 0);
        public final UiAttribute popupAttributes = new UiAttribute(0, 0, 0, 0, 0);
        public final UiAttribute videoAttributes = new UiAttribute(0, 0, 0, 0, 0);
        public final UiAttribute defaultPosterAttributes = new UiAttribute(0, 0, 0, 0, 0);
        public final UiAttribute logo = new UiAttribute(0, 0, 0, 0, 0);

        /** Font name to font URL. */
        public final Map<String, String> fonts = new HashMap<String, String>();

        /**
         * ArrayList keeps entries in the order they are added and accepts duplicates.
         */
        public final List<ActionType> popupMenuActions = new ArrayList<ActionType>();
        public final List<ActionType> infoLayerActions = new ArrayList<ActionType>();
        public final List<ActionType> actionMenuActions = new ArrayList<ActionType>();

        /**
         * Each kind of text has its own formatter, so setting one kind's case leaves the others as
         * they are; REGULAR makes TextFormatter.apply return the text unchanged.
         */
        public final TextFormatter defaultCase = new TextFormatter(LetterCase.REGULAR);
        public final TextFormatter mainMenuCase = new TextFormatter(LetterCase.REGULAR);
        public final TextFormatter backLabelCase = new TextFormatter(LetterCase.REGULAR);
        public final TextFormatter popupTitleCase = new TextFormatter(LetterCase.REGULAR);
        public final TextFormatter popupMsgCase = new TextFormatter(LetterCase.REGULAR);
        public final TextFormatter eventTitleCase = new TextFormatter(LetterCase.REGULAR);
        public final TextFormatter editorialInfoCase = new TextFormatter(LetterCase.REGULAR);
        public final TextFormatter buttonCase = new TextFormatter(LetterCase.REGULAR);

        /**
         * A ContentType with no entry gets null from get, so callers need their own fallback.
         */
        public final Map<ContentType, OrientationMode> contentImageOrientations =
                new HashMap<ContentType, OrientationMode>();
        /** Gesture name ("zappingDirection") to its direction. */
        public final Map<String, ZappingDirection> gestures = new HashMap<String, ZappingDirection>();

        public final List<MenuItem> hubTopItems = new ArrayList<MenuItem>();
        /**
         * A main section missing from the map has no entry at all, not an empty list.
         */
        public final Map<MainSection, List<ContentFilterItem>> filterMenuItems =
                new HashMap<MainSection, List<ContentFilterItem>>();
        /** The rows of the custom hub items, by their menu id. */
        public final Map<String, List<ContentFilterItem>> customFilterMenuItems =
                new HashMap<String, List<ContentFilterItem>>();
        public final List<SettingsMenuItem> settingsMenuItems = new ArrayList<SettingsMenuItem>();

        /** 0 to 1; how much the dimmer over the video lets through. */
        public float dimmerTransparencyLevel = 0.0f;
    }
}
