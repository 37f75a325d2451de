/*
 * Turns event, channel, menu, language and classification data into display strings, icons and
 * images for the UI, through static methods that each treat a null or missing input as an empty
 * result. Most string getters read a value from an event's extended parameters and pass it through
 * formatDetail, formatTitle or formatDescription, which apply a shared text formatter and then a
 * right-to-left embedding wrap. Time and date output comes from static SimpleDateFormat instances
 * built once in the static initializer and re-zoned by updateTimeZone. Several formatting methods
 * also reuse the static startDate and endDate objects, setting their time just before each format
 * call.
 */
package com.cisco.veop.client;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.EventStatusHelper;
import com.cisco.veop.client.appcache.LocalizedStrings;
import com.cisco.veop.client.appcache.ParentalSettings;
import com.cisco.veop.client.widgets.MenuModel;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.json.Purchases;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_sdk.log.LocaleDirection;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TimeUtils;
import com.cisco.veop.sf_ui.parser.TextParser;
import com.cisco.veop.sf_ui.text.TextFormatter;
import com.cisco.veop.sf_ui.utils.BidiUtils;

import org.apache.commons.lang3.text.WordUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for creating textual presentation of various data elements that will eventually be
 * shown on the screen, such as channel list information, event information etc.
 */
public class EventTextFormatter {
    /**
     * Returned by getRecordingIcon for a linear event that is recorded only in part, when no
     * booked or in-progress icon was chosen.
     */
    public static final String ICON_PARTIAL_FLAG = "\uE024";

	/*
	 * Time format used for programs
	 */
	public static final String TIME_12H_NO_AMPM = "h:mm";
	public static final String TIME_12H_AMPM = "h:mm a";
	/**
	 * The three "h:mm a" constants share one pattern but feed different formatters, so each
	 * formatter's 12-hour output can be changed on its own.
	 */
	public static final String TIME_12H_AMPM_ALT = "h:mm a";
	public static final String TIME_12H_AMPM_SHORT = "h:mm a";
	public static final String HOUR_12H_AMPM = "h a";

	/*
	 * Universal time formatting 
	 */
	public static final String DATE_DOTTED_SHORT = "dd.MM.yy";
	public static final String DAY_DATE_SHORT = "EEE d MMM";
	public static final String WEEKDAY_DATE_LONG = "EEEE d MMMM";
    public static final String WEEKDAY_DAY_SHORT = "EEE dd";
    public static final String DAY_DATE_SHORT_ALT = "EEE d MMM";
    public static final String DAY_DATE_LONG = "EEE d MMMM";
    public static final String TIME_24H = "HH:mm";

    // Positions inside a language string array resource
    private static final int LANGUAGE_CODE_INDEX = 0;
    private static final int LANGUAGE_NAME_INDEX = 1;
    private static final int LANGUAGE_FLAG_INDEX = 2;
    /**
     * Total number of star glyphs that getStarRating emits; ratings above this are clamped down to
     * it.
     */
    private static final int MAX_STAR_RATING = 5;

    /**
     * Appended by the truncation code, which first drops one more character than breakText allows
     * so that the ellipsis has room.
     */
    public static final String ELLIPSIS = "\u2026";
    public static final String NBSP = "\u00a0";
    public static final String EM_DASH = "\u2014";
    public static final String BACK_ARROW = "< ";
    public static final String FORWARD_ARROW = ">";
    public static final String CARET_UP = "\u2227";
    public static final String CARET_DOWN = "\u2228";
    public static final String ICON_E002 = "\ue002";
    public static final String ICON_E003 = "\ue003";
    public static final String ICON_E006 = "\ue006";
    public static final String ICON_E007 = "\ue007";
    /**
     * Shared by getStarRating for unfilled rating stars and by getFavoriteIcon for channels that
     * are not favorites.
     */
    public static final String ICON_STAR_EMPTY = "\ue004";
    public static final String ICON_STAR_FULL = "\ue005";
    public static final String ICON_E009 = "\ue009";
    public static final String ICON_E00A = "\ue00a";
    public static final String ICON_E00B = "\ue00b";
    public static final String ICON_BACKSPACE = "\u232b";
    public static final String ICON_E00C = "\ue00c";
    public static final String ICON_E00D = "\ue00d";
    public static final String ICON_E002_SECONDARY = "\ue002";
    public static final String ICON_RECORDING = "\ue003";
    public static final String ICON_E01A = "\ue01a";
    public static final String ICON_E015 = "\ue015";
    public static final String ICON_E01F = "\ue01f";
    public static final String ICON_E015_SECONDARY = "\ue015";
    public static final String ICON_E012 = "\ue012";

    /**
     * Read once at class load; a later change to the default locale does not reach the date
     * formatters built from it.
     */
    private static Locale defaultLocale = Locale.getDefault();
    /**
     * Must stay declared after defaultLocale, because static fields are initialized in source
     * order and getTimeLocale reads defaultLocale.
     */
    private static Locale timeLocale = getTimeLocale();
    /**
     * Used for the language string arrays and for resolving resource names to identifiers in
     * getStringByName.
     */
    private static Resources resources = BaseApplication.getInstance().getResources();
    /**
     * The time formatters use timeLocale and the date formatters use defaultLocale; all of them
     * keep the time zone that was current when they were built until updateTimeZone is called.
     */
    private static SimpleDateFormat startTimeFormat;
    private static SimpleDateFormat endTimeFormat;
    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat eventStartTimeFormat;
    private static SimpleDateFormat hourFormat;
    private static SimpleDateFormat dayDateFormat;
    private static SimpleDateFormat weekdayDateFormat;
    private static SimpleDateFormat weekdayDayFormat;
    private static SimpleDateFormat dottedDateFormat;
    private static SimpleDateFormat shortDateFormat;
    private static SimpleDateFormat longDateFormat;
    /**
     * Scratch Date objects reused by several methods; each caller sets the time right before
     * formatting, so no earlier value carries over.
     */
    private static final Date startDate;
    private static final Date endDate;

    static {
        // The 12- or 24-hour choice is made once at class load, so a later change to the system
        // setting is not reflected here.
        if (DateFormat.is24HourFormat(BaseApplication.getInstance().getApplicationContext())) {
            // All time formats use timeLocale.
            startTimeFormat = new SimpleDateFormat(TIME_24H, timeLocale);
            endTimeFormat = new SimpleDateFormat(TIME_24H, timeLocale);
            timeFormat = new SimpleDateFormat(TIME_24H, timeLocale);
            eventStartTimeFormat = new SimpleDateFormat(TIME_24H, timeLocale);
            hourFormat = new SimpleDateFormat(TIME_24H, timeLocale);
        } else {
            // The start time has no am/pm marker and the end time has one, so a range reads like
            // "8:00—9:30 PM" in an English locale.
            startTimeFormat = new SimpleDateFormat(TIME_12H_NO_AMPM, timeLocale);
            endTimeFormat = new SimpleDateFormat(TIME_12H_AMPM, timeLocale);
            timeFormat = new SimpleDateFormat(TIME_12H_AMPM_ALT, timeLocale);
            eventStartTimeFormat = new SimpleDateFormat(TIME_12H_AMPM_SHORT, timeLocale);
            hourFormat = new SimpleDateFormat(HOUR_12H_AMPM, timeLocale);
        }
        // Date patterns with day and month names always use the device locale, even when the time
        // formats were switched to English.
        dayDateFormat = new SimpleDateFormat(DAY_DATE_SHORT, defaultLocale);
        weekdayDateFormat = new SimpleDateFormat(WEEKDAY_DATE_LONG, defaultLocale);
        weekdayDayFormat = new SimpleDateFormat(WEEKDAY_DAY_SHORT, defaultLocale);
        dottedDateFormat = new SimpleDateFormat(DATE_DOTTED_SHORT, defaultLocale);
        shortDateFormat = new SimpleDateFormat(DAY_DATE_SHORT_ALT, defaultLocale);
        longDateFormat = new SimpleDateFormat(DAY_DATE_LONG, defaultLocale);
        startDate = new Date();
        endDate = new Date();
    }

    /**
     * Must be called after the default time zone changes, since each SimpleDateFormat holds the
     * zone it was given and would otherwise go on printing times in the old one.
     */
    public static void updateTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        startTimeFormat.setTimeZone(zone);
        endTimeFormat.setTimeZone(zone);
        dayDateFormat.setTimeZone(zone);
        weekdayDateFormat.setTimeZone(zone);
        weekdayDayFormat.setTimeZone(zone);
        timeFormat.setTimeZone(zone);
        dottedDateFormat.setTimeZone(zone);
        eventStartTimeFormat.setTimeZone(zone);
        longDateFormat.setTimeZone(zone);
        shortDateFormat.setTimeZone(zone);
        hourFormat.setTimeZone(zone);
    }

    /**
     * Null and empty lookups both come back as "", so callers can concatenate the result without
     * null checks.
     */
    public static String getString(int resId) {
        String text = LocalizedStrings.getInstance().getString(resId);
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Resolves a string resource by name within the application package; any exception during
     * lookup is logged and yields "".
     */
    public static String getStringByName(String name) {
        String text;
        try {
            text = getString(resources.getIdentifier(name, "string", ClientApplication.getInstance().getPackageName()));
        } catch (Exception e) {
            ErrorLogger.logException(e);
            text = "";
        }
        return text;
    }

    /**
     * The array is expected to hold the language code at index 0, the name of a string resource at
     * index 1 and a flag at index 2. With code "de" the result is the resolved name followed by "
     * (de)"; an empty code gives the name alone, and any failure gives "".
     */
    public static String getLanguageDisplayName(int arrayResId) {
        try {
            String[] values = resources.getStringArray(arrayResId);
            if (values != null) {
                String code = values[LANGUAGE_CODE_INDEX];
                String name = getStringByName(values[LANGUAGE_NAME_INDEX]);
                if (TextUtils.isEmpty(code)) {
                    return name;
                }
                return name + " (" + code + ")";
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return "";
    }

    /**
     * Reads the flag at index 2 of the same array layout; when the array is missing or an
     * exception occurs, the result stays true.
     */
    public static boolean isEnabled(int arrayResId) {
        boolean enabled = true;
        try {
            String[] values = resources.getStringArray(arrayResId);
            if (values != null && values[LANGUAGE_FLAG_INDEX] != null) {
                enabled = values[LANGUAGE_FLAG_INDEX].equalsIgnoreCase("false");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return enabled;
    }

    /**
     * Reads the array once itself and again through getLanguageDisplayName for the label. If an
     * exception occurs partway through, any fields already assigned keep their new values and the
     * rest are left untouched.
     */
    public static void fillLanguageItem(int arrayResId, TextParser.Item item) {
        try {
            String[] values = resources.getStringArray(arrayResId);
            if (values != null) {
                item.code = values[LANGUAGE_CODE_INDEX];
                item.label = getLanguageDisplayName(arrayResId);
                item.enabled = values[LANGUAGE_FLAG_INDEX] != null
                        ? values[LANGUAGE_FLAG_INDEX].equalsIgnoreCase("false") : true;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * An empty code gives the localized "not available" text, "none" in any letter case gives the
     * localized "none" text, and any other code is passed to LocaleDirection for a localized
     * language name.
     */
    public static String getLanguageName(String code) {
        return TextUtils.isEmpty(code) ? getString(com.vodafone.pearlandroid.R.string.DIC_SETTINGS_LANG_NOT_AVAILABLE)
                : "none".equalsIgnoreCase(code) ? getString(com.vodafone.pearlandroid.R.string.DIC_NONE)
                : LocaleDirection.getInstance().getLocalizedLanguageName(code);
    }

    /**
     * The fallback "off" is a literal and does not come from the localized strings.
     */
    public static String getValueOrOff(String value) {
        return TextUtils.isEmpty(value) ? "off" : value;
    }

    public static Bitmap getMenuIcon(MenuModel.MenuItem item, boolean selected) {
        return item == null ? null : selected ? item.selectedIcon : item.icon;
    }

    /**
     * Built-in sections take their title from the section type's resource; custom sections use the
     * classification section's title only when the item is a ClassificationMenuItem whose section
     * is set. Any other custom item gets "".
     */
    public static String getMenuTitle(MenuModel.MenuItem item, TextPaint paint, int maxWidth) {
        String title;
        if (item == null) {
            title = "";
        } else {
            title = "";
            if (item.type != MenuModel.MainSection.CUSTOM_SECTION) {
                title = getString(item.type.titleResId);
            } else if (item instanceof MenuModel.ClassificationMenuItem) {
                MenuModel.ClassificationMenuItem customItem = (MenuModel.ClassificationMenuItem) item;
                if (customItem.section != null) {
                    title = customItem.section.title;
                } else {
                    title = "";
                }
            }
            // Only applied when a paint and a positive width are given. Example: if "Recordings"
            // has 10 characters and 6 fit, breakText drops to 5 and the result is "Recor…". If 1
            // character or none fits, the title becomes empty.
            if (paint != null && maxWidth > 0 && !TextUtils.isEmpty(title)) {
                int breakText = paint.breakText(title, true, maxWidth, null);
                if (breakText < title.length()) {
                    if (breakText > 1) {
                        breakText--;
                        title = title.substring(0, Math.max(breakText, 0)) + ELLIPSIS;
                    } else {
                        title = "";
                    }
                }
            }
        }
        return title;
    }

    /**
     * Takes the first supported-format image of type "regular" from the channel, and only when
     * none is found does it search the event's channel images. Returns null when neither has a
     * match.
     */
    public static DmImage getChannelLogo(DmChannel channel, DmEvent event) {
        DmImage logo = null;
        if (channel != null) {
            for (DmImage image : channel.images) {
                if (ImageLoader.isSupportedMimeType(image.mimeType) && image.type.equals("regular")) {
                    logo = image;
                    break;
                }
            }
        }
        if (logo == null && event != null) {
            for (DmImage image : event.channelImages) {
                if (ImageLoader.isSupportedMimeType(image.mimeType) && image.type.equals("regular")) {
                    return image;
                }
            }
        }
        return logo;
    }

    /**
     * Uses the shared title formatter; see the overload below for how the text is built and
     * truncated.
     */
    public static String getEventTitle(DmEvent event, boolean withEpisode, TextPaint paint, float maxWidth) {
        return getEventTitle(event, withEpisode, paint, maxWidth, ClientUiCommon.titleFormatter);
    }

    /**
     * A null event or an empty event title gives the localized "no title" text. With withEpisode,
     * a season and episode label is appended after " | ".
     */
    public static String getEventTitle(DmEvent event, boolean withEpisode, TextPaint paint, float maxWidth,
            TextFormatter textFormat) {
        String title;
        if (event == null) {
            title = getString(com.vodafone.pearlandroid.R.string.DIC_NO_TITLE_AVAILABLE);
        } else {
            if (!TextUtils.isEmpty(event.title)) {
                title = event.title;
            } else {
                title = getString(com.vodafone.pearlandroid.R.string.DIC_NO_TITLE_AVAILABLE);
            }
            if (withEpisode) {
                String seasonEpisode = getSeasonEpisode(event);
                if (!TextUtils.isEmpty(seasonEpisode)) {
                    title = title + " | " + seasonEpisode;
                }
            }
        }
        // Formatting runs before measuring, so the width check applies to the text as it will be
        // shown.
        String formatted = TextFormatter.apply(textFormat, title);
        if (paint != null && maxWidth > 0.0F && !TextUtils.isEmpty(formatted)) {
            int breakText = paint.breakText(formatted, true, maxWidth, null);
            if (breakText < formatted.length()) {
                if (breakText > 1) {
                    breakText--;
                    formatted = formatted.substring(0, breakText) + ELLIPSIS;
                } else {
                    formatted = "";
                }
            }
        }
        // The RTL embedding wrap is added after truncation, so it is never cut off by the
        // substring.
        return BidiUtils.wrapRtlEmbed(formatted);
    }

    /**
     * Shows a season count only when the collapsed-items content type is the string "season" and a
     * count is present. A count of 1 uses the singular season word and any other count the plural
     * one, e.g. "3 " followed by the plural. The count entry is cast, so it must be an Integer
     * when present.
     */
    public static String getCollapsedItemsText(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            Object contentType = event.extendedParams.get("EVENT_EXTENDED_PARAMS_COLLAPSED_ITEMS_CONTENT_TYPE");
            Integer count;
            String text;
            if (contentType instanceof String && TextUtils.equals((String) contentType, "season")
                    && (count = (Integer) event.extendedParams.get("EVENT_EXTENDED_PARAMS_COLLAPSED_ITEMS_COUNT"))
                    != null) {
                text = count.intValue() == 1
                        ? count + " " + getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_SEASON)
                        : count + " " + getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_SEASONS);
            } else {
                text = "";
            }
            result = formatTitle(text);
        }
        return result;
    }

    /**
     * Hidden entirely when ClientFlags.hideEpisodeInfo is set. The short episode prefix is joined
     * to the number with no space, unlike getSeasonNumber, which inserts a space.
     */
    public static String getEpisodeNumber(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else if (ClientFlags.hideEpisodeInfo) {
            result = "";
        } else {
            Object episode = event.extendedParams.get("EVENT_EXTENDED_PARAMS_EPISODE_NUMBER");
            result = formatDetail(episode instanceof String
                    ? getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_EPISODE_SHORT) + episode : "");
        }
        return result;
    }

    /**
     * Only a String season value counts; values of any other type are treated as missing and give
     * "".
     */
    public static String getSeasonNumber(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else if (ClientFlags.hideEpisodeInfo) {
            result = "";
        } else {
            Object seasonValue = event.extendedParams.get("EVENT_EXTENDED_PARAMS_SEASON_NUMBER");
            String season;
            if (seasonValue instanceof String) {
                season = (String) seasonValue;
            } else {
                season = "";
            }
            result = formatDetail(!TextUtils.isEmpty(season)
                    ? getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_SEASON) + " " + season : "");
        }
        return result;
    }

    /**
     * With season "2" and episode "5", the result is the short season prefix plus "2", a space,
     * then the short episode prefix plus "5". The season part is left out when it is empty or
     * AppCache.shouldHideSeasonNumber says so, and the space is added only if something came
     * before the episode part.
     */
    public static String getSeasonEpisode(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else if (ClientFlags.hideEpisodeInfo) {
            result = "";
        } else {
            String episode = "";
            Object episodeValue = event.extendedParams.get("EVENT_EXTENDED_PARAMS_EPISODE_NUMBER");
            if (episodeValue instanceof String) {
                episode = (String) episodeValue;
            }
            Object seasonValue = event.extendedParams.get("EVENT_EXTENDED_PARAMS_SEASON_NUMBER");
            String season;
            if (seasonValue instanceof String) {
                season = (String) seasonValue;
            } else {
                season = "";
            }
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(season) && !AppCache.shouldHideSeasonNumber(event)) {
                builder.append(getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_SEASON_SHORT) + season);
            }
            if (!TextUtils.isEmpty(episode)) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_EPISODE_SHORT) + episode);
            }
            result = formatDetail(builder.toString());
        }
        return result;
    }

    /**
     * Builds the same label as getSeasonEpisode without the shouldHideSeasonNumber check, then
     * appends the episode title in double quotes. Each part is separated by one space only when an
     * earlier part exists.
     */
    public static String getSeasonEpisodeTitle(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else if (ClientFlags.hideEpisodeInfo) {
            result = "";
        } else {
            String episode = "";
            Object episodeValue = event.extendedParams.get("EVENT_EXTENDED_PARAMS_EPISODE_NUMBER");
            if (episodeValue instanceof String) {
                episode = (String) episodeValue;
            }
            String episodeTitle = "";
            Object episodeTitleValue = event.extendedParams.get("EVENT_EXTENDED_PARAMS_EPISODE_TITLE");
            if (episodeTitleValue instanceof String) {
                episodeTitle = (String) episodeTitleValue;
            }
            Object seasonValue = event.extendedParams.get("EVENT_EXTENDED_PARAMS_SEASON_NUMBER");
            String season;
            if (seasonValue instanceof String) {
                season = (String) seasonValue;
            } else {
                season = "";
            }
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(season)) {
                builder.append(getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_SEASON_SHORT) + season);
            }
            if (!TextUtils.isEmpty(episode)) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(getString(com.vodafone.pearlandroid.R.string.DIC_SERIES_EPISODE_SHORT) + episode);
            }
            if (!TextUtils.isEmpty(episodeTitle)) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append("\"" + episodeTitle + "\"");
            }
            result = formatDetail(builder.toString());
        }
        return result;
    }

    /**
     * The genres value is a "!"-separated list; only the first entry is formatted and then
     * truncated to maxWidth with the same one-extra-character ellipsis rule as the titles. The
     * value is cast to String, so a non-String entry throws.
     */
    public static String getFirstGenre(DmEvent event, TextPaint paint, float maxWidth) {
        String genre;
        if (event == null) {
            genre = "";
        } else {
            String genres = (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_GENRES");
            genre = formatDescription(!TextUtils.isEmpty(genres) ? genres.split("!")[0] : "");
            if (paint != null && maxWidth > 0.0F && !TextUtils.isEmpty(genre)) {
                int breakText = paint.breakText(genre, true, maxWidth, null);
                if (breakText < genre.length()) {
                    if (breakText > 1) {
                        breakText--;
                        genre = genre.substring(0, Math.max(breakText, 0)) + ELLIPSIS;
                    } else {
                        genre = "";
                    }
                }
            }
        }
        return genre;
    }

    /**
     * Unlike getFirstGenre, this formats the whole "!"-separated string first and splits it
     * afterwards; a missing or empty value gives a new empty list.
     */
    public static List<String> getGenres(DmEvent event) {
        List<String> genres;
        if (event == null) {
            genres = new ArrayList<>();
        } else {
            String text = formatDescription((String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_GENRES"));
            genres = !TextUtils.isEmpty(text) ? new ArrayList<>(Arrays.asList(text.split("!")))
                    : new ArrayList<String>();
        }
        return genres;
    }

    /**
     * Each "!" separator in the formatted location becomes " | ", so "A!B" is shown as "A | B".
     */
    public static String getProductionLocation(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            String location = formatDescription(
                    (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PRODUCTION_LOCATION"));
            result = !TextUtils.isEmpty(location) ? location.replaceAll("!", " | ") : "";
        }
        return result;
    }

    /**
     * The year must be stored as an Integer; it is returned as decimal text, or "" when absent.
     */
    public static String getProductionYear(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            Integer year = (Integer) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PRODUCTION_YEAR");
            result = year != null ? "" + year : "";
        }
        return result;
    }

    /**
     * A rating of 3 gives three full-star glyphs followed by two empty ones, and a rating of 7 is
     * clamped to five full stars. A missing rating gives five empty stars.
     */
    public static String getStarRating(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            Integer rating = (Integer) event.extendedParams.get("EVENT_EXTENDED_PARAMS_STAR_RATING");
            int fullStars;
            if (rating != null) {
                fullStars = Math.min(rating.intValue(), MAX_STAR_RATING);
            } else {
                fullStars = 0;
            }
            int emptyStars = MAX_STAR_RATING - fullStars;
            result = IoUtils.repeat(ICON_STAR_FULL, fullStars) + IoUtils.repeat(ICON_STAR_EMPTY, emptyStars);
        }
        return result;
    }

    /**
     * Events that are not linear, catch-up or on air are handled by type. VOD shows the duration.
     * PVR shows the duration once its recording has ended, and otherwise a time range. Other types
     * show "". Events with a zero start time or duration show "".
     */
    public static String getEventTime(DmEvent event, TextPaint paint, float maxWidth) {
        String result;
        if (event == null) {
            result = "";
        } else if (!AppCache.isLinear(event) && !AppCache.isCatchupEvent(event)
                && !AppCache.isOnAir(event)) {
            if (AppCache.isVod(event)) {
                result = getDuration(event);
            } else if (AppCache.isPvr(event)) {
                if (event.startTime != 0L && event.duration != 0L) {
                    startDate.setTime(event.startTime);
                    endDate.setTime(event.startTime + event.duration);
                    EventStatusHelper.RecordingStatus status = EventStatusHelper.getRecordingStatus(event);
                    // For PVR events whose status is neither BOOKED nor IN_PROGRESS, the range is
                    // always prefixed by the day and date. For booked or in-progress recordings,
                    // it is prefixed only when the start is not today.
                    if (status == EventStatusHelper.RecordingStatus.ENDED) {
                        result = getDuration(event);
                    } else {
                        result = BidiUtils.wrapLtrEmbed(
                                startTimeFormat.format(startDate) + EM_DASH + endTimeFormat.format(endDate));
                        if (status != EventStatusHelper.RecordingStatus.BOOKED
                                && status != EventStatusHelper.RecordingStatus.IN_PROGRESS) {
                            result = dayDateFormat.format(startDate) + " - " + result;
                        } else {
                            long now = Clock.getInstance().now();
                            if (TimeUtils.getStartOfDay(event.startTime) != TimeUtils.getStartOfDay(now)) {
                                // 86400000 ms is one day, so a start whose day-start equals
                                // today's day-start plus one day is labelled with the localized
                                // "tomorrow" text, e.g. "tomorrow - 20:00—21:00". Any other day
                                // gets the short day and date.
                                if (TimeUtils.getStartOfDay(event.startTime)
                                        == TimeUtils.getStartOfDay(now) + 86400000L) {
                                    result = getString(com.vodafone.pearlandroid.R.string.DIC_TOMORROW) + " - "
                                            + result;
                                } else {
                                    result = dayDateFormat.format(startDate) + " - " + result;
                                }
                            }
                        }
                    }
                } else {
                    result = "";
                }
            } else {
                result = "";
            }
        } else if (event.startTime != 0L && event.duration != 0L) {
            startDate.setTime(event.startTime);
            endDate.setTime(event.startTime + event.duration);
            long now = Clock.getInstance().now();
            String timeRange = BidiUtils.wrapLtrEmbed(
                    startTimeFormat.format(startDate) + EM_DASH + endTimeFormat.format(endDate));
            // Linear, catch-up and on-air events use the same prefixing rule as booked recordings,
            // except that an on-air event never gets a day prefix. When there is no prefix, the
            // range gets the RTL embedding wrap.
            if (TimeUtils.getStartOfDay(event.startTime) != TimeUtils.getStartOfDay(now)
                    && !AppCache.isOnAir(event)) {
                if (TimeUtils.getStartOfDay(event.startTime) == TimeUtils.getStartOfDay(now) + 86400000L) {
                    result = getString(com.vodafone.pearlandroid.R.string.DIC_TOMORROW) + " - " + timeRange;
                } else {
                    result = dayDateFormat.format(startDate) + " - " + timeRange;
                }
            } else {
                result = BidiUtils.wrapRtlEmbed(timeRange);
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Only linear events with a non-zero start time get a result; all other events, and null, give
     * "".
     */
    public static String getEventStartTime(DmEvent event, TextPaint paint, float maxWidth) {
        String result;
        if (event == null) {
            result = "";
        } else if (AppCache.isLinear(event)) {
            if (event.startTime == 0L) {
                result = "";
            } else {
                startDate.setTime(event.startTime);
                result = BidiUtils.wrapLtrEmbed(eventStartTimeFormat.format(startDate));
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * In 24-hour mode hourFormat uses the "HH:mm" pattern, so minutes are shown as well as the
     * hour; in 12-hour mode only the hour and am/pm are shown.
     */
    public static String formatHour(long time) {
        return BidiUtils.wrapLtrEmbed(hourFormat.format(Long.valueOf(time)));
    }

    /**
     * Formats a millisecond timestamp directly, without going through the shared startDate.
     */
    public static String formatShortDate(long time) {
        return shortDateFormat.format(Long.valueOf(time));
    }

    public static String formatLongDate(long time) {
        return longDateFormat.format(Long.valueOf(time));
    }

    /**
     * Returns "" when no expiration is set, when it has already passed, or when it is more than 30
     * whole days away. Otherwise it shows the largest whole unit: 2.5 days gives 2 days, 5 h 40
     * min gives 5 hours, and 45 min gives 45 minutes. An expiration equal to now gives 0 minutes.
     */
    public static String getExpirationText(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            Long expiration = (Long) event.extendedParams.get("EVENT_EXTENDED_PARAMS_ASSET_EXPIRATION_DATE");
            if (expiration != null && expiration > 0L) {
                long now = Clock.getInstance().now();
                if (now > expiration) {
                    result = "";
                } else {
                    long days = (expiration - now) / 86400000L;
                    if (days > 30L) {
                        result = "";
                    } else {
                        String text;
                        if (days >= 1L) {
                            text = getString(com.vodafone.pearlandroid.R.string.DIC_RECORDING_RETENTION) + " " + days
                                    + " " + getString(com.vodafone.pearlandroid.R.string.DIC_DAYS);
                        } else {
                            long hours = (expiration - now) / 3600000L;
                            if (hours >= 1L) {
                                text = getString(com.vodafone.pearlandroid.R.string.DIC_RECORDING_RETENTION) + " "
                                        + hours + " " + getString(com.vodafone.pearlandroid.R.string.DIC_HOURS);
                            } else {
                                long minutes = (expiration - now) / 60000L;
                                text = getString(com.vodafone.pearlandroid.R.string.DIC_RECORDING_RETENTION) + " "
                                        + minutes + " "
                                        + getString(com.vodafone.pearlandroid.R.string.DIC_MINUTES_SHORT);
                            }
                        }
                        result = formatDetail(text);
                    }
                }
            } else {
                result = "";
            }
        }
        return result;
    }

    /**
     * A missing rating falls back to the parental default rating. With showZeroParentalRating, any
     * rating of 0 or more is shown; without it, only ratings above 0. Negative ratings always give
     * "".
     */
    public static String getParentalRating(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            Integer rating = (Integer) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PARENTAL_RATING");
            int ratingValue;
            if (rating != null) {
                ratingValue = rating;
            } else {
                ratingValue = ParentalSettings.getInstance().getDefaultRating();
            }
            result = ClientFlags.showZeroParentalRating && ratingValue >= 0
                    ? formatDetail(String.format(
                    getString(com.vodafone.pearlandroid.R.string.DIC_PARENTAL_RATING_FORMAT), "" + ratingValue))
                    : ratingValue > 0
                    ? formatDetail(String.format(
                    getString(com.vodafone.pearlandroid.R.string.DIC_PARENTAL_RATING_FORMAT), "" + ratingValue))
                    : "";
        }
        return result;
    }

    /**
     * Integer minute conversion truncates: a duration of 5,430,000 ms (90.5 minutes) is shown as
     * 90 minutes. A zero duration gives "".
     */
    public static String getDuration(DmEvent event) {
        return event != null && event.duration != 0L
                ? formatDetail(TimeUnit.MILLISECONDS.toMinutes(event.duration) + " "
                + getString(com.vodafone.pearlandroid.R.string.DIC_MINUTES_SHORT)) : "";
    }

    /**
     * Passes the stored format through the label formatter and the RTL wrap; the value must be a
     * String when present.
     */
    public static String getVideoFormat(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            result = BidiUtils.wrapRtlEmbed(TextFormatter.apply(ClientUiCommon.labelFormatter,
                    (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_VIDEO_FORMAT")));
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
        }
        return result;
    }

    public static String getAudioFormat(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            result = BidiUtils.wrapRtlEmbed(TextFormatter.apply(ClientUiCommon.labelFormatter,
                    (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_AUDIO_FORMAT")));
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
        }
        return result;
    }

    /**
     * The codes list must not be null. Codes that resolve to an empty name are dropped, so the
     * result can be shorter than the input.
     */
    public static List<String> getLanguageNames(List<String> codes) {
        List<String> names = new ArrayList<>(codes.size());
        for (String code : codes) {
            String name = LocaleDirection.getLanguageName(code);
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * The stored value is a "!"-separated list of language codes; each is turned into a language
     * name, and each name is then formatted on its own.
     */
    public static List<String> getAudioLanguages(DmEvent event) {
        List<String> languages;
        if (event == null) {
            languages = new ArrayList<>();
        } else {
            String codes = (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_AUDIO_LANGUAGES");
            languages = formatDetails(getLanguageNames(!TextUtils.isEmpty(codes)
                    ? new ArrayList<String>(Arrays.asList(codes.split("!"))) : new ArrayList<String>()));
        }
        return languages;
    }

    public static List<String> getSubtitleLanguages(DmEvent event) {
        List<String> languages;
        if (event == null) {
            languages = new ArrayList<>();
        } else {
            String codes = (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_SUBTITLES_LANGUAGES");
            languages = formatDetails(getLanguageNames(!TextUtils.isEmpty(codes)
                    ? new ArrayList<String>(Arrays.asList(codes.split("!"))) : new ArrayList<String>()));
        }
        return languages;
    }

    /**
     * Uses the same format-then-split handling of the "!"-separated value as getGenres and
     * getActors.
     */
    public static List<String> getDirectors(DmEvent event) {
        List<String> directors;
        if (event == null) {
            directors = new ArrayList<>();
        } else {
            String text = formatDescription((String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_DIRECTORS"));
            directors = !TextUtils.isEmpty(text) ? new ArrayList<>(Arrays.asList(text.split("!")))
                    : new ArrayList<String>();
        }
        return directors;
    }

    public static List<String> getActors(DmEvent event) {
        List<String> actors;
        if (event == null) {
            actors = new ArrayList<>();
        } else {
            String text = formatDescription((String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_ACTORS"));
            actors = !TextUtils.isEmpty(text) ? new ArrayList<>(Arrays.asList(text.split("!")))
                    : new ArrayList<String>();
        }
        return actors;
    }

    /**
     * An empty or missing value gives "" before any formatting is applied; the short and plain
     * synopsis getters below follow the same pattern.
     */
    public static String getLongSynopsis(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            String synopsis = (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_LONG_SYNOPSIS");
            result = TextUtils.isEmpty(synopsis) ? "" : formatDescription(synopsis);
        }
        return result;
    }

    public static String getShortSynopsis(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            String synopsis = (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_SHORT_SYNOPSIS");
            result = TextUtils.isEmpty(synopsis) ? "" : formatDescription(synopsis);
        }
        return result;
    }

    public static String getSynopsis(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            String synopsis = (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_SYNOPSIS");
            result = TextUtils.isEmpty(synopsis) ? "" : formatDescription(synopsis);
        }
        return result;
    }

    /**
     * An in-progress or booked recording always gets the recording icon. Otherwise, the
     * partial-recording flag is used only when showPartial is set and the event is linear,
     * recorded and partially recorded.
     */
    public static String getRecordingIcon(DmChannel channel, DmEvent event, TextPaint paint, int maxWidth,
            boolean showPartial) {
        String icon;
        if (event == null) {
            icon = "";
        } else {
            icon = "";
            switch (EventStatusHelper.getRecordingStatus(event)) {
                case IN_PROGRESS:
                case BOOKED:
                    icon = ICON_RECORDING;
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(icon) && showPartial && AppCache.isLinear(event)
                    && AppCache.isRecorded(event) && AppCache.isPartiallyRecorded(event)) {
                icon = ICON_PARTIAL_FLAG;
            }
        }
        return icon;
    }

    /**
     * The channel's own name takes priority over the name stored on the event.
     */
    public static String getChannelName(DmChannel channel, DmEvent event, TextPaint paint, int maxWidth) {
        String name = "";
        if (channel != null && !TextUtils.isEmpty(channel.name)) {
            name = channel.name;
        } else if (event != null && !TextUtils.isEmpty(event.channelName)) {
            name = event.channelName;
        }
        String formatted = TextFormatter.apply(ClientUiCommon.titleFormatter, name);
        // Unlike the title helpers, this truncation has no minimum: the character count is lowered
        // by one with a floor of 0, so very narrow widths can leave only the ellipsis.
        if (paint != null && maxWidth > 0 && !TextUtils.isEmpty(formatted)) {
            int breakText = paint.breakText(formatted, true, maxWidth, null);
            if (breakText < formatted.length()) {
                breakText--;
                formatted = formatted.substring(0, Math.max(breakText, 0)) + ELLIPSIS;
            }
        }
        return formatted;
    }

    /**
     * The channel's number is preferred and the event's number is used next, each only when above
     * 0; nothing is shown when channel numbers are hidden.
     */
    public static String getChannelNumber(DmChannel channel, DmEvent event) {
        if (!ClientFlags.hideChannelNumbers) {
            if (channel != null && channel.number > 0) {
                return "" + channel.number;
            }
            if (event != null && event.channelNumber > 0) {
                return "" + event.channelNumber;
            }
        }
        return "";
    }

    /**
     * Always returns "".
     */
    public static String getChannelSubtitle(DmChannel channel, DmEvent event, TextPaint paint, int maxWidth) {
        return "";
    }

    /**
     * Gives "" when favorites are disabled or the channel is null. Otherwise a favorite gets the
     * full star, and a non-favorite gets the empty star only when showEmpty is set, else "".
     */
    public static String getFavoriteIcon(DmChannel channel, DmEvent event, TextPaint paint, int maxWidth,
            boolean showEmpty) {
        return !ClientFlags.disableFavorites
                ? channel == null ? ""
                : showEmpty ? AppCache.isFavorite(channel) ? ICON_STAR_FULL : ICON_STAR_EMPTY
                : AppCache.isFavorite(channel) ? ICON_STAR_FULL : "" : "";
    }

    /**
     * The amount and currency come from two separate Purchases.getPrice calls and are joined with
     * no separator.
     */
    public static String getPrice(DmEvent event) {
        String result;
        if (event == null) {
            result = "";
        } else {
            Purchases.PurchaseList purchases =
                    (Purchases.PurchaseList) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PURCHASES");
            result = Purchases.getPrice(purchases).getAmount() + Purchases.getPrice(purchases).getCurrency();
        }
        return result;
    }

    /**
     * Writes into the shared startDate before formatting, as formatWeekdayDay and formatTime also
     * do.
     */
    public static String formatWeekdayDate(long time) {
        startDate.setTime(time);
        return weekdayDateFormat.format(startDate);
    }

    public static String formatWeekdayDay(long time) {
        startDate.setTime(time);
        return weekdayDayFormat.format(startDate);
    }

    public static String formatTime(long time) {
        startDate.setTime(time);
        return timeFormat.format(startDate);
    }

    /**
     * Chooses the largest-area supported image of the requested orientation; squares count as
     * landscape because isPortrait needs height strictly greater than width. When nothing matches,
     * the first supported image of any shape is used, and with none at all the result is null.
     */
    public static DmImage getEventImage(DmEvent event, boolean portrait) {
        DmImage best = null;
        if (event != null) {
            int maxArea = 0;
            for (DmImage image : event.images) {
                if (ImageLoader.isSupportedMimeType(image.mimeType)
                        && (portrait && isPortrait(image) || !portrait && !isPortrait(image))
                        && image.height * image.width > maxArea) {
                    maxArea = image.height * image.width;
                    best = image;
                }
            }
            if (best == null) {
                // Fall back to the first supported image
                for (DmImage image : event.images) {
                    if (ImageLoader.isSupportedMimeType(image.mimeType)) {
                        best = image;
                        break;
                    }
                }
            }
        }
        return best;
    }

    /**
     * A null image counts as not portrait.
     */
    public static Boolean isPortrait(DmImage image) {
        return image == null ? Boolean.valueOf(false) : Boolean.valueOf(image.height > image.width);
    }

    public static String getClassificationTitle(DmStoreClassification classification) {
        return classification == null ? "" : TextFormatter.apply(ClientUiCommon.titleFormatter, classification.title);
    }

    /**
     * Only strictly landscape images qualify, and among those the tallest is chosen rather than
     * the largest by area. Squares are excluded, and the fallback is the first supported image.
     */
    public static DmImage getClassificationImage(DmStoreClassification classification) {
        DmImage best = null;
        if (classification != null) {
            int maxHeight = 0;
            for (DmImage image : classification.images) {
                if (ImageLoader.isSupportedMimeType(image.mimeType) && image.height < image.width
                        && image.height > maxHeight) {
                    maxHeight = image.height;
                    best = image;
                }
            }
            if (best == null) {
                // Fall back to the first supported image
                for (DmImage image : classification.images) {
                    if (ImageLoader.isSupportedMimeType(image.mimeType)) {
                        best = image;
                        break;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Splits the text into at most maxLines lines that fit maxWidth, the last line ending with an ellipsis
     * when truncated. Returns the number of lines written into lines.
     */
    public static int splitIntoLines(String text, TextPaint paint, int maxWidth, int maxLines, String[] lines) {
        // Returns 0 without writing anything when the text is empty, the paint is missing, the
        // width is not positive, or the array is empty or shorter than maxLines.
        int lineCount = 0;
        if (!TextUtils.isEmpty(text) && paint != null && maxWidth > 0 && maxLines >= 0 && lines != null
                && lines.length > 0 && lines.length >= maxLines) {
            // Inserts a space after a hyphen that is directly followed by a letter, digit or
            // underscore, e.g. "well-known" becomes "well- known", so the word wrapper can break
            // after the hyphen.
            String normalized = text.replaceAll("-(\\d|\\w)", "- $1");
            lineCount = 0;
            int position = 0;
            for (; lineCount < maxLines && position < normalized.length(); lineCount++) {
                // Skips leading whitespace so that no line starts with a space; if only whitespace
                // remains, the loop ends early and lineCount counts only the lines written.
                for (; position < normalized.length() && Character.isWhitespace(normalized.charAt(position));
                        position++) {}
                if (position >= normalized.length()) {
                    break;
                }
                String remaining;
                if (position != 0) {
                    remaining = normalized.substring(position);
                } else {
                    remaining = normalized;
                }
                // breakText is the number of characters of the remaining text that fit in
                // maxWidth, and it becomes the column width given to the word wrapper.
                int breakText = paint.breakText(remaining, 0, remaining.length(), true, maxWidth, null);
                // Lines before the last are wrapped at word boundaries, and long words are forced
                // to break. Only the text before the first newline is kept, and position advances
                // by its length.
                if (lineCount < maxLines - 1) {
                    String line = WordUtils.wrap(remaining, breakText, "\n", true);
                    int newlineIndex = line.indexOf("\n");
                    if (newlineIndex > 0) {
                        line = line.substring(0, newlineIndex);
                    }
                    lines[lineCount] = line;
                    position += line.length();
                } else if (position + breakText < normalized.length()) {
                    breakText--;
                    lines[lineCount] = remaining.substring(0, breakText) + ELLIPSIS;
                } else {
                    lines[lineCount] = remaining;
                }
            }
            return lineCount;
        }
        return lineCount;
    }

    /**
     * formatDetail and formatDescription use the same body formatter and wrap, so detail and
     * description text render alike.
     */
    private static String formatDetail(String text) {
        return BidiUtils.wrapRtlEmbed(TextFormatter.apply(ClientUiCommon.bodyFormatter, text));
    }

    private static String formatTitle(String text) {
        return BidiUtils.wrapRtlEmbed(TextFormatter.apply(ClientUiCommon.titleFormatter, text));
    }

    private static String formatDescription(String text) {
        return BidiUtils.wrapRtlEmbed(TextFormatter.apply(ClientUiCommon.bodyFormatter, text));
    }

    /**
     * Returns a new list with each entry passed through formatDescription, in the original order.
     */
    private static List<String> formatDetails(List<String> texts) {
        List<String> formatted = new ArrayList<>(texts.size());
        for (String text : texts) {
            formatted.add(formatDescription(text));
        }
        return formatted;
    }

    /**
     * For right-to-left default languages, times are formatted with the English locale; every
     * other language keeps the device locale.
     */
    private static Locale getTimeLocale() {
        return LocaleDirection.isRtlLanguage(defaultLocale.getLanguage()) ? Locale.ENGLISH : defaultLocale;
    }
}
