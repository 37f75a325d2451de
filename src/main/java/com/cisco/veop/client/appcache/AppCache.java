/*
 * Keeps a cached channel list with each channel's current events, and serves screen data to the
 * UI. Each load method makes a fresh ScreenData and holds the caller's DataCallback weakly. It
 * then runs a fill method on a worker through TaskRunner, or answers from the cached list in a
 * posted task once that list is ready. Fill methods write results under the string keys declared
 * below, set FETCHING_COMPLETE_KEY and call onData, or call onError when something throws. The
 * cache is driven by the component lifecycle and a minute tick: reloadChannelList fetches the list
 * and entitlements on a worker and installs them in posted tasks, then refreshEventWindow trims
 * ended events and reports the changed channels to PairListListeners. Static helpers classify
 * events, channels, streaming sessions and store classifications by reading their source, type,
 * display type and extendedParams.
 */
package com.cisco.veop.client.appcache;

import android.text.TextUtils;
import android.util.Pair;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.LibraryFilters.Filter;
import com.cisco.veop.client.appcache.branding.Branding;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterItem;
import com.cisco.veop.client.screens.ContentFilters.CustomContentFilter;
import com.cisco.veop.client.screens.ContentFilters.RecentlyViewedFilter;
import com.cisco.veop.client.screens.FullContentScreen.FullContentType;
import com.cisco.veop.client.screens.SearchScreen.SearchContext;
import com.cisco.veop.client.widgets.MenuModel.ClassificationMenuItem;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.client.widgets.TrickmodesView.Trickmode;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.appserver.json.AppServer.Category;
import com.cisco.veop.sf_sdk.appserver.json.AppServer.SortOrder;
import com.cisco.veop.sf_sdk.appserver.json.AppServer.Source;
import com.cisco.veop.sf_sdk.appserver.json.Extras;
import com.cisco.veop.sf_sdk.appserver.json.LastPlayedInfo;
import com.cisco.veop.sf_sdk.appserver.json.Purchases;
import com.cisco.veop.sf_sdk.appserver.json.QuotaInfo;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmMenuItem;
import com.cisco.veop.sf_sdk.dm.DmMenuItemList;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_sdk.dm.DmStoreClassificationList;
import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ComponentBase;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.log.TaskRunner.Task;
import com.cisco.veop.sf_sdk.log.TimeUtils;
import com.cisco.veop.sf_ui.utils.DeviceInfoProvider.DiskQuota;
import com.cisco.veop.sf_ui.utils.DocumentStore;
import com.cisco.veop.sf_ui.utils.DocumentStore.Document;
import com.cisco.veop.sf_ui.utils.DocumentStore.MessageContent;
import com.cisco.veop.sf_ui.utils.PlaybackSettings;
import com.cisco.veop.sf_ui.utils.TimeTicker;
import com.cisco.veop.sf_ui.utils.TimeTicker.TickListener;
import com.cisco.veop.sf_ui.utils.TimeTicker.TickUnit;
import com.vodafone.pearlandroid.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AppCache extends ComponentBase
{
    /**
     * Keys of ScreenData.values. Each fill method stores its result under one of these, so a
     * screen reading the map must use the same constant the matching fill method writes.
     */
    public static final String TIMELINE_CHANNELS_KEY = "SCREEN_DATA_TIMELINE_CHANNELS";
    public static final String TIMELINE_EVENTS_NEXT_KEY = "SCREEN_DATA_TIMELINE_EVENTS_NEXT";
    public static final String TIMELINE_EVENTS_CATCHUP_KEY = "SCREEN_DATA_TIMELINE_EVENTS_CATCHUP";
    public static final String GUIDE_CHANNELS_KEY = "SCREEN_DATA_GUIDE_CHANNELS";
    public static final String GUIDE_PREVIEW_EVENTS_KEY = "SCREEN_DATA_GUIDE_PREVIEW_EVENTS";
    public static final String GUIDE_CATCHUP_EVENTS_KEY = "SCREEN_DATA_GUIDE_CATCHUP_EVENTS";
    public static final String GUIDE_GRID_EVENTS_KEY = "SCREEN_DATA_GUIDE_GRID_EVENTS";
    public static final String ACTION_MENU_CHANNEL_KEY = "SCREEN_DATA_ACTION_MENU_CHANNEL";
    public static final String ACTION_MENU_EVENT_KEY = "SCREEN_DATA_ACTION_MENU_EVENT";
    public static final String ACTION_MENU_TRAILER_KEY = "SCREEN_DATA_ACTION_MENU_TRAILER";
    public static final String ACTION_MENU_LIVE_RESTART_KEY = "SCREEN_DATA_ACTION_MENU_LIVE_RESTART";
    public static final String ACTION_MENU_RELATED_EVENTS_KEY = "SCREEN_DATA_ACTION_MENU_RELATED_EVENTS";
    public static final String STORE_MENU_CLASSIFICATION_KEY = "SCREEN_DATA_STORE_MENU_CLASSIFICATION";
    public static final String STORE_MENU_MENU_ITEMS_KEY = "SCREEN_DATA_STORE_MENU_MENU_ITEMS";
    public static final String STORE_MENU_FEATURED_CLASSIFICATION_KEY = "SCREEN_DATA_STORE_MENU_FEATURED_CLASSIFICATION";
    public static final String STORE_CONTENT_CLASSIFICATION_KEY = "SCREEN_DATA_STORE_CONTENT_CLASSIFICATION";
    public static final String STORE_CONTENT_MENU_ITEMS_KEY = "SCREEN_DATA_STORE_CONTENT_MENU_ITEMS";
    public static final String STORE_CONTENT_CONTENT_ITEMS_KEY = "SCREEN_DATA_STORE_CONTENT_CONTENT_ITEMS";
    public static final String STORE_MENU_VOD_RENTALS_KEY = "SCREEN_DATA_STORE_MENU_VOD_RENTALS";
    public static final String CATCHUP_MENU_ITEMS_DATE_KEY = "SCREEN_DATA_CATCHUP_MENU_ITEMS_DATE";
    public static final String CATCHUP_MENU_ITEMS_CHANNEL_KEY = "SCREEN_DATA_CATCHUP_MENU_ITEMS_CHANNEL";
    public static final String LIBRARY_MENU_ITEMS_KEY = "SCREEN_DATA_LIBRARY_MENU_ITEMS";
    public static final String LIBRARY_CONTENT_ITEMS_KEY = "SCREEN_DATA_LIBRARY_CONTENT_ITEMS";
    public static final String CATCHUP_MENU_ITEMS_KEY = "SCREEN_DATA_CATCHUP_MENU_ITEMS";
    public static final String CATCHUP_CONTENT_ITEMS_KEY = "SCREEN_DATA_CATCHUP_CONTENT_ITEMS";
    public static final String FULL_CONTENT_ITEMS_KEY = "SCREEN_DATA_FULL_CONTENT_ITEMS";
    /**
     * Item count that fillFullContent's event branches and fillStoreMenu's rentals fetch pass to
     * AppServer. The SEARCH branch of fillFullContent uses the caller's limit instead, and the
     * channel branches use a count of 20.
     */
    public static final int FULL_CONTENT_LIMIT = 50;
    public static final String FULL_CONTENT_MENU_ITEMS_KEY = "SCREEN_DATA_FULL_CONTENT_MENU_ITEMS";
    public static final String SETTINGS_HOUSEHOLD_INFO_KEY = "SCREEN_DATA_SETTINGS_HOUSEHOLD_INFO";
    public static final String SETTINGS_DISK_QUOTA_INFO_KEY = "SCREEN_DATA_SETTINGS_DISK_QUOTA_INFO";
    public static final String SETTINGS_DOCUMENTS_KEY = "SCREEN_DATA_SETTINGS_DOCUMENTS";
    public static final String SEARCH_SUGGESTIONS_KEY = "SCREEN_DATA_SEARCH_SUGGESTIONS";
    public static final String SEARCH_RESULTS_TV_KEY = "SCREEN_DATA_SEARCH_RESULTS_TV";
    public static final String SEARCH_RESULTS_LIBRARY_KEY = "SCREEN_DATA_SEARCH_RESULTS_LIBRARY";
    public static final String SEARCH_RESULTS_STORE_KEY = "SCREEN_DATA_SEARCH_RESULTS_STORE";
    public static final String SEARCH_CONTENT_ITEMS_KEY = "SCREEN_DATA_SEARCH_CONTENT_ITEMS";
    /**
     * Written by fillDefault with the first channel of a two-hour fetch for the last played
     * channel. It is left out when that fetch returns no channel.
     */
    public static final String LAST_PLAYED_CHANNEL_KEY = "DEVICE_SETTINGS_LAST_PLAYED_CHANNEL";
    /**
     * Written by loadChannelEventsRange with the fetched channel list for the requested time
     * range.
     */
    public static final String LINEAR_EVENTS_ON_CHANNELS_KEY = "LINEAR_EVENTS_ON_CHANNELS";
    private static final String LOG_TAG = "AppCache";
    /**
     * Count used only by the TV_VOD_EDITOR row of fillMainHubFilters; the other main hub rows use
     * DEFAULT_PAGE_SIZE.
     */
    public static final int TOP_EVENTS_COUNT = 15;
    /**
     * Used as the item count of most main hub rows and of portrait library pages. It is also the
     * second argument of the time-based fetch calls in fillGuideCatchup (horizontal branch) and
     * fillTimelineEvents.
     */
    public static final int DEFAULT_PAGE_SIZE = 11;
    /**
     * Page size fillLibraryContent requests when ClientUiCommon.isHorizontal() is true, against
     * DEFAULT_PAGE_SIZE otherwise.
     */
    public static final int LARGE_PAGE_SIZE = 100;
    /**
     * Every fill method sets this to true before calling onData. The first, early delivery of
     * loadActionMenu does not carry it, so a receiver can tell that delivery from the final one.
     */
    public static final String FETCHING_COMPLETE_KEY = "SCREEN_DATA_FETCHING_COMPLETE";
    /**
     * Put by loadMainSection on the calling thread before the worker starts. fillMainHubFilters
     * reads it back when it handles CUSTOM_CONTENT_FILTER, to check whether the section type is
     * STORE.
     */
    public static final String MAIN_SECTION_KEY = "SCREEN_DATA_MAIN_SECTION";
    public static final String MAINHUB_FAVORITE_CHANNELS_KEY = "SCREEN_DATA_MAINHUB_FILTER_FAVORITE_CHANNELS";
    public static final String MAINHUB_TV_FEATURED_KEY = "SCREEN_DATA_MAINHUB_FILTER_TV_FEATURED";
    public static final String MAINHUB_TV_FOR_YOU_KEY = "SCREEN_DATA_MAINHUB_FILTER_TV_FOR_YOU";
    public static final String MAINHUB_TV_ON_AIR_KEY = "SCREEN_DATA_MAINHUB_FILTER_TV_ON_AIR";
    public static final String MAINHUB_TV_VOD_EDITOR_KEY = "SCREEN_DATA_MAINHUB_FILTER_TV_VOD_EDITOR";
    public static final String MAINHUB_LIBRARY_NEXT_TO_SEE_KEY = "SCREEN_DATA_MAINHUB_FILTER_LIBRARY_NEXT_TO_SEE_RECORDINGS";
    public static final String MAINHUB_LIBRARY_MOVIES_AND_SHOWS_KEY = "SCREEN_DATA_MAINHUB_FILTER_LIBRARY_MOVIES_AND_SHOWS_RECORDINGS";
    public static final String MAINHUB_LIBRARY_RECORDINGS_KEY = "SCREEN_DATA_MAINHUB_FILTER_LIBRARY_RECORDINGS";
    public static final String MAINHUB_LIBRARY_BOOKINGS_KEY = "SCREEN_DATA_MAINHUB_FILTER_LIBRARY_BOOKINGS";
    public static final String MAINHUB_LIBRARY_VOD_RENTALS_KEY = "SCREEN_DATA_MAINHUB_FILTER_LIBRARY_VOD_RENTALS";
    public static final String MAINHUB_LIBRARY_SERIES_RECORDINGS_KEY = "SCREEN_DATA_MAINHUB_FILTER_LIBRARY_SERIES_RECORDINGS";
    public static final String MAINHUB_STORE_FOR_YOU_KEY = "SCREEN_DATA_MAINHUB_FILTER_STORE_FOR_YOU";
    public static final String MAINHUB_WATCHLIST_KEY = "SCREEN_DATA_MAINHUB_FILTER_WATCHLIST";
    public static final String MAINHUB_RECENTLY_VIEWED_KEY = "SCREEN_DATA_MAINHUB_FILTER_RECENTLY_VIEWED";
    public static final String MAINHUB_STORE_ROOT_KEY = "SCREEN_DATA_MAINHUB_FILTER_STORE_ROOT";
    public static final String MAINHUB_STORE_FEATURED_CLASSIFICATION_KEY = "SCREEN_DATA_MAINHUB_FILTER_STORE_FEATURED_CLASSIFICATION";
    /**
     * Holds the zap list channels, filtered by the FILTER_SUBSCRIBED / SHOW_ALL_CHANNELS /
     * playable rule in both the cached and the fetched path.
     */
    public static final String ZAPLIST_CHANNELS_KEY = "SCREEN_DATA_ZAPLIST_CHANNELS";
    /**
     * loadTimeline pre-fills this from its channel argument or from the cache. fillTimelinePlayer
     * fills it from its channel list only when it is still missing.
     */
    public static final String TIMELINE_PLAYER_CHANNEL_KEY = "SCREEN_DATA_TIMELINE_PLAYER_CHANNEL";
    public static final String TIMELINE_PLAYER_EVENT_KEY = "SCREEN_DATA_TIMELINE_PLAYER_EVENT";
    /**
     * Set only for linear events that carry a live restart id, from getLiveRestart, which may fall
     * back to a locally built copy of the event.
     */
    public static final String TIMELINE_PLAYER_LIVE_RESTART_EVENT_KEY = "SCREEN_DATA_TIMELINE_PLAYER_LIVE_RESTART_EVENT";

    // ///////////////// Static data and methods
    /**
     * static access to the App cache
     */
    protected static AppCache instance = null;

    /**
     * The static accessor returns null until an instance is set. The previous instance is shut down
     * before it is replaced.
     */
    public static void setInstance(AppCache instance)
    {
        // The old instance is shut down even when the same object is passed in again, in which
        // case it is then kept as the current instance.
        if (AppCache.instance != null)
        {
            AppCache.instance.shutdown();
        }
        // Passing null leaves getInstance returning null after the previous instance has been shut
        // down.
        AppCache.instance = instance;
    }

    public static AppCache getInstance()
    {
        return instance;
    }

    /**
     * Returns true if the given list data structure is null, empty or of an unknown type
     */
    public static boolean isEmpty(Object list)
    {
        // Starts as true, so null and any type other than the four list classes count as empty;
        // for example, a String argument returns true.
        boolean empty = true;
        if (list != null)
        {
            // Only the items list of the matched type is checked. A page whose items list is empty
            // reports empty whatever its total says.
            if (list instanceof DmEventList)
            {
                empty = ((DmEventList) list).items.isEmpty();
            }
            else if (list instanceof DmChannelList)
            {
                empty = ((DmChannelList) list).items.isEmpty();
            }
            else if (list instanceof DmStoreClassificationList)
            {
                empty = ((DmStoreClassificationList) list).items.isEmpty();
            }
            else if (list instanceof DmMenuItemList)
            {
                empty = ((DmMenuItemList) list).items.isEmpty();
            }
        }
        return empty;
    }

    /**
     * Returns the correct orientation flag for the given event
     *
     * @param event
     * @param classificationVodShop true when the event is shown within a VOD shop classification
     * @return
     */
    public static ClientUiCommon.OrientationMode getOrientation(DmEvent event, boolean classificationVodShop)
    {
        // Landscape is the result for any event that matches no branch, including a null event
        // when classificationVodShop is false, and a live restart event outside a shop.
        ClientUiCommon.OrientationMode rendering = ClientUiCommon.OrientationMode.ORIENTATION_LANDSCAPE;
        // Branch order decides the flag. A linear or catchup source wins over the shop flag, and
        // the shop flag wins over a VOD source. So a VOD event shown in a shop classification
        // follows isShopContentLandscape, not isVodContentLandscape.
        if ((isLinear(event) || isCatchup(event)))
        {
            rendering = (ClientUiCommon.isTvContentLandscape() ? ClientUiCommon.OrientationMode.ORIENTATION_LANDSCAPE : ClientUiCommon.OrientationMode.ORIENTATION_PORTRAIT);
        }
        else if (isPvr(event))
        {
            rendering = (ClientUiCommon.isDvrContentLandscape() ? ClientUiCommon.OrientationMode.ORIENTATION_LANDSCAPE : ClientUiCommon.OrientationMode.ORIENTATION_PORTRAIT);
        }
        else if (classificationVodShop)
        {
            rendering = (ClientUiCommon.isShopContentLandscape() ? ClientUiCommon.OrientationMode.ORIENTATION_LANDSCAPE : ClientUiCommon.OrientationMode.ORIENTATION_PORTRAIT);
        }
        else if (isVod(event))
        {
            rendering = (ClientUiCommon.isVodContentLandscape() ? ClientUiCommon.OrientationMode.ORIENTATION_LANDSCAPE : ClientUiCommon.OrientationMode.ORIENTATION_PORTRAIT);
        }

        return rendering;
    }

    /**
     * Returns true if the given event's source is linear
     */
    public static boolean isLinear(DmEvent event)
    {
        // The null check comes before the comparison, so a null event or an event with a null
        // source gives false.
        return (event != null && TextUtils.equals(event.source, "EVENT_SOURCE_TYPE_LINEAR"));
    }

    /**
     * Returns true if the given event's source is PVR (playable)
     */
    public static boolean isPvr(DmEvent event)
    {
        return (event != null && TextUtils.equals(event.source, "EVENT_SOURCE_TYPE_PVR"));
    }

    /**
     * Returns true if the given event's source is VOD (playable)
     */
    public static boolean isVod(DmEvent event)
    {
        return (event != null && TextUtils.equals(event.source, "EVENT_SOURCE_TYPE_VOD"));
    }

    /**
     * Returns true if the given event is on no channel (a store asset), so it has no channel logo
     */
    public static boolean isWithoutChannelLogo(DmEvent event)
    {
        // Unlike the other predicates here, this returns true for a null event. An empty channelId
        // counts the same as a missing one.
        return (event == null || TextUtils.isEmpty(event.channelId));
    }

    /**
     * Returns true if the given event is Standalone
     */
    public static boolean isStandalone(DmEvent event)
    {
        // Compares the content type, not the source, so a standalone item from any source matches.
        return (event != null && TextUtils.equals(event.type, "EVENT_CONTENT_TYPE_STANDALONE"));
    }

    /**
     * Returns true if the given event's source is CATCHUP (playable)
     */
    public static boolean isCatchup(DmEvent event)
    {
        return (event != null && TextUtils.equals(event.source, "EVENT_SOURCE_TYPE_CATCHUP"));
    }

    /**
     * Returns true if the given event is a trailer based on its extended params
     */
    public static boolean isTrailer(DmEvent event)
    {
        // extendedParams is dereferenced without a check, so a non-null event must carry a map. A
        // missing key reads as null and gives false; a stored value of another type fails the
        // Boolean cast with ClassCastException.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_TRAILER") : null);
        return (value != null ? value : false);
    }
    /**
     * Returns true if the given event is a watchlist item based on its extended params
     */
    public static boolean isWatchlistItem(DmEvent event)
    {
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_WATCHLIST_ITEM") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event has a recording, based on its extended params
     */
    public static boolean isRecorded(DmEvent event)
    {
        // Same lookup pattern as isTrailer. Only an explicit Boolean true under the recorded key
        // gives true.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_RECORDED") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event's recording misses part of the event, based on its extended params
     */
    public static boolean isPartiallyRecorded(DmEvent event)
    {
        // Independent of isRecorded: the two flags are separate keys and neither implies the other
        // in this code.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_PARTIALLY_RECORDED") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event's season number is not to be shown, based on its extended params
     */
    public static boolean shouldHideSeasonNumber(DmEvent event)
    {
        // Absent key means the season number is shown; only an explicit true hides it.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_HIDE_SEASON_NUMBER") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given channel is a favorite
     */
    public static boolean isFavorite(DmChannel channel)
    {
        // Reads the channel's own isFavorite field; a null channel is not a favourite.
        return (channel != null ? channel.isFavorite : false);
    }

    /**
     * Returns true if the given event's type is STANDALONE or EPISODE
     */
    public static boolean isStandaloneOrEpisode(DmEvent event)
    {
        // Matches either of two type strings. Show and season types return false.
        return (event != null && (TextUtils.equals(event.type, "EVENT_CONTENT_TYPE_STANDALONE") || TextUtils.equals(event.type, "EVENT_CONTENT_TYPE_EPISODE")));
    }

    /**
     * Returns true if the given event is a Season comprising 1 episode only
     */
    public static boolean isSingleSeason(DmEvent event)
    {
        // The count key is tested first, so the Integer unboxing below never meets null. The
        // content type must be exactly the lower-case string season and the count exactly 1; for
        // example, a season collapsing 3 items returns false.
        if (event != null && event.extendedParams.get("EVENT_EXTENDED_PARAMS_COLLAPSED_ITEMS_COUNT") != null)
        {
            return (TextUtils.equals("season", (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_COLLAPSED_ITEMS_CONTENT_TYPE")) &&
                    ((Integer) event.extendedParams.get("EVENT_EXTENDED_PARAMS_COLLAPSED_ITEMS_COUNT")) == 1);
        }
        return false;
    }

    /**
     * Returns true if the given event is a collapsed item of episode content type
     */
    public static boolean isEpisodeCollapsed(DmEvent event)
    {
        // Only the collapsed content type is read; the collapsed count plays no part here, unlike
        // isSingleSeason.
        return (event != null && TextUtils.equals("episode", (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_COLLAPSED_ITEMS_CONTENT_TYPE")));
    }

    /**
     * Returns true if the given event is a SHOW
     */
    public static boolean isShow(DmEvent event)
    {
        return (event != null && TextUtils.equals(event.type, "EVENT_CONTENT_TYPE_SHOW"));
    }

    /**
     * Returns true if the given event is a Show that is missing Season data or Episode Number
     */
    public static boolean isIncompleteShow(DmEvent dmEvent)
    {
        // Decided by the presence of a show id, not by the event type. An event with a show id and
        // a season id but no episode number is incomplete, and an event with no show id never is.
        return (dmEvent != null && dmEvent.extendedParams.get("EVENT_EXTENDED_PARAMS_SHOW_ID") != null
                && (dmEvent.extendedParams.get("EVENT_EXTENDED_PARAMS_SEASON_ID") == null || dmEvent.extendedParams.get("EVENT_EXTENDED_PARAMS_EPISODE_NUMBER") == null));
    }

    /**
     * Returns true if the given event is a Season
     */
    public static boolean isSeason(DmEvent event)
    {
        // Type comparison only. A collapsed single-season item found through isSingleSeason need
        // not have this type.
        return (event != null && TextUtils.equals(event.type, "EVENT_CONTENT_TYPE_SEASON"));
    }

    /**
     * Returns true if the given event is a episode
     */
    public static boolean isEpisode(DmEvent event)
    {
        return (event != null && TextUtils.equals(event.type, "EVENT_CONTENT_TYPE_EPISODE"));
    }

    /**
     * Returns true if the given event is a media item labeled of erotic content
     */
    public static boolean isErotic(DmEvent event)
    {
        // A missing flag means not erotic. fillMainHubFilters uses this to keep the current event
        // out of the featured row.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_EROTIC") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event has a valid purchase
     */
    public static boolean hasPurchase(DmEvent event)
    {
        Purchases.PurchaseList purchase = (event != null ? (Purchases.PurchaseList) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PURCHASES") : null);
        // A purchase list that is present but has no entry Purchases.findValid accepts gives
        // false.
        return (purchase != null && Purchases.findValid(purchase) != null);
    }

    /**
     * Returns true if the given event is entitled
     */
    public static boolean isEntitled(DmEvent event)
    {
        // Reads the event's own flag. Channel entitlement is a separate check through
        // isChannelEntitled and entitlementCache.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_ENTITLED") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event is playable, based on its extended params only
     */
    public static boolean isPlayable(DmEvent event)
    {
        // Only the extended flag is read; the event source plays no part.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_PLAYABLE") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event is currently on air
     */
    public static boolean isOnAir(DmEvent event)
    {
        // Only linear, PVR and live restart sources are checked against the clock, so a VOD or
        // catchup event is never on air. The window is half-open: with startTime 1000 and duration
        // 500, now 1000 is on air and now 1500 is not.
        boolean onAir = false;
        if (isLinear(event) || isPvr(event) || isLiveRestart(event))
        {
            long now = Clock.getInstance().now();
            onAir = event.startTime <= now && event.startTime + event.duration > now;
        }
        return onAir;
    }

    /**
     * Returns true if the given linear event starts in the future
     */
    public static boolean isUpcoming(DmEvent event)
    {
        boolean upcoming = false;
        // Only linear events can be upcoming; a PVR booking in the future returns false here.
        if (isLinear(event))
        {
            long now = Clock.getInstance().now();
            upcoming = event.startTime > now;
        }
        return upcoming;
    }

    /**
     * Returns true if the given event carries the back end's data; a blank stand-in event (as
     * the lists are padded with) has no id
     */
    public static boolean isInfoAvailable(DmEvent event)
    {
        // Only the id is tested; the other fields of the event are not read.
        return event != null && event.id != null;
    }

    /**
     * Returns true if the given event is flagged as catchup in its extended params
     */
    public static boolean isCatchupEvent(DmEvent event)
    {
        // Reads an extended flag, which is separate from isCatchup and its source comparison; an
        // event may satisfy one and not the other.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_CATCHUP") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event has a trailer
     */
    public static boolean hasTrailer(DmEvent event)
    {
        // Presence of the trailer id decides; its content is not checked. fillActionMenu uses this
        // to decide whether to fetch the trailer.
        String value = (String) (event != null ? event.extendedParams.get("EVENT_EXTENDED_PARAMS_TRAILER_ID") : null);
        return (value != null);
    }

    /**
     * Returns true if the given event's source is Live Restart (playable)
     */
    public static boolean isLiveRestart(DmEvent event)
    {
        return (event != null && TextUtils.equals(event.source, "EVENT_SOURCE_TYPE_LIVE_RESTART"));
    }

    /**
     * Returns true if the given event has a Live Restart event
     */
    public static boolean hasLiveRestart(DmEvent event)
    {
        // Presence of the restart id decides. getLiveRestart's fallback clears this key on the
        // copy it builds, so the copy reports false.
        String value = (String) (event != null ? event.extendedParams.get("EVENT_EXTENDED_PARAMS_LIVE_RESTART_ID") : null);
        return (value != null);
    }

    /**
     * Returns true if the given event is restartable
     */
    public static boolean isRestartable(DmEvent event)
    {
        // Missing flag means not restartable. getLiveRestart's fallback sets it to false on the
        // restart copy.
        Boolean value = (event != null ? (Boolean) event.extendedParams.get("EVENT_EXTENDED_PARAMS_IS_RESTARTABLE") : null);
        return (value != null ? value : false);
    }

    /**
     * Returns true if the given event has branding
     */
    public static boolean hasBranding(DmEvent event)
    {
        // Presence test only; getBranding builds the value object when one is needed.
        Extras.Branding value = (event != null ? (Extras.Branding) event.extendedParams.get("EVENT_EXTENDED_PARAMS_BRANDING") : null);
        return (value != null);
    }

    /**
     * Returns true if the given classification has branding
     */
    public static boolean hasClassificationBranding(DmStoreClassification classification)
    {
        // Uses the store classification key, not the event key, so the two checks cannot be
        // swapped.
        Extras.Branding value = (classification != null ? (Extras.Branding) classification.extendedParams.get("STORE_CLASSIFICATION_EXTENDED_PARAMS_BRANDING") : null);
        return (value != null);
    }

    /**
     * Gets the last known play position from the extended params
     */
    public static long getLastPlayPosition(DmEvent event)
    {
        // 0 when the key is absent. The value must be stored as a Long; an Integer would fail the
        // cast.
        Long value = (event != null ? (Long) event.extendedParams.get("EVENT_EXTENDED_PARAMS_LAST_PLAY_POSITION") : null);
        return (value != null ? value : 0);
    }

    /**
     * Gets the asset capture start time from the extended params
     */
    public static long getCaptureStartTime(DmStreamingSessionObject sso)
    {
        // 0 when the session or the key is missing; the end time getter below follows the same
        // rule.
        Long value = (sso != null ? (Long) sso.extendedParams.get("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_ASSET_CAPTURE_START_TIME") : null);
        return (value != null ? value : 0);
    }

    /**
     * Gets the asset capture end time from the extended params
     */
    public static long getCaptureEndTime(DmStreamingSessionObject sso)
    {
        Long value = (sso != null ? (Long) sso.extendedParams.get("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_ASSET_CAPTURE_END_TIME") : null);
        return (value != null ? value : 0);
    }

    /**
     * Returns true if the given trickmode is restricted
     */
    public static boolean isTrickmodeRestricted(DmStreamingSessionObject sso, Trickmode trickmode, Object param)
    {
        // Two gates come first: the flag must be true and the list non-empty, otherwise nothing is
        // restricted. PLAY_PAUSE maps to pause and REWIND to seek-backward. The seekbar ends use
        // param to pick the direction: true checks seek-forward and false seek-backward. For
        // example, the list [seek-forward] restricts SEEKBAR_END with param true but does not
        // restrict REWIND.
        Boolean restrictFlag = (sso != null ? (Boolean) sso.extendedParams.get("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_RESTRICT_TRICKMODES_FLAG") : null);
        if (restrictFlag != null && restrictFlag)
        {
            @SuppressWarnings("unchecked") List<String> restriction = (sso != null ? (List<String>) sso.extendedParams.get("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_RESTRICT_TRICKMODES_LIST") : null);
            if (restriction != null && !restriction.isEmpty())
            {
                // The switch is only reached with an active restriction list, and there a null
                // trickmode would throw NullPointerException.
                switch (trickmode)
                {
                    case PLAY_PAUSE:
                        return restriction.contains("pause");
                    case REWIND:
                        return restriction.contains("seek-backward");
                    case SEEKBAR_START:
                    case SEEKBAR_END:
                        // A param that is not a Boolean, null included, falls through to break and
                        // the move is not restricted.
                        if (param instanceof Boolean)
                        {
                            return (((Boolean) param).booleanValue() ? restriction.contains("seek-forward") : restriction.contains("seek-backward"));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Returns the branding of the given event, if any
     */
    public static Branding getBranding(DmEvent event)
    {
        Extras.Branding value = (event != null ? (Extras.Branding) event.extendedParams
                .get("EVENT_EXTENDED_PARAMS_BRANDING") : null);
        // Each call builds a new Branding from the logo and image fields; the result is null when
        // the event has no branding entry.
        return (value == null ? null : new Branding(value.logo, value.image));
    }

    /**
     * Returns true if the given shop is of a Shops root menu type
     */
    public static boolean isShopsRoot(DmStoreClassification classification)
    {
        // Display type comparisons are exact and case-sensitive against the store's strings.
        return (classification != null && TextUtils.equals(classification.displayType, "category_shops_root"));
    }

    /**
     * Returns true if the given shop is of a Shop type
     */
    public static boolean isShop(DmStoreClassification classification)
    {
        // category_shops_list satisfies both this and isCategoryList, so a classification can be a
        // shop and a category list at once.
        return (classification != null && (TextUtils.equals(classification.displayType, "category_shop") || TextUtils.equals(
                classification.displayType, "category_shops_list")));
    }

    /**
     * Returns true if the given shop is a category type
     */
    public static boolean isCategoryList(DmStoreClassification classification)
    {
        // Three display types count as lists. category_carousel is among them, while category_shop
        // alone is not.
        return (classification != null && (TextUtils.equals(classification.displayType, "category_list")
                || TextUtils.equals(classification.displayType, "category_carousel") || TextUtils.equals(classification.displayType,
                "category_shops_list")));
    }

    /**
     * Returns true if the given shop is a promotions type
     */
    public static boolean isPromotions(DmStoreClassification classification)
    {
        // fillStoreMenu and fillMainHubFilters use this to choose the featured classification from
        // a child list.
        return (classification != null && TextUtils.equals(classification.displayType, "category_promotions"));
    }

    /**
     * Returns the branding object if any for the classification
     */
    public static Branding getClassificationBranding(DmStoreClassification classification)
    {
        // Same construction as getBranding but from the classification's own branding key.
        Extras.Branding value = (classification != null ? (Extras.Branding) classification.extendedParams
                .get("STORE_CLASSIFICATION_EXTENDED_PARAMS_BRANDING") : null);
        return (value == null ? null : new Branding(value.logo, value.image));
    }

    /**
     * Returns true if the given shop is in cache
     */
    public static boolean isCached(DmStoreClassification classification)
    {
        // Delegates to the DocumentStore singleton, which must exist before this is called.
        return (DocumentStore.getInstance().isCached(classification));
    }

    /**
     * Returns the document store entry for the classification
     */
    public static Document getClassificationStatus(DmStoreClassification classification)
    {
        // Returns the DocumentStore entry from getImage for the classification, as is.
        return DocumentStore.getInstance().getImage(classification);
    }

    /**
     * Returns the primetime start for the current day
     */
    public static long getPrimeTimeStart()
    {
        // The time comes from Clock, but the calendar uses the default time zone. The result is
        // that local day's 20:00:00.000, or 20:15 when GUIDE_START_QUARTER_PAST is set.
        long now = Clock.getInstance().now();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        // The flag only moves the minute. Seconds and milliseconds are zeroed below, so the result
        // is an exact minute boundary.
        if (ClientFlags.GUIDE_START_QUARTER_PAST)
        {
            calendar.set(Calendar.MINUTE, 15);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ///////////////// Private data

    private boolean channelListReady = false;
    /**
     * Clock time after which refreshIfNeeded and scheduleChannelRefresh reload the whole list.
     * Zero forces a reload on the next check, which onStart and resetCache rely on.
     */
    private long channelListExpiry = 0;
    /**
     * Earliest end among the channels' current events, set by refreshEventWindow. When now reaches
     * it, the window is recomputed without refetching.
     */
    private long eventsExpiry = 0;
    /**
     * Replaced whole by reloadChannelList and edited in place by replaceChannel,
     * replaceChannelEvent and refreshEventWindow. channelListReady above is false until the first
     * install: meanwhile getCurrentEvent scans the channel's own events, getChannelOfEvent returns
     * null and the load methods fetch from the server.
     */
    private DmChannelList channelList = new DmChannelList();
    /**
     * Null until the first entitlement fetch is installed; being non-null is what stops
     * reloadChannelList from fetching entitlements again.
     */
    private DmChannelList entitledChannelList = null;
    /**
     * Maps a channel id to its entitled flag. isChannelEntitled treats an id missing from the map
     * as entitled.
     */
    private final WeakHashMap<String, Boolean> entitlementCache = new WeakHashMap<String, Boolean>();
    /**
     * Listener sets held as WeakHashMap keys with null values. Registering does not keep a
     * listener alive, and a listener that is no longer referenced elsewhere drops out without
     * being removed.
     */
    private final WeakHashMap<PairListListener, Object> pairListListeners = new WeakHashMap<PairListListener, Object>();
    /**
     * Guarded by synchronizing on the map itself; replaceChannelEvent copies it under that lock
     * before calling out.
     */
    private final WeakHashMap<EventReplaceListener, Object> eventReplaceListeners = new WeakHashMap<EventReplaceListener, Object>();
    /**
     * Holds ChannelReplaceListeners as weak keys with null values; replaceChannel iterates its key
     * set to notify them.
     */
    private final WeakHashMap<ChannelReplaceListener, Object> channelReplaceListeners = new WeakHashMap<ChannelReplaceListener, Object>();
    /**
     * Added in onStart and onResume and removed in onPause and onStop, so ticks arrive only while
     * the component is started and resumed.
     */
    private final TickListener minuteTickListener = new TickListener()
    {
        @Override
        public void onTick(TickUnit unit, long time)
        {
            // The tick only schedules the work; the expiry checks and any reload run in the task
            // that scheduleChannelRefresh posts.
            scheduleChannelRefresh();
        }
    };

    // ///////////////// Pair list listener definitions

    /**
     * Our listeners implement this callback interface to be notified of EPG changes
     */
    public static interface PairListListener
    {
        /**
         * Each pair holds two copies of one channel: the first with only the event that used to be
         * first, the second with only the event now current, as built in refreshEventWindow.
         */
        void onPairsChanged(List<Pair<DmChannel, DmChannel>> pairs);
    }

    /**
     * Add a pair list listener
     */
    public void addPairListener(PairListListener listener)
    {
        // Synchronized because refreshEventWindow copies this set under the same lock before
        // notifying.
        synchronized (pairListListeners)
        {
            // The value is unused; a second add of the same listener replaces its own entry, so it
            // is notified once.
            pairListListeners.put(listener, null);
        }
    }

    /**
     * Remove a pair list listener
     */
    public void removePairListener(PairListListener listener)
    {
        // Removing a listener that was never added is a no-op.
        synchronized (pairListListeners)
        {
            pairListListeners.remove(listener);
        }
    }

    // ///////////////// Event replaced listener definitions

    /**
     * Our listeners implement this callback interface to be notified of EPG changes
     */
    public static interface EventReplaceListener
    {
        /**
         * channel is the one passed to replaceChannelEvent; the cached channel list is only
         * changed when both events are linear.
         */
        void onEventReplaced(DmChannel channel, DmEvent oldEvent, DmEvent newEvent);
    }

    /**
     * Add an event replaced listener
     */
    public void addEventReplaceListener(EventReplaceListener listener)
    {
        // Same locking as the pair listeners, so this can be called while replaceChannelEvent is
        // notifying.
        synchronized (eventReplaceListeners)
        {
            eventReplaceListeners.put(listener, null);
        }
    }

    /**
     * Remove an event replaced listener
     */
    public void removeEventReplaceListener(EventReplaceListener listener)
    {
        synchronized (eventReplaceListeners)
        {
            eventReplaceListeners.remove(listener);
        }
    }

    // ///////////////// Channel replaced listener definitions

    /**
     * Our listeners implement this callback interface to be notified of EPG changes
     */
    public static interface ChannelReplaceListener
    {
        /**
         * Called by replaceChannel after the cache has been updated. By then newChannel already
         * holds the old channel's cached events.
         */
        void onChannelReplaced(DmChannel oldChannel, DmChannel newChannel);
    }

    /**
     * Add a channel replaced listener
     */
    public void addChannelReplaceListener(ChannelReplaceListener listener)
    {
        // Stored as a weak key, like the other listener sets.
        channelReplaceListeners.put(listener, null);
    }

    /**
     * Remove a channel replaced listener
     */
    public void removeChannelReplaceListener(ChannelReplaceListener listener)
    {
        // Drops the key; notification in replaceChannel then no longer reaches this listener.
        channelReplaceListeners.remove(listener);
    }

    // ///////////////// General purpose utility methods

    /**
     * Resets the app cache
     */
    public void resetCache()
    {
        // The reset runs as a posted task. Until reloadChannelList's install task sets
        // channelListReady again, load methods go to the server.
        TaskRunner.post(new Task()
        {
            @Override
            public void execute()
            {
                // Zeroed expiries also make any tick that arrives before the reload lands request
                // another reload.
                channelListExpiry = 0L;
                eventsExpiry = 0L;
                channelListReady = false;
                // No completion task is passed, so nothing runs once the reload finishes.
                reloadChannelList(null);
            }
        });
    }

    /**
     * Refreshes the app cache if it needs to be refreshed
     */
    public void refreshIfNeeded(Task task)
    {
        // If the list has expired, reloadChannelList runs task on its worker after the fetch,
        // whether it succeeded or failed. Otherwise task runs here at once, after an event window
        // refresh if eventsExpiry has passed.
        long now = Clock.getInstance().now();
        if (now >= channelListExpiry)
        {
            // In this branch the install of the new list is only posted by the time task runs, so
            // task cannot rely on channelList already being the new one.
            reloadChannelList(task);
        }
        else
        {
            if (now >= eventsExpiry)
            {
                refreshEventWindow();
            }
            // A null task only triggers the refresh work.
            if (task != null)
            {
                task.execute();
            }
        }
    }

    /**
     * Gets the current event in a channel.
     */
    public DmEvent getCurrentEvent(DmChannel channel)
    {
        // A null channel gives null in both modes.
        if (channel == null)
        {
            return null;
        }

        DmEvent event = null;
        // Before the first list arrives, the current event is found by time among the channel's
        // own events, with the half-open window start <= now < start + duration.
        if (!channelListReady)
        {
            // Channel list has not yet been fetched, look at the events held by the channel itself
            if (!channel.events.items.isEmpty())
            {
                long now = Clock.getInstance().now();
                for (DmEvent tmp : channel.events.items)
                {
                    // For example, events 10:00 to 10:30 and 10:30 to 11:00 at now 10:30 pick the
                    // second one.
                    if (tmp.startTime <= now && tmp.startTime + tmp.duration > now)
                    {
                        event = tmp;
                        break;
                    }
                }
            }
        }
        else
        {
            // Normal execution context.
            int index = channelList.items.indexOf(channel);
            // The lookup uses indexOf, so DmChannel.equals must match the caller's object to the
            // cached one. A channel missing from the cache gives null even if the caller's object
            // holds events.
            if (index >= 0)
            {
                channel = channelList.items.get(index);
                if (!channel.events.items.isEmpty())
                {
                    // The first cached event is taken as current, because refreshEventWindow trims
                    // ended events from the front. Between trims it may already have ended.
                    event = channel.events.items.get(0);
                }
            }
        }

        return event;
    }

    /**
     * Gets the channel that owns an event. This is null if the channel has not yet been discovered
     */
    public DmChannel getChannelOfEvent(DmEvent event)
    {
        // A null event gives null at once; below, lookup needs a ready cache and a non-empty
        // channelId.
        if (event == null)
        {
            return null;
        }

        DmChannel channel = null;

        // Look the channel up by id in the cached channel list
        if (channelListReady && !TextUtils.isEmpty(event.channelId))
        {
            for (DmChannel tmp : channelList.items)
            {
                // The first channel whose id equals the event's channelId wins, and the cached
                // object itself is returned, not the caller's.
                if (TextUtils.equals(event.channelId, tmp.id))
                {
                    channel = tmp;
                    break;
                }
            }
        }

        return channel;
    }

    /**
     * Replaces a channel, and notifies all listeners to that effect
     */
    public void replaceChannel(DmChannel oldChannel, DmChannel newChannel)
    {
        // The old channel is matched by equals. The new channel takes over the cached events: its
        // own events are cleared first, so any events it came with are lost. The cache entry is
        // swapped at the same index.
        for (DmChannel channel : channelList.items)
        {
            if (channel.equals(oldChannel))
            {
                newChannel.events.items.clear();
                newChannel.events.items.addAll(channel.events.items);

                int index = channelList.items.indexOf(channel);
                if (index >= 0)
                {
                    channelList.items.remove(index);
                    channelList.items.add(index, newChannel);
                }
                break;
            }
        }

        // Forward to all listeners
        for (ChannelReplaceListener listener : channelReplaceListeners.keySet())
        {
            // Listeners are told even when oldChannel was not in the cache. They run on the
            // calling thread, one by one over the key set.
            listener.onChannelReplaced(oldChannel, newChannel);
        }
    }

    /**
     * Replaces an event in a channel, and notifies all listeners to that effect
     */
    public void replaceChannelEvent(DmChannel channel, DmEvent oldEvent, DmEvent newEvent)
    {
        // Special for linear
        if (isLinear(oldEvent) && isLinear(newEvent))
        {
            // Update the currently playing event since this one is now out of date
            for (DmChannel tmp : channelList.items)
            {
                // Only the first equal channel is edited. The new event takes the old event's
                // index, so event order and the first-is-current rule are kept.
                if (tmp.equals(channel))
                {
                    int index = tmp.events.items.indexOf(oldEvent);
                    if (index >= 0)
                    {
                        tmp.events.items.remove(index);
                        tmp.events.items.add(index, newEvent);
                    }
                    break;
                }
            }
        }

        // Clone the set of listeners so that the lock is released before the listeners are called
        WeakHashMap<EventReplaceListener, Object> cloneListeners = new WeakHashMap<EventReplaceListener, Object>();
        synchronized (eventReplaceListeners)
        {
            // The copy is made under the lock; the calls below then run without holding it.
            cloneListeners.putAll(eventReplaceListeners);
        }

        // Notify the listeners
        for (EventReplaceListener listener : cloneListeners.keySet())
        {
            // Listeners are told for every source, not only for the linear case that edits the
            // cache.
            listener.onEventReplaced(channel, oldEvent, newEvent);
        }
    }

    /**
     * Replaces all pairs as found in the template list
     */
    public void replacePairsInList(Object result, List<Pair<DmChannel, DmChannel>> pairs)
    {
        // Dispatch on the runtime type. A DmStoreClassificationList or DmMenuItemList passes the
        // checks but matches neither branch and is left alone.
        if (result != null && pairs != null && !isEmpty(result) && !pairs.isEmpty())
        {
            if (result instanceof DmEventList)
            {
                replacePairsInEventList(((DmEventList) result).items, pairs);
            }
            else if (result instanceof DmChannelList)
            {
                replacePairsInChannelList(((DmChannelList) result).items, pairs);
            }
        }
    }

    /**
     * Replaces all pairs found in the event list
     */
    public void replacePairsInEventList(List<DmEvent> eventList, List<Pair<DmChannel, DmChannel>> pairs)
    {
        // For each pair, the first event of the old copy is replaced in place by the first event
        // of the new copy. If the new event is already elsewhere in the list, the old one is only
        // removed. Example: [A, B, C] with pair (A to B) becomes [B, C]; with pair (A to D) it
        // becomes [D, B, C].
        if (eventList != null && pairs != null && !eventList.isEmpty() && !pairs.isEmpty())
        {
            for (Pair<DmChannel, DmChannel> pair : pairs)
            {
                DmChannel oldChannel = pair.first;
                DmChannel newChannel = pair.second;
                // An old copy with no events gives null, and indexOf(null) only matches a null
                // element, so such a pair normally changes nothing.
                DmEvent oldEvent = (!oldChannel.events.items.isEmpty() ? oldChannel.events.items.get(0) : null);
                DmEvent newEvent = (!newChannel.events.items.isEmpty() ? newChannel.events.items.get(0) : null);
                int index = eventList.indexOf(oldEvent);
                if (index >= 0)
                {
                    eventList.remove(index);
                    if (newEvent != null && !eventList.contains(newEvent))
                    {
                        eventList.add(index, newEvent);
                    }
                }
            }
        }
    }

    /**
     * Replaces all pairs found in the channel list
     */
    public void replacePairsInChannelList(List<DmChannel> channelList, List<Pair<DmChannel, DmChannel>> pairs)
    {
        // Unlike the event list version, the new event is inserted at position 0 even when the old
        // event is not found, unless it is already present. Example: channel events [B, C] with
        // pair (A to D) become [D, B, C]; with pair (A to B) they stay [B, C].
        if (channelList != null && pairs != null && !channelList.isEmpty() && !pairs.isEmpty())
        {
            for (Pair<DmChannel, DmChannel> pair : pairs)
            {
                DmChannel oldChannel = pair.first;
                DmChannel newChannel = pair.second;
                DmEvent oldEvent = (!oldChannel.events.items.isEmpty() ? oldChannel.events.items.get(0) : null);
                DmEvent newEvent = (!newChannel.events.items.isEmpty() ? newChannel.events.items.get(0) : null);
                for (DmChannel channel : channelList)
                {
                    // Only the first equal channel per pair is edited, because of the break below.
                    if (channel.equals(oldChannel))
                    {
                        int index = channel.events.items.indexOf(oldEvent);
                        if (index >= 0)
                        {
                            channel.events.items.remove(index);
                        }
                        if (newEvent != null && !channel.events.items.contains(newEvent))
                        {
                            channel.events.items.add((index >= 0 ? index : 0), newEvent);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks if we have an event in a list
     */
    public boolean containsEvent(Object items, DmEvent event)
    {
        // For a channel list every channel's events are searched. Matching uses DmEvent.equals,
        // and other list types give false.
        boolean exists = false;
        if (items != null && event != null)
        {
            if (items instanceof DmEventList)
            {
                exists = ((DmEventList) items).items.contains(event);
            }
            else if (items instanceof DmChannelList)
            {
                // The label lets the break leave the channel loop once the first match is found.
                looper: for (DmChannel channel : ((DmChannelList) items).items)
                {
                    if (channel.events.items.contains(event))
                    {
                        exists = true;
                        break looper;
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Replaces an event in a list
     */
    public void replaceEventInList(Object items, DmEvent oldEvent, DmEvent newEvent)
    {
        // Null items or another list type is a no-op, and so is a null old or new event.
        if (oldEvent != null && newEvent != null)
        {
            if (items instanceof DmEventList)
            {
                DmEventList list = (DmEventList) items;
                int index = list.items.indexOf(oldEvent);
                if (index >= 0)
                {
                    list.items.remove(index);
                    list.items.add(index, newEvent);
                }
            }
            else if (items instanceof DmChannelList)
            {
                // Every channel holding the old event gets it replaced, not only the first, since
                // there is no break here.
                for (DmChannel channel : ((DmChannelList) items).items)
                {
                    int index = channel.events.items.indexOf(oldEvent);
                    if (index >= 0)
                    {
                        channel.events.items.remove(index);
                        channel.events.items.add(index, newEvent);
                    }
                }
            }
        }
    }

    // ///////////////// Asynchronous Query Methods

    /**
     * Data callback
     */
    public static class ScreenData
    {
        /**
         * A plain HashMap. A fill method writes it on the worker and then passes the same object
         * to onData, so the receiver reads the map the fill method wrote.
         */
        public final Map<String, Object> values = new HashMap<String, Object>();
    }

    /**
     * Data callback interface, provides a data payload upon success, and an exception upon failure
     */
    public interface DataCallback
    {
        /**
         * May be called more than once per load: loadActionMenu delivers twice. Depending on the
         * load method it runs on a worker or in a posted task.
         */
        public void onData(ScreenData data);

        /**
         * Called with whatever the fill method's catch received. When the callback has been
         * collected, the exception is logged instead.
         */
        public void onError(Exception e);
    }

    /**
     * Loads the data needed at start up
     */
    public void loadDefaultScreenData(DataCallback callback)
    {
        // Held weakly, so a screen dropped before the worker finishes is not kept alive, and its
        // result is discarded. Errors are then logged instead of reported.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        // Each call gets its own ScreenData. The containsKey guards in the fill methods therefore
        // see an empty map, apart from keys the load method put beforehand.
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillDefault(screenData, callbackRef);
            }
        });
    }

    /**
     * Loads the main hub data set
     */
    public void loadMainSection(final MenuItem section, DataCallback callback)
    {
        // Same weak callback pattern; the section itself is delivered inside the data under
        // MAIN_SECTION_KEY.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        // Read on the calling thread, so the worker sees the channel that was playing when the
        // load was requested.
        final DmChannel currentChannel = PlaybackController.getInstance().getChannel();
        // This passes a shallowCopy of the cached list, as loadFullContent does. It
        // is null until the first channel list has landed, and the hub filters then fetch from the
        // server instead.
        final DmChannelList channelsSnapshot = (channelListReady ? channelList.shallowCopy() : null);

        // Give it away to callback quick start
        screenData.values.put(MAIN_SECTION_KEY, section);

        // Then process it on worker
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // MAIN_SECTION_KEY was put before this task was queued, which fillMainHubFilters
                // needs when it reads it for CUSTOM_CONTENT_FILTER.
                fillMainSection(screenData, callbackRef, section, currentChannel, channelsSnapshot);
            }
        });
    }

    /**
     * Gets the channels of the zap list
     */
    public void loadZapList(final DmChannel channel, final boolean zappingPopup, DataCallback callback)
    {
        // Without a cached list the worker fetches around the given channel. With one, the cached
        // list is filtered in a posted task, and channel and zappingPopup are not used.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        final DmChannel currentChannel = PlaybackController.getInstance().getChannel();

        // Is the channel list ready?
        if (!channelListReady)
        {
            // fillZapList receives the channel captured above, so its query is centred on what was
            // playing at request time.
            TaskRunner.runOnWorker(new Task()
            {
                @Override
                public void execute()
                {
                    fillZapList(screenData, callbackRef, channel, zappingPopup, currentChannel);
                }
            });
        }
        else
        {
            // Channel list is ready, answer from the cache on main
            TaskRunner.post(new Task()
            {
                @Override
                public void execute()
                {
                    try
                    {
                        DmChannelList zappList;
                        // Filter precedence, repeated in loadTimeline and several fill methods:
                        // FILTER_SUBSCRIBED keeps entitled channels, otherwise SHOW_ALL_CHANNELS
                        // keeps all of them, otherwise only channels whose isPlayable is true
                        // remain.
                        if (ClientFlags.FILTER_SUBSCRIBED)
                        {
                            zappList = new DmChannelList();
                            for (DmChannel tmp : channelList.items)
                            {
                                // tmp is never null here, so isChannelEntitled decides by the
                                // channel id and the null event is not consulted.
                                DmEvent event = null;
                                if (isChannelEntitled(tmp, event))
                                {
                                    zappList.items.add(tmp);
                                }
                            }
                        }
                        else if (ClientFlags.SHOW_ALL_CHANNELS)
                        {
                            // The full cached list is handed over through shallowCopy rather than
                            // as the channelList field itself.
                            zappList = channelList.shallowCopy();
                        }
                        else
                        {
                            // filterPlayable builds a new list and sets its total to the number of
                            // channels kept.
                            zappList = filterPlayable(channelList);
                        }

                        // Here the list is built from the cached channels, as the zap list is
                        // stored at the time the posted task runs.
                        screenData.values.put(ZAPLIST_CHANNELS_KEY, zappList);
                        screenData.values.put(FETCHING_COMPLETE_KEY, true);

                        DataCallback cb = callbackRef.get();
                        if (cb != null)
                        {
                            cb.onData(screenData);
                        }
                    }
                    catch (Exception e)
                    {
                        // Exceptions raised while filtering or inside onData are routed to
                        // onError, or logged when the callback is gone.
                        DataCallback cb = callbackRef.get();
                        if (cb != null)
                        {
                            cb.onError(e);
                        }
                        else
                        {
                            ErrorLogger.logException(e);
                        }
                    }
                }
            }, 1L);
        }
    }

    /**
     * Gets data needed for full content screen for all content types
     */
    public void loadFullContent(final FullContentType fullContentType, final Object param1, final Object param2, final DmMenuItem menu, final Object param3, final int limit,
            DataCallback callback)
    {
        // param1, param2 and param3 are untyped; fillFullContent casts them according to
        // fullContentType, so a caller must pass the types the chosen branch expects.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        // Taken on the calling thread, so the worker reads this list object rather than the
        // channelList field, which a later install may replace. Null means the fill branches fetch
        // from the server.
        final DmChannelList channelsSnapshot = (channelListReady ? channelList.shallowCopy() : null);
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillFullContent(screenData, callbackRef, fullContentType, param1, param2, menu, param3, limit, channelsSnapshot);
            }
        });
    }

    /**
     * Signals completion for the catchup menu without fetching any data
     */
    public void loadCatchupMenu(final DmMenuItem menu, DataCallback callback)
    {
        // menu is not used. The delivered ScreenData holds only FETCHING_COMPLETE_KEY.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                notifyComplete(screenData, callbackRef);
            }
        });
    }

    /**
     * Gets data needed for filter lists
     */
    public void loadLibraryFilter(final Filter filter, final DmMenuItem sortMenu, final DmEvent event, final int limit, DataCallback callback)
    {
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // This notifyComplete overload ignores filter, sortMenu, event and limit, so the
                // result again holds only the completion flag.
                notifyComplete(screenData, callbackRef, filter, sortMenu, event, limit);
            }
        });
    }

    /**
     * Gets data needed for Watchlist
     */
    public void loadStoreContent(final DmMenuItem menu, final DmEvent event, final int limit, DataCallback callback)
    {
        // Delivers the watchlist under MAINHUB_WATCHLIST_KEY. limit is passed to fillWatchlist as
        // its cursor argument, which becomes the count of the fetch.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // menu supplies the sort order through its id, and event is the optional filter
                // passed to the fetch.
                fillWatchlist(screenData, callbackRef, menu, event, limit);
            }
        });
    }

    /**
     * Gets data needed for menu screen
     */
    public void loadStoreMenu(final DmStoreClassification shop, DataCallback callback)
    {
        // Delivers the shop itself, its child classifications, the featured promotions child and
        // the VOD rentals, in one callback.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillStoreMenu(screenData, callbackRef, shop);
            }
        });
    }

    /**
     * Gets data needed for store of filter lists
     */
    public void loadStoreContentOf(final Object source, final DmMenuItem menu, final DmEvent event, final int limit, DataCallback callback)
    {
        // source may be a DmStoreClassification or a DmEvent. Any other type yields only the sort
        // menu and the completion flag.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillStoreContent(screenData, callbackRef, source, menu, event, limit);
            }
        });
    }

    /**
     * Gets the catchup day menu of a channel
     */
    public void loadChannelGuide(final DmChannel channel, DataCallback callback)
    {
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // No server call is made; fillCatchupMenu builds the day items from the clock
                // alone.
                fillCatchupMenu(screenData, callbackRef, channel);
            }
        });
    }

    /**
     * Returns true if a channel is entitled
     */
    public boolean isChannelEntitled(DmChannel channel, DmEvent event)
    {
        // The channel's id wins over the event's channel id. An id that is null or missing from
        // the cache counts as entitled, so until reloadChannelList's entitlement task has run,
        // FILTER_SUBSCRIBED filters nothing out.
        String channelTag = null;
        if (channel != null)
        {
            channelTag = channel.getId();
        }
        else if (event != null)
        {
            channelTag = event.getChannelId();
        }
        // Example with cache {a: false}: channel a gives false, channel b gives true, and a null
        // channel with a null event gives true.
        return channelTag != null && entitlementCache.containsKey(channelTag) ? entitlementCache.get(channelTag) : true;
    }

    /**
     * Gets data needed catchup menu grouping
     */
    public void loadCatchupContent(final DmMenuItem catchupMenu, DataCallback callback)
    {
        // catchupMenu must carry the date and channel entries that fillCatchupMenu puts in
        // extendedParams, because fillCatchupContent reads them back.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillCatchupContent(screenData, callbackRef, catchupMenu);
            }
        });
    }

    /**
     * Gets the recorded seasons of a show
     */
    public void loadLibraryMenu(final DmEvent event, DataCallback callback)
    {
        // Seasons come from a RECORDINGS_SEASONS fetch for the event, sorted by title.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillLibraryMenu(screenData, callbackRef, event);
            }
        });
    }

    /**
     * Gets the recorded episodes of a season
     */
    public void loadLibraryContent(final DmEvent event, DataCallback callback)
    {
        // The page size depends on the layout, as decided in fillLibraryContent.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillLibraryContent(screenData, callbackRef, event);
            }
        });
    }

    /**
     * Gets the guide channel list
     * <p/>
     * NOTE : if the main channel list is already retrieved, the cached list is used. If not, the server is queried in the background.
     */
    public void loadGuideChannels(final boolean includeLive, final DmChannel channel, final int limit, DataCallback callback)
    {
        // In the cached branch the whole cached list is returned, and includeLive, channel and
        // limit play no part. In the fetched branch only includeLive reaches the query.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        final DmChannel currentChannel = PlaybackController.getInstance().getChannel();

        // Is the channel list ready?
        if (!channelListReady)
        {
            TaskRunner.runOnWorker(new Task()
            {
                @Override
                public void execute()
                {
                    fillGuideChannels(screenData, callbackRef, includeLive, channel, limit, currentChannel);
                }
            });
        }
        else
        {
            // Channel list is ready, answer from the cache on main
            if (!screenData.values.containsKey(GUIDE_CHANNELS_KEY))
            {
                // screenData is new, so the containsKey check above is always true here and the
                // copy is taken on the calling thread before the post.
                DmChannelList channels = channelList.shallowCopy();
                screenData.values.put(GUIDE_CHANNELS_KEY, channels);
            }
            // Answered in a posted task even though the data is ready, so onData is not called
            // from inside loadGuideChannels itself.
            TaskRunner.post(new Task()
            {
                @Override
                public void execute()
                {
                    try
                    {
                        screenData.values.put(FETCHING_COMPLETE_KEY, true);
                        DataCallback cb = callbackRef.get();
                        if (cb != null)
                        {
                            cb.onData(screenData);
                        }
                    }
                    catch (Exception e)
                    {
                        DataCallback cb = callbackRef.get();
                        if (cb != null)
                        {
                            cb.onError(e);
                        }
                        else
                        {
                            ErrorLogger.logException(e);
                        }
                    }
                }
            }, 1L);
        }
    }

    /**
     * Gets the now, next and prime time events of a few channels
     */
    public void loadGuidePreview(final DmChannel channel, final int limit, DataCallback callback)
    {
        // fillGuidePreview builds exactly limit rows centred on channel, each with three event
        // slots.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();

        // Launch the request on worker
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillGuidePreview(screenData, callbackRef, channel, limit);
            }
        });
    }

    /**
     * Gets the catchup events of a few channels
     */
    public void loadGuideCatchup(final DmChannel channel, final int limit, DataCallback callback)
    {
        // Unlike fillCatchupMenu, the window is measured back from the current time, not from
        // midnight.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();

        // Launch the request on worker
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillGuideCatchup(screenData, callbackRef, channel, limit);
            }
        });
    }

    /**
     * Gets the guide grid events of a few channels
     */
    public void loadChannelEvents(final DmChannel channel, final int limit, final long startTime, final long duration, DataCallback callback)
    {
        // Delivers under GUIDE_GRID_EVENTS_KEY. startTime and duration are passed to the fetch
        // unchanged.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();

        // Launch the request on worker
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillGuideGrid(screenData, callbackRef, channel, limit, startTime, duration);
            }
        });
    }

    /**
     * Gets multiple timeline events
     */
    public void loadTimelineEvents(final boolean getNext, final boolean getCatchup, final DmChannel channel, DataCallback callback)
    {
        // Each of getNext and getCatchup independently enables one fetch; with both false only the
        // completion flag is delivered.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();

        // Launch the request on worker
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillTimelineEvents(screenData, callbackRef, getNext, getCatchup, channel);
            }
        });
    }

    /**
     * Gets data needed for the timeline player
     */
    public void loadTimeline(final DmChannel channel, final DmEvent event, DataCallback callback)
    {
        // Part of the data is filled on the calling thread from the cache, so fillTimelinePlayer
        // skips its channel fetch when TIMELINE_CHANNELS_KEY is already present.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();

        // Fill with data on the calling thread now
        if (channelListReady && !screenData.values.containsKey(TIMELINE_CHANNELS_KEY))
        {
            DmChannelList zappList;
            // Same filter precedence as loadZapList, applied synchronously before the worker
            // starts.
            if (ClientFlags.FILTER_SUBSCRIBED)
            {
                zappList = new DmChannelList();
                for (DmChannel tmp : channelList.items)
                {
                    if (isChannelEntitled(tmp, null))
                    {
                        zappList.items.add(tmp);
                    }
                }
            }
            else if (ClientFlags.SHOW_ALL_CHANNELS)
            {
                zappList = channelList.shallowCopy();
            }
            else
            {
                zappList = filterPlayable(channelList);
            }
            screenData.values.put(TIMELINE_CHANNELS_KEY, zappList);
        }

        // Add the channel if there is one
        if (channel != null)
        {
            // A channel the caller gives takes precedence. Otherwise the cache is searched by the
            // event's channelId, and if that misses too, fillTimelinePlayer searches its own
            // channel list.
            screenData.values.put(TIMELINE_PLAYER_CHANNEL_KEY, channel);
        }
        else
        {
            // See if we can find the channel in the channel list
            DmChannel tmp = getChannelOfEvent(event);
            if (tmp != null)
            {
                screenData.values.put(TIMELINE_PLAYER_CHANNEL_KEY, tmp);
            }
        }

        // Launch the request on worker
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillTimelinePlayer(screenData, callbackRef, channel, event);
            }
        });
    }

    /**
     * Gets data needed for the action menu
     */
    public void loadActionMenu(final DmChannel channel, final DmEvent event, DataCallback callback)
    {
        // Retrieve the channel either from the provided param or from the event
        final DmChannel resolvedChannel = (channel == null ? getChannelOfEvent(event) : channel);

        // Two deliveries follow. The first, on a worker, carries only the channel and event
        // already known and no FETCHING_COMPLETE_KEY. The second comes from fillActionMenu with
        // fetched details. The order in which the two worker tasks run is left to TaskRunner.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        // resolvedChannel comes from the argument or the cache; when both fail the channel key is
        // left out and fillActionMenu looks the channel up later.
        if (resolvedChannel != null)
        {
            screenData.values.put(ACTION_MENU_CHANNEL_KEY, resolvedChannel);
        }
        if (event != null)
        {
            screenData.values.put(ACTION_MENU_EVENT_KEY, event);
        }

        // Deliver what is already known first
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // The callback receives screenData directly; fillActionMenu writes only
                // secondData, so this map is not changed afterwards.
                DataCallback cb = callbackRef.get();
                if (cb != null)
                {
                    cb.onData(screenData);
                }
            }
        });

        // Launch the request on worker
        final ScreenData secondData = new ScreenData();
        if (resolvedChannel != null)
        {
            // secondData starts without ACTION_MENU_EVENT_KEY, which makes fillActionMenu fetch
            // the event details instead of reusing the argument.
            secondData.values.put(ACTION_MENU_CHANNEL_KEY, resolvedChannel);
        }
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // The raw channel argument is passed, not resolvedChannel, so the fetches inside
                // use null when the caller gave none.
                fillActionMenu(secondData, callbackRef, channel, event);
            }
        });
    }

    /**
     * Gets the linear events of a channel between two times
     */
    public void loadChannelEventsRange(final DmChannel channel, final long startTime, final long endTime, DataCallback callback)
    {
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();

        // Launch the request on worker
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                try
                {
                    // The second argument is the span endTime - startTime; for example, 18:00 to
                    // 20:00 passes 7,200,000 ms. The channel goes in as the focus of the query.
                    DmChannelList events = AppServer.getInstance().fetch(startTime, endTime - startTime, true, true, channel, 1, 0);
                    screenData.values.put(LINEAR_EVENTS_ON_CHANNELS_KEY, events);
                    screenData.values.put(FETCHING_COMPLETE_KEY, true);
                    DataCallback cb = callbackRef.get();
                    if (cb != null)
                    {
                        cb.onData(screenData);
                    }
                }
                catch (Exception e)
                {
                    DataCallback cb = callbackRef.get();
                    if (cb != null)
                    {
                        cb.onError(e);
                    }
                    else
                    {
                        ErrorLogger.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Loads the App settings screen data
     */
    public void loadSettings(final DmMenuItem menuItem, DataCallback callback)
    {
        // menuItem is passed to fillSettings, which does not read it.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // fillSettings never reports onError; each of its steps logs its own failure.
                fillSettings(screenData, callbackRef, menuItem);
            }
        });
    }

    /**
     * Gets data needed for search suggestions
     */
    public void loadSearchSuggestions(final SearchContext context, final String queryString, final int maxItems, DataCallback callback)
    {
        // maxItems bounds the suggestion list the server returns.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillSearchSuggestions(screenData, callbackRef, context, queryString, maxItems);
            }
        });
    }

    /**
     * Get search results for a given string
     */
    public void loadSearchResults(final SearchContext context, final String queryString, final int maxItems, DataCallback callback)
    {
        // Three searches run one after the other, so a failure in an earlier one stops the later
        // ones.
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                fillSearchResults(screenData, callbackRef, context, queryString, maxItems);
            }
        });
    }

    /**
     * Get matching content for the given sources filter
     */
    public void loadSearchContent(final SearchContext context, final String queryString, final DmMenuItem menuItem, final DmEvent filter, final int limit, DataCallback callback)
    {
        final WeakReference<DataCallback> callbackRef = new WeakReference<DataCallback>(callback);
        final ScreenData screenData = new ScreenData();
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                // menuItem supplies the sort through its id; filter is passed to the fetch as the
                // optional DmEvent filter.
                fillSearchContent(screenData, callbackRef, context, queryString, menuItem, filter, limit);
            }
        });
    }

    // ///////////////// Data Retrieval Methods

    /**
     * Fill app with data needed for start up
     */
    private void fillDefault(ScreenData data, WeakReference<DataCallback> callbackRef)
    {
        // A failure while reading the last played entry is logged and ignored, leaving channel
        // null for the second fetch. A failure of that second fetch reaches onError.
        try
        {
            // Last played channel
            if (!data.values.containsKey(LAST_PLAYED_CHANNEL_KEY))
            {
                DmChannel channel = null;
                try
                {
                    // A null entry throws inside this inner try and is logged, the same as a
                    // server error.
                    LastPlayedInfo.Entry entry = AppServer.getInstance().fetchLastPlayed();
                    // An empty channelId leaves channel null.
                    if (!TextUtils.isEmpty(entry.channelId))
                    {
                        // The pooled channel only carries the id for the query; it is recycled
                        // once the fetch below returns.
                        channel = DmChannel.obtainInstance();
                        channel.id = entry.channelId;
                    }
                }
                catch (Exception e1)
                {
                    ErrorLogger.logException(e1);
                }

                // Fetch the current events of the last played channel (or of the first channel if unknown)
                long now = Clock.getInstance().now();
                // The span is 2 * 60 * 60 * 1000 = 7,200,000 ms from now.
                DmChannelList lastPlayedChannelList = AppServer.getInstance().fetch(now, 2 * 60 * 60 * 1000L, true, true, channel, 1, 0);
                if (!lastPlayedChannelList.items.isEmpty())
                {
                    // Only the first channel of the result is kept. An empty result leaves the key
                    // unset, and the receiver sees that only as the key being absent.
                    data.values.put(LAST_PLAYED_CHANNEL_KEY, lastPlayedChannelList.items.get(0));
                }
                if (channel != null)
                {
                    DmChannel.recycleInstance(channel);
                }
            }

            // Set even when no last played channel was found, so the receiver can tell completion
            // apart from missing data.
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for catchup grouping
     */
    private void fillCatchupMenu(ScreenData data, WeakReference<DataCallback> callbackRef, DmChannel channel)
    {
        try
        {
            // Catchup items, one per day
            if (!data.values.containsKey(CATCHUP_MENU_ITEMS_KEY))
            {
                // The list is built locally, so no server call can fail here; only the formatter
                // can throw.
                DmMenuItemList menuItems = new DmMenuItemList();

                long now = Clock.getInstance().now();
                // Builds CATCHUP_DAYS items, index 0 for the current day, each one going one day
                // further back and starting at its midnight. The item id is the start time in
                // decimal millis. The date and the
                // channel are stored in the item's extendedParams under the CATCHUP_MENU_ITEMS
                // keys, and fillCatchupContent and fillFullContent read them back from there.
                for (int index = 0; index < ClientFlags.CATCHUP_DAYS; ++index)
                {
                    // Example with CATCHUP_DAYS 3: the items start at the midnights of today,
                    // yesterday and the day before, newest first.
                    long start = TimeUtils.addDays(TimeUtils.getStartOfDay(now), -index);
                    String title = EventTextFormatter.formatWeekdayDay(start);
                    DmMenuItem menuItem = new DmMenuItem();
                    // The id is the decimal form of the midnight millis.
                    menuItem.id = "" + start;
                    menuItem.title = title;
                    menuItem.extendedParams.put(CATCHUP_MENU_ITEMS_DATE_KEY, start);
                    // channel is stored as given, null included; fillCatchupContent later passes
                    // it to the fetch unchanged.
                    menuItem.extendedParams.put(CATCHUP_MENU_ITEMS_CHANNEL_KEY, channel);
                    menuItems.items.add(menuItem);
                }

                data.values.put(CATCHUP_MENU_ITEMS_KEY, menuItems);
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for catchup content
     */
    private void fillCatchupContent(ScreenData data, WeakReference<DataCallback> callbackRef, DmMenuItem catchupMenu)
    {
        try
        {
            // Catchup events from selection
            DmEventList events = null;
            if (!data.values.containsKey(CATCHUP_CONTENT_ITEMS_KEY))
            {
                // The channel and date are read back from the item that fillCatchupMenu built;
                // this method has no other source for them.
                DmChannel channel = (DmChannel) catchupMenu.extendedParams.get(CATCHUP_MENU_ITEMS_CHANNEL_KEY);
                Long value = (Long) catchupMenu.extendedParams.get(CATCHUP_MENU_ITEMS_DATE_KEY);
                // A missing date gives start 0, and the span below is then capped at a full day
                // from the epoch.
                long startTime = (value != null ? value.longValue() : 0);
                // A past day gets a full 24 hours, and today only runs up to now. For example, a
                // midnight start with now at 09:30 gives 9.5 h = 34,200,000 ms.
                long duration = Math.min(24 * 60 * 60 * 1000L, Clock.getInstance().now() - startTime);
                DmChannelList resultList = AppServer.getInstance().fetchSelection(startTime, duration, true, true, channel, 1, 0);
                // Only the first channel's events are read. An empty result throws
                // IndexOutOfBoundsException, which ends in onError.
                events = resultList.items.get(0).events;
                data.values.put(CATCHUP_CONTENT_ITEMS_KEY, events);
            }
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for store content
     */
    private void fillStoreContent(ScreenData data, WeakReference<DataCallback> callbackRef, Object source, DmMenuItem menuItem, DmEvent filter, int limit)
    {
        // The classification is stored before the events are fetched; if the fetch throws, the
        // whole map is dropped and onError is called.
        try
        {
            // Cache the classification so that we know it afterwards
            if (!data.values.containsKey(STORE_CONTENT_CLASSIFICATION_KEY) && source instanceof DmStoreClassification)
            {
                // Stored as given, so the screen gets back the same object it passed as source.
                DmStoreClassification classification = (DmStoreClassification) source;
                data.values.put(STORE_CONTENT_CLASSIFICATION_KEY, classification);
            }

            // Then the events data
            SortOrder sortOrder = null;
            // Stays false for an event source, which keeps the editorial entry out of the sort
            // menu below.
            boolean isEditorial = false;
            if (!data.values.containsKey(STORE_CONTENT_CONTENT_ITEMS_KEY))
            {
                if (source instanceof DmStoreClassification)
                {
                    DmStoreClassification classification = (DmStoreClassification) source;
                    Boolean value = (classification != null ? (Boolean) classification.extendedParams.get("STORE_CLASSIFICATION_EXTENDED_PARAMS_EDITORIAL") : null);
                    isEditorial = (value != null ? value.booleanValue() : false);
                    // With no menu item, an editorial classification sorts by EDITORIAL and others
                    // by DATE_DESCENDING. A menu item's id must name a SortOrder constant, or
                    // valueOf throws IllegalArgumentException and the load ends in onError.
                    sortOrder = (menuItem == null ? (isEditorial ? SortOrder.EDITORIAL : SortOrder.DATE_DESCENDING) : SortOrder.valueOf(menuItem.id));
                    if (classification != null)
                    {
                        DmEventList events = AppServer.getInstance().fetchSelection(classification, sortOrder, true, filter, limit);
                        data.values.put(STORE_CONTENT_CONTENT_ITEMS_KEY, events);
                    }
                    else
                    {
                        DmEventList events = AppServer.getInstance().fetch(classification, sortOrder, true, filter, limit);
                        data.values.put(STORE_CONTENT_CONTENT_ITEMS_KEY, events);
                    }
                }
                else if (source instanceof DmEvent)
                {
                    DmEvent event = (DmEvent) source;
                    // An event source sends a null sort order when no menu item is chosen, leaving
                    // the order to the server.
                    sortOrder = (menuItem == null ? null : SortOrder.valueOf(menuItem.id));
                    DmEventList events = AppServer.getInstance().fetch(event, sortOrder, true, filter, limit);
                    data.values.put(STORE_CONTENT_CONTENT_ITEMS_KEY, events);
                }
            }

            // Filters menu one time only
            if (menuItem == null && !data.values.containsKey(STORE_CONTENT_MENU_ITEMS_KEY))
            {
                // Built only when no sort item was passed in, so a reload with a chosen sort
                // returns items without a menu.
                DmMenuItemList menuItems = new DmMenuItemList();
                DmMenuItem sortMenuItem = DmMenuItem.obtainInstance();
                sortMenuItem.id = "SORTING";
                sortMenuItem.title = EventTextFormatter.getString(R.string.DIC_FULL_CONTENT_SORT);
                menuItems.items.add(sortMenuItem);

                // isEditorial is only set in the classification branch. With an editorial
                // classification and no menu, EDITORIAL is marked selected and DATE_DESCENDING and
                // TITLE are not.
                if (isEditorial)
                {
                    DmMenuItem item = DmMenuItem.obtainInstance();
                    item.id = SortOrder.EDITORIAL.name();
                    item.title = EventTextFormatter.getString(R.string.DIC_MENU_SORT_BY_EDITORIAL);
                    // selected compares with the sort actually used for the fetch, so exactly one
                    // child is marked whenever the fetch used one of the listed orders.
                    item.selected = sortOrder == SortOrder.EDITORIAL;
                    sortMenuItem.items.add(item);
                }

                DmMenuItem item = DmMenuItem.obtainInstance();
                item.id = SortOrder.DATE_DESCENDING.name();
                item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_DATE);
                item.selected = sortOrder == SortOrder.DATE_DESCENDING;
                sortMenuItem.items.add(item);

                item = DmMenuItem.obtainInstance();
                item.id = SortOrder.TITLE.name();
                item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_TITLE);
                item.selected = sortOrder == SortOrder.TITLE;
                sortMenuItem.items.add(item);

                // The total counts the top-level entries only: the one SORTING parent, not its two
                // or three children.
                menuItems.total = menuItems.items.size();
                data.values.put(STORE_CONTENT_MENU_ITEMS_KEY, menuItems);
            }

            // Inform complete and return data
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with the recorded seasons of a show
     */
    private void fillLibraryMenu(ScreenData data, WeakReference<DataCallback> callbackRef, DmEvent event)
    {
        try
        {
            if (!data.values.containsKey(LIBRARY_MENU_ITEMS_KEY))
            {
                DmEventList events;

                // Seasons of the given show are sorted by title, with at most 50 requested.
                Category category = Category.RECORDINGS_SEASONS;
                SortOrder sortOrder = SortOrder.TITLE;
                events = AppServer.getInstance().fetch(event, category, sortOrder, true, null, 50);
                data.values.put(LIBRARY_MENU_ITEMS_KEY, events);
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with the recorded episodes of a season
     */
    private void fillLibraryContent(ScreenData data, WeakReference<DataCallback> callbackRef, DmEvent event)
    {
        try
        {
            if (!data.values.containsKey(LIBRARY_CONTENT_ITEMS_KEY))
            {
                DmEventList events;

                Category category = Category.RECORDINGS_SEASON_EPISODES;
                // 100 items on horizontal layouts and 11 otherwise; no sort is passed to the
                // fetch.
                int limit = (ClientUiCommon.isHorizontal() ? LARGE_PAGE_SIZE : DEFAULT_PAGE_SIZE);
                events = AppServer.getInstance().fetch(event, category, null, true, null, limit);
                data.values.put(LIBRARY_CONTENT_ITEMS_KEY, events);
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with the guide channel list
     */
    private void fillGuideChannels(ScreenData data, WeakReference<DataCallback> callbackRef, boolean includeLive, DmChannel channel, int limit, DmChannel currentChannel)
    {
        try
        {
            if (!data.values.containsKey(GUIDE_CHANNELS_KEY))
            {
                // Only includeLive is taken from the arguments; channel, limit and currentChannel
                // reach this method but are not used.
                DmChannelList channels = AppServer.getInstance().fetch(true, includeLive, null, 0, 0);
                data.values.put(GUIDE_CHANNELS_KEY, channels);
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for the guide preview
     */
    private void fillGuidePreview(ScreenData data, WeakReference<DataCallback> callbackRef, DmChannel channel, int limit)
    {
        try
        {
            if (!data.values.containsKey(GUIDE_PREVIEW_EVENTS_KEY))
            {
                // Set the values
                long now = Clock.getInstance().now();
                // The now fetch returns limit channels around channel, with the argument values
                // passed as they stand.
                DmChannelList nowPreview = AppServer.getInstance().fetch(now, 3, true, true, channel, limit, 0);
                long primeTime = getPrimeTimeStart();
                // Once prime time has passed, the now result is reused for both lists, so
                // primeChannel below is the same object as nowChannel.
                DmChannelList primePreview = (now < primeTime ? AppServer.getInstance().fetch(primeTime, 2, true, true, channel, limit, 0) : nowPreview);
                // guidePreview gets exactly limit rows, each a fresh channel copy carrying its own
                // event list.
                DmChannelList guidePreview = new DmChannelList();

                // Cache some vars
                int nowChannelCount = nowPreview.items.size();
                int primeChannelCount = primePreview.items.size();
                // Each list starts at the requested channel so the rows begin with it; a channel
                // missing from the result starts at index 0.
                int nowIndex = nowPreview.items.indexOf(channel);
                nowIndex = (nowIndex < 0 ? 0 : nowIndex);
                int primeIndex = primePreview.items.indexOf(channel);
                primeIndex = (primeIndex < 0 ? 0 : primeIndex);

                // For each channel, merge the now and prime time events
                for (int index = 0; index < limit; ++index)
                {
                    // Indices wrap modulo the channel count, so a limit larger than the result
                    // repeats channels: with 3 channels, limit 5 and start 1, the rows use
                    // channels 1, 2, 0, 1, 2. An empty result divides by zero, throws
                    // ArithmeticException and ends in onError.
                    DmChannel nowChannel = nowPreview.items.get((nowIndex + index) % nowChannelCount);
                    DmChannel primeChannel = primePreview.items.get((primeIndex + index) % primeChannelCount);
                    // Each row ends with exactly three event slots: two now/next slots and one
                    // prime-time slot, padded as needed.
                    DmChannel channelFilter = nowChannel.shallowCopy();
                    channelFilter.events.items.clear();

                    // Add the now
                    long nowEndTime = 0L;
                    // Slots 0 and 1 take the channel's first two events, and a missing one is
                    // padded with a fresh DmEvent. nowEndTime ends as the end of the last real
                    // event taken, or 0 if there was none.
                    for (int inner = 0; inner < 2; ++inner)
                    {
                        if (inner < nowChannel.events.items.size())
                        {
                            DmEvent event = nowChannel.events.items.get(inner);
                            nowEndTime = event.startTime + event.duration;
                            channelFilter.events.items.add(event);
                        }
                        else
                        {
                            DmEvent dummyEvent = DmEvent.obtainInstance();
                            channelFilter.events.items.add(dummyEvent);
                        }
                    }

                    // Add the next relevant event (from now if it already reaches prime time, else from prime time)
                    if (nowEndTime >= primeTime)
                    {
                        // When the now/next events already reach prime time, the third slot takes
                        // the next event after them from the same channel, so the slots do not
                        // overlap.
                        primeChannel = nowChannel;
                    }
                    for (DmEvent event : primeChannel.events.items)
                    {
                        // The rule is chosen by identity, not equals. On the same channel the
                        // first event starting at or after nowEndTime wins; otherwise the first
                        // prime-time event still running after primeTime. Example: next ends at
                        // 20:30 with prime at 20:00, so the first event starting at 20:30 or later
                        // is taken.
                        if (primeChannel == nowChannel ? event.startTime >= nowEndTime : event.startTime + event.duration > primeTime)
                        {
                            channelFilter.events.items.add(event);
                            break;
                        }
                    }
                    // Fills the prime slot when no event qualified, so every row has three entries
                    // for the screen to index.
                    while (channelFilter.events.items.size() < 3)
                    {
                        DmEvent dummyEvent = DmEvent.obtainInstance();
                        channelFilter.events.items.add(dummyEvent);
                    }

                    guidePreview.items.add(channelFilter);
                }

                data.values.put(GUIDE_PREVIEW_EVENTS_KEY, guidePreview);
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for the guide grid
     */
    private void fillGuideGrid(ScreenData data, WeakReference<DataCallback> callbackRef, DmChannel channel, int limit, long start, long duration)
    {
        try
        {
            if (!data.values.containsKey(GUIDE_GRID_EVENTS_KEY))
            {
                // The grid uses the caller's start and duration as given, with limit channels
                // around channel.
                DmChannelList gridEvents = AppServer.getInstance().fetch(start, duration, true, true, channel, limit, 0);
                data.values.put(GUIDE_GRID_EVENTS_KEY, gridEvents);
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for the guide catchup
     */
    private void fillGuideCatchup(ScreenData data, WeakReference<DataCallback> callbackRef, DmChannel channel, int limit)
    {
        try
        {
            if (!data.values.containsKey(GUIDE_CATCHUP_EVENTS_KEY))
            {
                // Horizontal layouts fetch a page of events, others the whole catchup window
                long now = Clock.getInstance().now();
                // Starts CATCHUP_DAYS days before now at the current time of day, not at midnight
                // as in fillCatchupMenu.
                long startTime = TimeUtils.addDays(now, -ClientFlags.CATCHUP_DAYS);
                // The horizontal branch passes DEFAULT_PAGE_SIZE as the second argument, where the
                // other branch passes the span now - startTime.
                if (ClientUiCommon.isHorizontal())
                {
                    DmChannelList catchupEvents = AppServer.getInstance().fetchSelection(startTime, DEFAULT_PAGE_SIZE, true,
                            true, channel, limit, 0);
                    data.values.put(GUIDE_CATCHUP_EVENTS_KEY, catchupEvents);
                }
                else
                {
                    DmChannelList catchupEvents = AppServer.getInstance().fetchSelection(startTime, now - startTime, true, true,
                            channel, limit, 0);
                    data.values.put(GUIDE_CATCHUP_EVENTS_KEY, catchupEvents);
                }
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for timeline deep info
     */
    private void fillTimelineEvents(ScreenData data, WeakReference<DataCallback> callbackRef, boolean getNext, boolean getCatchup, DmChannel channel)
    {
        try
        {
            // Each part is fetched only when its flag is set, so with both flags false the result
            // holds only the completion flag.
            if (getNext && !data.values.containsKey(TIMELINE_EVENTS_NEXT_KEY))
            {
                long now = Clock.getInstance().now();
                // The next events use fetch and the catchup events use fetchSelection, both
                // starting at now for the one given channel.
                DmChannelList nextEvents = AppServer.getInstance().fetch(now, DEFAULT_PAGE_SIZE, true, true, channel, 1,
                        0);
                data.values.put(TIMELINE_EVENTS_NEXT_KEY, nextEvents);
            }
            if (getCatchup && !data.values.containsKey(TIMELINE_EVENTS_CATCHUP_KEY))
            {
                long now = Clock.getInstance().now();
                DmChannelList catchupEvents = AppServer.getInstance().fetchSelection(now, DEFAULT_PAGE_SIZE, true, true,
                        channel, 1, 0);
                data.values.put(TIMELINE_EVENTS_CATCHUP_KEY, catchupEvents);
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for the timeline player
     */
    private void fillTimelinePlayer(ScreenData data, WeakReference<DataCallback> callbackRef, DmChannel channel, DmEvent event)
    {
        try
        {
            // Skipped when loadTimeline already put the cached list. Here only FILTER_SUBSCRIBED
            // filters the fetched list; the playable filter is not applied.
            if (!data.values.containsKey(TIMELINE_CHANNELS_KEY))
            {
                DmChannelList zappList = AppServer.getInstance().fetch(true, true, null, 0, 0);
                if (ClientFlags.FILTER_SUBSCRIBED)
                {
                    DmChannelList list = new DmChannelList();
                    for (DmChannel tmp : zappList.items)
                    {
                        if (isChannelEntitled(tmp, null))
                        {
                            list.items.add(tmp);
                        }
                    }
                    data.values.put(TIMELINE_CHANNELS_KEY, list);
                }
                else
                {
                    data.values.put(TIMELINE_CHANNELS_KEY, zappList);
                }
            }

            // Find the channel if it is not present and if we have an event to query against
            if (!data.values.containsKey(TIMELINE_PLAYER_CHANNEL_KEY) && event != null && !TextUtils.isEmpty(event.channelId))
            {
                // A pooled channel with only the id set probes the list through indexOf, so
                // matching depends on DmChannel.equals. When found, the list's own object is
                // stored instead of the probe.
                DmChannel tvChannel = DmChannel.obtainInstance();
                tvChannel.id = event.channelId;
                DmChannelList zappList = (DmChannelList) data.values.get(TIMELINE_CHANNELS_KEY);
                int index = zappList.items.indexOf(tvChannel);
                if (index >= 0)
                {
                    tvChannel = zappList.items.get(index);
                    data.values.put(TIMELINE_PLAYER_CHANNEL_KEY, tvChannel);
                }
            }

            // Skipped only when the event is null, since no load method pre-fills the event key.
            if (!data.values.containsKey(TIMELINE_PLAYER_EVENT_KEY) && event != null)
            {
                // Fetched with the original channel argument, which may be null even when a
                // channel was resolved above.
                DmEvent detail = AppServer.getInstance().fetch(channel, event);
                data.values.put(TIMELINE_PLAYER_EVENT_KEY, detail);
            }

            // Fetch the live restart event if there is one
            if (!data.values.containsKey(TIMELINE_PLAYER_LIVE_RESTART_EVENT_KEY) && isLinear(event))
            {
                // The linear test above used the event passed in, while the restart id is read
                // from the fetched detail. A null detail makes hasLiveRestart false.
                DmEvent evt = (DmEvent) data.values.get(TIMELINE_PLAYER_EVENT_KEY);
                if (hasLiveRestart(evt))
                {
                    try
                    {
                        // getLiveRestart covers server failures itself. An IOException reaching
                        // here means there was no event or no restart id; it is logged, and the
                        // key stays unset without failing the load.
                        evt = getLiveRestart(channel, evt);
                        data.values.put(TIMELINE_PLAYER_LIVE_RESTART_EVENT_KEY, evt);
                    }
                    catch (IOException e)
                    {
                        ErrorLogger.logException(e);
                    }
                }
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for action menu
     */
    private void fillActionMenu(ScreenData data, WeakReference<DataCallback> callbackRef, DmChannel channel, DmEvent event)
    {
        try
        {
            // For a trailer, show the event it belongs to
            if (isTrailer(event))
            {
                // For a trailer, the parent event is fetched by the parent id from extendedParams.
                // It takes the trailer's place under the event key, so the next block skips its
                // fetch.
                DmEvent evt = DmEvent.obtainInstance();
                evt.setId((String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_TRAILER_PARENT_ID"));
                evt = AppServer.getInstance().fetch(channel, evt);
                data.values.put(ACTION_MENU_EVENT_KEY, evt);
            }

            // secondData starts without an event key, so for other events the details are fetched
            // here.
            if (!data.values.containsKey(ACTION_MENU_EVENT_KEY) && event != null)
            {
                DmEvent evt = AppServer.getInstance().fetch(channel, event);
                data.values.put(ACTION_MENU_EVENT_KEY, evt);
            }

            // Fetch the channel if necessary
            if (!data.values.containsKey(ACTION_MENU_CHANNEL_KEY))
            {
                // Runs only when loadActionMenu found no channel. A PVR event takes its channel id
                // from the fetched detail, other sources from the event passed in.
                DmEvent detailEvent = (isPvr(event) ? (DmEvent) data.values.get(ACTION_MENU_EVENT_KEY) : event);
                if (detailEvent != null && !TextUtils.isEmpty(detailEvent.channelId))
                {
                    DmChannel tvChannel = DmChannel.obtainInstance();
                    tvChannel.id = detailEvent.channelId;
                    // A one-channel query with a pooled id-only channel as focus. Only the first
                    // result is used, and an empty result leaves the channel key unset.
                    DmChannelList zappList = AppServer.getInstance().fetch(true, true, tvChannel, 1, 0);
                    if (!zappList.items.isEmpty())
                    {
                        data.values.put(ACTION_MENU_CHANNEL_KEY, zappList.items.get(0));
                    }
                }
            }

            // Fetch the trailer if we have a trailer
            if (!data.values.containsKey(ACTION_MENU_TRAILER_KEY))
            {
                try
                {
                    DmEvent evt = (DmEvent) data.values.get(ACTION_MENU_EVENT_KEY);
                    // Tested on the fetched detail, or on the parent for a trailer. An IOException
                    // from the trailer fetch is logged and only the trailer key is missing; other
                    // exceptions fail the whole load.
                    if (hasTrailer(evt))
                    {
                        evt = AppServer.getInstance().fetch(evt);
                        data.values.put(ACTION_MENU_TRAILER_KEY, evt);
                    }
                }
                catch (IOException e)
                {
                    ErrorLogger.logException(e);
                }
            }

            // Fetch the live restart event if there is one
            if (!data.values.containsKey(ACTION_MENU_LIVE_RESTART_KEY))
            {
                DmEvent evt = (DmEvent) data.values.get(ACTION_MENU_EVENT_KEY);
                // Needs the fetched event to be linear and to carry a restart id. Unlike
                // fillTimelinePlayer, both tests read the detail.
                if (isLinear(evt) && hasLiveRestart(evt))
                {
                    try
                    {
                        evt = getLiveRestart(channel, evt);
                        data.values.put(ACTION_MENU_LIVE_RESTART_KEY, evt);
                    }
                    catch (IOException e)
                    {
                        ErrorLogger.logException(e);
                    }
                }
            }

            // Fetch the related events if this was not from catchup or live restart mode
            if (!data.values.containsKey(ACTION_MENU_RELATED_EVENTS_KEY) && !isCatchup(event) && !isLiveRestart(event))
            {
                try
                {
                    DmEvent evt = (DmEvent) data.values.get(ACTION_MENU_EVENT_KEY);
                    // The detail's source picks LINEAR or STORE related items, 10 at most, but the
                    // query is made with the event passed in. PVR and other sources get no related
                    // list.
                    if (isLinear(evt))
                    {
                        Source[] classificationSources = new Source[] { Source.LINEAR };
                        // false and 10 are passed as they stand; the list goes under
                        // ACTION_MENU_RELATED_EVENTS_KEY.
                        DmEventList related = AppServer.getInstance().fetch(event, classificationSources, false, 10);
                        data.values.put(ACTION_MENU_RELATED_EVENTS_KEY, related);
                    }
                    else if (isVod(evt))
                    {
                        Source[] classificationSources = new Source[] { Source.STORE };
                        DmEventList related = AppServer.getInstance().fetch(event, classificationSources, false, 10);
                        data.values.put(ACTION_MENU_RELATED_EVENTS_KEY, related);
                    }
                }
                catch (IOException e)
                {
                    ErrorLogger.logException(e);
                }
            }

            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Gets the live restart event
     */
    private DmEvent getLiveRestart(DmChannel channel, DmEvent event) throws IOException
    {
        // Tries the server first. On IOException it builds the restart event locally from a deep
        // copy of event. Only this fallback path throws: when there is no event or no restart id.
        DmEvent restartEvent = null;
        try
        {
            restartEvent = AppServer.getInstance().fetchLiveRestart(channel, event);
        }
        catch (IOException e)
        {
            ErrorLogger.logException(e);
            // The server error is logged before the fallback, so it still shows in the log when
            // the fallback succeeds.
            ErrorLogger.warning(LOG_TAG, "Restart event could not be retrieved. Trying to recover by cloning the father");

            // Fall back to a copy of the original event carrying the live restart id
            String restartableId = null;
            // Any other exception from the server call is not caught here and reaches the caller's
            // general catch.
            if (event == null)
            {
                throw new IOException(new IllegalArgumentException("cannot execute getLiveRestart without event"));
            }
            else
            {
                restartableId = (String) event.extendedParams.get("EVENT_EXTENDED_PARAMS_LIVE_RESTART_ID");
                if (TextUtils.isEmpty(restartableId))
                {
                    throw new IOException(new IllegalArgumentException("cannot execute getLiveRestart without live restart id"));
                }
            }

            // Example: an event with id E and restart id R becomes a copy with id R, source
            // LIVE_RESTART, restart id removed, restartable false and content id R. isLiveRestart
            // then returns true for it, and hasLiveRestart false.
            restartEvent = event.deepCopy();
            restartEvent.setId(restartableId);
            restartEvent.source = "EVENT_SOURCE_TYPE_LIVE_RESTART";
            // Putting null makes hasLiveRestart see null and report false for the copy.
            restartEvent.extendedParams.put("EVENT_EXTENDED_PARAMS_LIVE_RESTART_ID", null);
            restartEvent.extendedParams.put("EVENT_EXTENDED_PARAMS_IS_RESTARTABLE", false);
            restartEvent.extendedParams.put("EVENT_EXTENDED_PARAMS_CONTENT_ID", restartableId);
        }
        return restartEvent;
    }

    /**
     * Fill app with data needed for App Settings
     */
    private void fillSettings(ScreenData data, WeakReference<DataCallback> callbackRef, DmMenuItem menuItem)
    {
        // 0) Apply the playback defaults
        try
        {
            // Each of the three steps has its own try, so a failure in one is logged and the
            // others still run. Unlike the other fill methods this one never calls onError.
            PlaybackSettings.getInstance().applyDefaults();
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }

        // 1) Disk quota
        try
        {
            if (!data.values.containsKey(SETTINGS_DISK_QUOTA_INFO_KEY))
            {
                // Query
                QuotaInfo.Data quota = AppServer.getInstance().fetchQuota();

                // The fetched quota's value goes into a new DiskQuota. A null quota throws inside
                // this step's try and leaves the key unset.
                DiskQuota qI = new DiskQuota();
                qI.setData(quota.getValue());
                data.values.put(SETTINGS_DISK_QUOTA_INFO_KEY, qI);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }

        // 2) Documents
        try
        {
            // Documents are collected in a map keyed by document type name and stored even when
            // some of them failed to load.
            if (!data.values.containsKey(SETTINGS_DOCUMENTS_KEY))
            {
                Map<String, MessageContent> messages = new HashMap<String, MessageContent>();

                // Open source license
                try
                {
                    // The licence is loaded from a raw resource of the app package; an IOException
                    // leaves its entry out of the map.
                    Document doc = new Document();
                    doc.setSource("android.resource://com.vodafone.pearlandroid/raw/opensource_license");
                    MessageContent loaded = DocumentStore.getInstance().load(doc);
                    messages.put("DOCUMENT_TYPE_OPENSOURCE_LICENSE", loaded);
                }
                catch (IOException e)
                {
                    ErrorLogger.logException(e);
                }

                // When recommendations are disabled, only the licence can be present in the map.
                if (!ClientFlags.recommendationsDisabled)
                {
                    // Recommendations opt in documents
                    String[] opin_outs = { "DOCUMENT_TYPE_RECOMMENDATIONS_PERSONALIZATION_AGREEMENT", "DOCUMENT_TYPE_RECOMMENDATIONS_UPSELL_AGREEMENT" };
                    for (String opinout : opin_outs)
                    {
                        // Loaded by type name; an entry is added only when DocumentStore returns
                        // non-null content.
                        MessageContent loaded = DocumentStore.getInstance().load(opinout);
                        if (loaded != null)
                        {
                            messages.put(opinout, loaded);
                        }
                    }
                }
                data.values.put(SETTINGS_DOCUMENTS_KEY, messages);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }

        // 3) Push update
        data.values.put(FETCHING_COMPLETE_KEY, true);
        DataCallback cb = callbackRef.get();
        if (cb != null)
        {
            cb.onData(data);
        }
    }

    /**
     * Fill app with data needed for search suggestions
     */
    private void fillSearchSuggestions(ScreenData data, WeakReference<DataCallback> callbackRef, SearchContext context, String queryString, int maxItems)
    {
        // 1) Ask the AppServer for suggestions
        try
        {
            // Suggestions use the full source set for the context, with singleSource false, which
            // lists the context's own source first.
            if (!data.values.containsKey(SEARCH_SUGGESTIONS_KEY))
            {
                Source[] sources = getSourcesFor(context, false);
                // false and maxItems are passed as they stand; the result is a list of strings,
                // not events.
                List<String> list = AppServer.getInstance().fetch(queryString, sources, false, maxItems);
                data.values.put(SEARCH_SUGGESTIONS_KEY, list);
            }
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Three separate searches, one per source, each up to maxItems: linear sorted by ascending
     * date, library and store by descending date. context is not used.
     */
    private void fillSearchResults(ScreenData data, WeakReference<DataCallback> callbackRef, SearchContext context, String queryString, int maxItems)
    {
        try
        {
            // Ask the AppServer for TV results
            if (!data.values.containsKey(SEARCH_RESULTS_TV_KEY))
            {
                // Each key is guarded separately, but a failure in one search skips the later
                // ones, because the catch is outside all three.
                Source[] sources = new Source[] { Source.LINEAR };
                DmEventList list = AppServer.getInstance().fetch(queryString, sources, SortOrder.DATE_ASCENDING, false, null, maxItems);
                data.values.put(SEARCH_RESULTS_TV_KEY, list);
            }

            // Ask the AppServer for library results
            if (!data.values.containsKey(SEARCH_RESULTS_LIBRARY_KEY))
            {
                Source[] sources = new Source[] { Source.LIBRARY };
                DmEventList list = AppServer.getInstance().fetch(queryString, sources, SortOrder.DATE_DESCENDING, false, null, maxItems);
                data.values.put(SEARCH_RESULTS_LIBRARY_KEY, list);
            }

            // Ask the AppServer for store results
            if (!data.values.containsKey(SEARCH_RESULTS_STORE_KEY))
            {
                Source[] sources = new Source[] { Source.STORE };
                DmEventList list = AppServer.getInstance().fetch(queryString, sources, SortOrder.DATE_DESCENDING, false, null, maxItems);
                data.values.put(SEARCH_RESULTS_STORE_KEY, list);
            }

            // Register the map and notify
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * A single-source search for the context. The sort comes from sortMenu's id when given,
     * otherwise ascending date for TV and descending for the rest. A null context counts as TV for
     * the sources but gets descending date for the sort.
     */
    private void fillSearchContent(ScreenData data, WeakReference<DataCallback> callbackRef, SearchContext context, String queryString, DmMenuItem sortMenu, DmEvent filter, int maxItems)
    {
        try
        {
            // Ask the AppServer for matching content
            if (!data.values.containsKey(SEARCH_CONTENT_ITEMS_KEY))
            {
                Source[] sources = getSourcesFor(context, true);
                // sortMenu's id must name a SortOrder constant, or valueOf throws and the load
                // ends in onError.
                SortOrder sortOrder = (sortMenu != null ? SortOrder.valueOf(sortMenu.id) : context == SearchContext.TV ? SortOrder.DATE_ASCENDING : SortOrder.DATE_DESCENDING);
                DmEventList list = AppServer.getInstance().fetch(queryString, sources, sortOrder, false, filter, maxItems);
                data.values.put(SEARCH_CONTENT_ITEMS_KEY, list);
            }

            // Register the map and notify
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for a main section
     */
    private void fillMainSection(ScreenData screenData, WeakReference<DataCallback> callbackRef, MenuItem section, DmChannel currentChannel, DmChannelList channelSnapshot)
    {
        try
        {
            // section.type picks the filter list. LIBRARY, STORE and TV read
            // ClientUiCommon.menuSections; CUSTOM_SECTION reads mapFilters by menu id. Any other
            // type fetches nothing and still reports completion.
            switch (section.type)
            {
                case LIBRARY:
                case STORE:
                    fillMainHubFilters(screenData, ClientUiCommon.menuSections.get(section.type), currentChannel, channelSnapshot);
                    break;
                case CUSTOM_SECTION:
                    // What sectionKey are we dealing with here...
                    String sectionKey = (section instanceof ClassificationMenuItem ? ((ClassificationMenuItem) section).menuId : "");
                    fillMainHubFilters(screenData, ClientUiCommon.mapFilters.get(sectionKey), currentChannel, channelSnapshot);
                    break;
                case TV:
                    fillMainHubFilters(screenData, ClientUiCommon.menuSections.get(section.type), currentChannel, channelSnapshot);
                    break;
                default:
                    break;
            }

            // Reached only when no filter threw an unhandled exception; one failing filter loses
            // every row of the section.
            screenData.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(screenData);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill the Main Hub filters
     */
    private void fillMainHubFilters(ScreenData screenData, List<ContentFilterItem> filters, DmChannel currentChannel, DmChannelList channelSnapshot) throws IOException
    {
        // Fetch each filter, avoiding duplicate fetches
        if (filters != null && !filters.isEmpty())
        {
            // Each filter type writes its own key, and the containsKey guard makes a filter type
            // listed twice fetch once. TV_STORE_FOR_YOU and STORE_FOR_YOU share a key, so only the
            // first of them fetches.
            for (ContentFilterItem item : filters)
            {
                switch (item.type)
                {
                    case RECENTLY_VIEWED:
                        try
                        {
                            // Only this case catches its own exceptions. An exception from the
                            // other filters, except inside filterFavorites, leaves the method and
                            // fails the section.
                            if (!screenData.values.containsKey(MAINHUB_RECENTLY_VIEWED_KEY))
                            {
                                RecentlyViewedFilter recentlyViewed = (item instanceof RecentlyViewedFilter ? (RecentlyViewedFilter) item : null);
                                Source[] sources = new Source[] { Source.STORE };
                                // A filter of this type that is not a RecentlyViewedFilter queries
                                // with an empty string.
                                String queryString = (recentlyViewed != null ? recentlyViewed.query : "");
                                DmEventList events = AppServer.getInstance().fetch(sources, queryString, null, DEFAULT_PAGE_SIZE);
                                screenData.values.put(MAINHUB_RECENTLY_VIEWED_KEY, events);
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.logException(e);
                        }
                        break;
                    case TV_ON_AIR:
                        if (!screenData.values.containsKey(MAINHUB_TV_ON_AIR_KEY))
                        {
                            // Uses the snapshot from loadMainSection when the cache was ready, and
                            // otherwise a server fetch at now for all channels.
                            DmChannelList channels = channelSnapshot;
                            if (channels == null)
                            {
                                long now = Clock.getInstance().now();
                                channels = AppServer.getInstance().fetch(now, 1, true, true, null, 0, 0);
                            }

                            // Rotate the channel list so that it starts with the configured channel
                            if (ClientFlags.ON_AIR_START_CHANNEL != 0)
                            {
                                // Example: channels numbered [1, 5, 7, 9] with
                                // ON_AIR_START_CHANNEL 7 become [7, 9, 1, 5], firstIndex grows by
                                // 2 and total stays. A number that is not found, or is found at
                                // position 0, leaves the order as it is.
                                int index = 0;
                                for (int cur = 0, total = channels.items.size(); cur < total; ++cur)
                                {
                                    if (channels.items.get(cur).number == ClientFlags.ON_AIR_START_CHANNEL)
                                    {
                                        index = cur;
                                        break;
                                    }
                                }

                                if (index > 0)
                                {
                                    // The rotation goes into a new list, so the order of the
                                    // snapshot list itself stays as it was.
                                    DmChannelList orderedChannels = new DmChannelList();
                                    orderedChannels.items.addAll(channels.items.subList(index, channels.items.size()));
                                    orderedChannels.items.addAll(channels.items.subList(0, index));
                                    // total is copied, not recounted, because only the order
                                    // changes here.
                                    orderedChannels.firstIndex = index + channels.firstIndex;
                                    orderedChannels.total = channels.total;
                                    channels = orderedChannels;
                                }
                            }

                            // Set the channels
                            if (ClientFlags.FILTER_SUBSCRIBED)
                            {
                                DmChannelList list = new DmChannelList();
                                for (DmChannel tmp : channels.items)
                                {
                                    if (isChannelEntitled(tmp, null))
                                    {
                                        list.items.add(tmp);
                                    }
                                }
                                screenData.values.put(MAINHUB_TV_ON_AIR_KEY, list);
                            }
                            else if (ClientFlags.SHOW_ALL_CHANNELS)
                            {
                                screenData.values.put(MAINHUB_TV_ON_AIR_KEY, channels);
                            }
                            else
                            {
                                channels = filterPlayable(channels);
                                screenData.values.put(MAINHUB_TV_ON_AIR_KEY, channels);
                            }
                        }
                        break;
                    case TV_FEATURED:
                        if (!screenData.values.containsKey(MAINHUB_TV_FEATURED_KEY))
                        {
                            long now = Clock.getInstance().now();
                            // Builds up to four events: the current channel's on-air event first,
                            // then the first event of the following channels in list order,
                            // wrapping round.
                            DmEventList featuredEvents = new DmEventList();

                            // Let's start with the current channel
                            if (currentChannel != null)
                            {
                                // Query the current event again if it is not known from the cache
                                DmEvent curEvent = getCurrentEvent(currentChannel);
                                // A cache miss leads to one server query at now for the current
                                // channel, which is accepted only if the returned channel equals
                                // it.
                                if (curEvent == null)
                                {
                                    DmChannelList channelList = AppServer.getInstance().fetch(now, 1, false, true, currentChannel, 1, -1);
                                    if (!channelList.items.isEmpty() && currentChannel.equals(channelList.items.get(0)))
                                    {
                                        DmChannel actChannel = channelList.items.get(0);
                                        if (!actChannel.events.items.isEmpty())
                                        {
                                            curEvent = actChannel.events.items.get(0);
                                        }
                                    }
                                }
                                // An erotic current event is dropped, and the row is then filled
                                // from other channels only.
                                if (isErotic(curEvent))
                                {
                                    curEvent = null;
                                }
                                if (curEvent != null)
                                {
                                    // The channel's images, id, name and number are written into
                                    // the event object so the row can show them.
                                    curEvent.channelImages.clear();
                                    curEvent.channelImages.addAll(currentChannel.images);
                                    curEvent.channelId = currentChannel.id;
                                    curEvent.channelName = currentChannel.name;
                                    curEvent.channelNumber = currentChannel.number;
                                    featuredEvents.items.remove(curEvent);
                                    featuredEvents.items.add(0, curEvent);
                                }
                            }

                            // Make up with any channel
                            if (featuredEvents.items.size() < 4)
                            {
                                // Filling starts right after the current channel and wraps. With
                                // 10 channels and the current one at index 8, channels 9, 0, 1 and
                                // so on are tried until four events are held or each channel was
                                // tried once.
                                DmChannelList fillerChannels = (channelSnapshot == null ? AppServer.getInstance().fetch(now, 1, true, true, null, 0, 0) : channelSnapshot);
                                int startIndex = 0;
                                if (currentChannel != null)
                                {
                                    // A current channel that is not in the list starts the scan at
                                    // index 0.
                                    startIndex = fillerChannels.items.indexOf(currentChannel);
                                    startIndex = (startIndex < 0 ? 0 : startIndex + 1);
                                }
                                int channelCount = fillerChannels.items.size();
                                for (int index = 0; index < channelCount && featuredEvents.items.size() < 4; ++index)
                                {
                                    DmChannel channel = fillerChannels.items.get((startIndex + index) % channelCount);
                                    DmEvent event = (!channel.events.items.isEmpty() ? channel.events.items.get(0) : null);
                                    // contains() keeps the current channel's event from being
                                    // added a second time when the scan wraps round to it.
                                    if (event != null && !featuredEvents.items.contains(event))
                                    {
                                        event.channelImages.clear();
                                        event.channelImages.addAll(channel.images);
                                        event.channelId = channel.id;
                                        event.channelName = channel.name;
                                        event.channelNumber = channel.number;
                                        featuredEvents.items.add(event);
                                    }
                                }
                            }

                            screenData.values.put(MAINHUB_TV_FEATURED_KEY, featuredEvents);
                        }
                        break;
                    case TV_FOR_YOU:
                        if (!screenData.values.containsKey(MAINHUB_TV_FOR_YOU_KEY))
                        {
                            // The linear and store rows here call fetchSelection with a source
                            // array, while the VOD editor row calls fetch. Counts are
                            // DEFAULT_PAGE_SIZE, except TOP_EVENTS_COUNT for the editor row.
                            Source[] source = new Source[] { Source.LINEAR };
                            DmEventList events = AppServer.getInstance().fetchSelection(source, false, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_TV_FOR_YOU_KEY, events);
                        }
                        break;
                    case TV_VOD_EDITOR:
                        if (!screenData.values.containsKey(MAINHUB_TV_VOD_EDITOR_KEY))
                        {
                            final Source[] source = new Source[] { Source.STORE };
                            DmEventList events = AppServer.getInstance().fetch(source, false, TOP_EVENTS_COUNT);
                            screenData.values.put(MAINHUB_TV_VOD_EDITOR_KEY, events);
                        }
                        break;
                    case TV_STORE_FOR_YOU:
                        if (!screenData.values.containsKey(MAINHUB_STORE_FOR_YOU_KEY))
                        {
                            final Source[] source = new Source[] { Source.STORE };
                            DmEventList events = AppServer.getInstance().fetchSelection(source, false, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_STORE_FOR_YOU_KEY, events);
                        }
                        break;
                    case LIBRARY_NEXT_TO_SEE_RECORDINGS:
                        if (!screenData.values.containsKey(MAINHUB_LIBRARY_NEXT_TO_SEE_KEY))
                        {
                            final Category category = Category.RECORDINGS;
                            // Library rows differ only in category and key, all sorted by
                            // descending date with DEFAULT_PAGE_SIZE. This row and
                            // LIBRARY_RECORDINGS ask for the same category but store under
                            // different keys, so both fetch when both are listed.
                            DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_LIBRARY_NEXT_TO_SEE_KEY, events);
                        }
                        break;
                    case LIBRARY_MOVIES_AND_SHOWS_RECORDING:
                        if (!screenData.values.containsKey(MAINHUB_LIBRARY_MOVIES_AND_SHOWS_KEY))
                        {
                            final Category category = Category.RECORDINGS_NO_SERIES;
                            DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_LIBRARY_MOVIES_AND_SHOWS_KEY, events);
                        }
                        break;
                    case STORE_RENTALS:
                        // Stores under STORE_MENU_VOD_RENTALS_KEY, not a main hub key.
                        // LIBRARY_RENTALS fetches the same VOD category under
                        // MAINHUB_LIBRARY_VOD_RENTALS_KEY.
                        if (!screenData.values.containsKey(STORE_MENU_VOD_RENTALS_KEY))
                        {
                            final Category category = Category.VOD;
                            DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, DEFAULT_PAGE_SIZE);
                            screenData.values.put(STORE_MENU_VOD_RENTALS_KEY, events);
                        }
                        break;
                    case LIBRARY_SERIES_RECORDINGS:
                        if (!screenData.values.containsKey(MAINHUB_LIBRARY_SERIES_RECORDINGS_KEY))
                        {
                            final Category category = Category.RECORDINGS_SERIES;
                            DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_LIBRARY_SERIES_RECORDINGS_KEY, events);
                        }
                        break;
                    case LIBRARY_RECORDINGS:
                        if (!screenData.values.containsKey(MAINHUB_LIBRARY_RECORDINGS_KEY))
                        {
                            final Category category = Category.RECORDINGS;
                            DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_LIBRARY_RECORDINGS_KEY, events);
                        }
                        break;
                    case LIBRARY_BOOKINGS:
                        if (!screenData.values.containsKey(MAINHUB_LIBRARY_BOOKINGS_KEY))
                        {
                            final Category category = Category.BOOKINGS;
                            DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_LIBRARY_BOOKINGS_KEY, events);
                        }
                        break;
                    case LIBRARY_RENTALS:
                        if (!screenData.values.containsKey(MAINHUB_LIBRARY_VOD_RENTALS_KEY))
                        {
                            final Category category = Category.VOD;
                            DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_LIBRARY_VOD_RENTALS_KEY, events);
                        }
                        break;
                    case STORE_FOR_YOU:
                        if (!screenData.values.containsKey(MAINHUB_STORE_FOR_YOU_KEY))
                        {
                            final Source[] source = new Source[] { Source.STORE };
                            DmEventList events = AppServer.getInstance().fetchSelection(source, false, DEFAULT_PAGE_SIZE);
                            screenData.values.put(MAINHUB_STORE_FOR_YOU_KEY, events);
                        }
                        break;
                    case STORE_VOD_CLASSIFICATIONS:
                        if (!screenData.values.containsKey(MAINHUB_STORE_ROOT_KEY))
                        {
                            // Fetch
                            DmStoreClassification classification = AppServer.getInstance().fetch((DmStoreClassification) null);
                            screenData.values.put(MAINHUB_STORE_ROOT_KEY, classification.classifications);

                            // Featured (promotions) classification
                            if (!screenData.values.containsKey(MAINHUB_STORE_FEATURED_CLASSIFICATION_KEY))
                            {
                                // The first promotions child becomes the featured classification,
                                // unless an earlier filter already set one.
                                for (DmStoreClassification tmp : classification.classifications.items)
                                {
                                    if (isPromotions(tmp))
                                    {
                                        screenData.values.put(MAINHUB_STORE_FEATURED_CLASSIFICATION_KEY, tmp);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case CUSTOM_CONTENT_FILTER:
                        if (item instanceof CustomContentFilter)
                        {
                            CustomContentFilter customFilter = (CustomContentFilter) item;
                            // Keyed by the filter's own key. A leaf node is not fetched, so its
                            // key stays absent.
                            if (!screenData.values.containsKey(customFilter.key) && !customFilter.node.isLeaf())
                            {
                                DmStoreClassification categories = AppServer.getInstance().fetch(customFilter.node);
                                // Insert a placeholder Netflix shop as second entry of the store section
                                if (ClientFlags.ADD_NETFLIX_SHOP &&
                                        ((MenuItem) (screenData.values.get(MAIN_SECTION_KEY))).type.name().equals("STORE")) {

                                    // A shop-type classification with a fixed title and an item
                                    // total of 0 is inserted at index 1, and the list total grows
                                    // by one. This needs MAIN_SECTION_KEY present and at least one
                                    // existing child, or the insert throws
                                    // IndexOutOfBoundsException.
                                    DmStoreClassification storeClassification = new DmStoreClassification();
                                    storeClassification.setTitle("NETFLIX");
                                    storeClassification.displayType = "category_shop";
                                    storeClassification.items.setTotal(0);
                                    categories.classifications.items.add(1, storeClassification);
                                    categories.classifications.setTotal(categories.classifications.getTotal() + 1);
                                }
                                screenData.values.put(customFilter.key, categories.classifications);

                                // Featured (promotions) classification
                                if (!screenData.values.containsKey(MAINHUB_STORE_FEATURED_CLASSIFICATION_KEY))
                                {
                                    // There is no break here, unlike the store root case, so the
                                    // last promotions child found is the one kept.
                                    for (DmStoreClassification tmp : categories.classifications.items)
                                    {
                                        if (isPromotions(tmp))
                                        {
                                            screenData.values.put(MAINHUB_STORE_FEATURED_CLASSIFICATION_KEY, tmp);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case FAVORITE_CHANNELS:
                        if (!screenData.values.containsKey(MAINHUB_FAVORITE_CHANNELS_KEY))
                        {
                            // Favourites come from the snapshot, or from a fresh fetch when it is
                            // null. Only SHOW_ALL_CHANNELS is consulted here, not
                            // FILTER_SUBSCRIBED.
                            DmChannelList favorites = filterFavorites(channelSnapshot);
                            if (ClientFlags.SHOW_ALL_CHANNELS)
                            {
                                screenData.values.put(MAINHUB_FAVORITE_CHANNELS_KEY, favorites);
                            }
                            else
                            {
                                favorites = filterPlayable(favorites);
                                screenData.values.put(MAINHUB_FAVORITE_CHANNELS_KEY, favorites);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fill app with data needed for the zap list
     */
    private void fillZapList(ScreenData data, WeakReference<DataCallback> callbackRef, DmChannel channel, boolean zappingPopup, DmChannel currentChannel)
    {
        try
        {
            // Reached only from loadZapList's uncached branch, so the map is fresh and the fetch
            // always runs.
            if (!data.values.containsKey(ZAPLIST_CHANNELS_KEY))
            {
                long now = Clock.getInstance().now();
                DmChannelList zapChannelList;
                // The branches differ in the focus channel and the last two arguments.
                // zappingPopup reaches the query only when a channel was given; the first branch
                // passes true in its place.
                if (channel == null)
                {
                    zapChannelList = AppServer.getInstance().fetch(now, 1, true, true, currentChannel, 20, -10);
                }
                else
                {
                    zapChannelList = AppServer.getInstance().fetch(now, 1, true, zappingPopup, channel, 20, 1);
                }
                // Same filter precedence as the cached branch of loadZapList, applied to the
                // fetched list.
                if (ClientFlags.FILTER_SUBSCRIBED)
                {
                    // Set the channels
                    DmChannelList list = new DmChannelList();
                    for (DmChannel tmp : zapChannelList.items)
                    {
                        if (isChannelEntitled(tmp, null))
                        {
                            list.items.add(tmp);
                        }
                    }
                    data.values.put(ZAPLIST_CHANNELS_KEY, list);
                }
                else if (ClientFlags.SHOW_ALL_CHANNELS)
                {
                    data.values.put(ZAPLIST_CHANNELS_KEY, zapChannelList);
                }
                else
                {
                    zapChannelList = filterPlayable(zapChannelList);
                    data.values.put(ZAPLIST_CHANNELS_KEY, zapChannelList);
                }
            }
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for the workings of the full content screen
     */
    private void fillFullContent(ScreenData data, WeakReference<DataCallback> callbackRef, FullContentType fullContentType, Object param1, Object param2, DmMenuItem menuItem,
            Object param3, int limit, DmChannelList channelsSnapshot)
    {
        try
        {
            // 1) Values
            SortOrder sortOrder = null;
            boolean isEditorial = false;
            // Step 1 fills FULL_CONTENT_ITEMS_KEY for the content type. The sortOrder and
            // isEditorial set here are read again in step 2 to mark the selected sort entry.
            // param3 is the focus DmChannel for the channel lists and the optional DmEvent filter
            // for the event lists.
            switch (fullContentType)
            {
                case TV_ON_AIR:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        // The snapshot, when present, bypasses the focus channel, so param3 only
                        // matters when the cache was not ready.
                        DmChannelList channels = channelsSnapshot;
                        if (channels == null)
                        {
                            long now = Clock.getInstance().now();
                            // A non-null focus channel changes the last argument of the query from
                            // 0 to 1.
                            int position = (param3 != null ? 1 : 0);
                            DmChannel focus = (DmChannel) param3;
                            channels = AppServer.getInstance().fetch(now, 1, true, true, focus, 20, position);
                        }

                        if (ClientFlags.FILTER_SUBSCRIBED)
                        {
                            // Set the channels
                            DmChannelList list = new DmChannelList();
                            for (DmChannel tmp : channels.items)
                            {
                                if (isChannelEntitled(tmp, null))
                                {
                                    list.items.add(tmp);
                                }
                            }
                            data.values.put(FULL_CONTENT_ITEMS_KEY, list);
                        }
                        else if (ClientFlags.SHOW_ALL_CHANNELS)
                        {
                            data.values.put(FULL_CONTENT_ITEMS_KEY, channels);
                        }
                        else
                        {
                            channels = filterPlayable(channels);
                            data.values.put(FULL_CONTENT_ITEMS_KEY, channels);
                        }
                    }
                    break;
                case FAVORITE_CHANNELS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        // filterFavorites fetches all channels when the snapshot is null, and
                        // param3 plays no part in this type.
                        DmChannelList channels = filterFavorites(channelsSnapshot);
                        if (ClientFlags.SHOW_ALL_CHANNELS)
                        {
                            data.values.put(FULL_CONTENT_ITEMS_KEY, channels);
                        }
                        else
                        {
                            channels = filterPlayable(channels);
                            data.values.put(FULL_CONTENT_ITEMS_KEY, channels);
                        }
                    }
                    break;
                case TV_CATCHUP_CHANNELS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        // Same flow as TV_ON_AIR, with the focus and last argument written inline.
                        DmChannelList channels = channelsSnapshot;
                        if (channels == null)
                        {
                            long now = Clock.getInstance().now();
                            channels = AppServer.getInstance().fetch(now, 1, true, true, (DmChannel) param3, 20, param3 != null ? 1 : 0);
                        }
                        if (ClientFlags.FILTER_SUBSCRIBED)
                        {
                            // Set the channels
                            DmChannelList list = new DmChannelList();
                            for (DmChannel tmp : channels.items)
                            {
                                if (isChannelEntitled(tmp, null))
                                {
                                    list.items.add(tmp);
                                }
                            }
                            data.values.put(FULL_CONTENT_ITEMS_KEY, list);
                        }
                        else if (ClientFlags.SHOW_ALL_CHANNELS)
                        {
                            data.values.put(FULL_CONTENT_ITEMS_KEY, channels);
                        }
                        else
                        {
                            channels = filterPlayable(channels);
                            data.values.put(FULL_CONTENT_ITEMS_KEY, channels);
                        }
                    }
                    break;
                // param1 is the channel and param2 a menu item built by fillCatchupMenu, whose
                // date gives the start. This is the same day window as fillCatchupContent, but the
                // channel comes from param1, not from the menu.
                case TV_CATCHUP_CHANNEL_EVENTS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        // Catchup events from selection
                        DmMenuItem menu = (DmMenuItem) param2;
                        DmChannel channel = (DmChannel) param1;
                        Long value = (Long) menu.extendedParams.get(CATCHUP_MENU_ITEMS_DATE_KEY);
                        long startTime = (value != null ? value.longValue() : 0L);
                        long duration = Math.min(24 * 60 * 60 * 1000L, Clock.getInstance().now() - startTime);
                        DmChannelList resultList = AppServer.getInstance().fetchSelection(startTime, duration, true, true,
                                channel, 1, 0);
                        // As in fillCatchupContent, an empty result throws on get(0) and the load
                        // ends in onError.
                        data.values.put(FULL_CONTENT_ITEMS_KEY, resultList.items.get(0).events);
                    }
                    break;
                case TV_FOR_YOU:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        Source[] source = new Source[] { Source.LINEAR };
                        DmEventList events = AppServer.getInstance().fetchSelection(source, false, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case TV_VOD_EDITOR:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Source[] source = new Source[] { Source.STORE };
                        DmEventList events = AppServer.getInstance().fetch(source, false, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case TV_STORE_FOR_YOU:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Source[] source = new Source[] { Source.STORE };
                        DmEventList events = AppServer.getInstance().fetchSelection(source, false, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case LIBRARY_NEXT_TO_SEE_RECORDINGS:
                case LIBRARY_RECORDINGS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Category category = Category.RECORDINGS;
                        // With no menu, the default is DATE_DESCENDING; this value also marks the
                        // selected entry of the sort menu built in step 2.
                        sortOrder = (menuItem == null ? SortOrder.DATE_DESCENDING : SortOrder.valueOf(menuItem.id));
                        DmEventList events = AppServer.getInstance().fetch(category, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case LIBRARY_MOVIES_AND_SHOWS_RECORDINGS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Category category = Category.RECORDINGS_NO_SERIES;
                        sortOrder = (menuItem == null ? SortOrder.DATE_DESCENDING : SortOrder.valueOf(menuItem.id));
                        DmEventList events = AppServer.getInstance().fetch(category, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case LIBRARY_SERIES_RECORDINGS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Category category = Category.RECORDINGS_SERIES;
                        sortOrder = (menuItem == null ? SortOrder.DATE_DESCENDING : SortOrder.valueOf(menuItem.id));
                        DmEventList events = AppServer.getInstance().fetch(category, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case LIBRARY_SEASON_RECORDINGS_UNCOLLAPSED:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        Category seasonCategory = Category.RECORDINGS_SEASON_EPISODES;
                        // A single season or an episode-collapsed item is listed from RECORDINGS,
                        // anything else from RECORDINGS_SEASON_EPISODES. Both use the event in
                        // param1 with no sort.
                        Category category = isSingleSeason((DmEvent) param1) || isEpisodeCollapsed((DmEvent) param1) ? Category.RECORDINGS : seasonCategory;
                        DmEventList events = AppServer.getInstance().fetch((DmEvent) param1, category, null, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case LIBRARY_BOOKINGS:
                case LIBRARY_MANAGE_RECORDINGS_BOOKINGS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Category category = Category.BOOKINGS;
                        // Bookings default to ascending date, where the recordings branches
                        // default to descending.
                        sortOrder = (menuItem == null ? SortOrder.DATE_ASCENDING : SortOrder.valueOf(menuItem.id));
                        DmEventList events = AppServer.getInstance().fetch(category, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case LIBRARY_MANAGE_RECORDINGS_RECORDINGS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Category category = Category.RECORDINGS;
                        sortOrder = (menuItem == null ? SortOrder.DATE_DESCENDING : SortOrder.valueOf(menuItem.id));
                        DmEventList events = AppServer.getInstance().fetch(category, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case LIBRARY_RENTALS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Category category = Category.VOD;
                        sortOrder = (menuItem == null ? SortOrder.DATE_DESCENDING : SortOrder.valueOf(menuItem.id));
                        DmEventList events = AppServer.getInstance().fetch(category, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case STORE_CONTENT_SERIES_UNCOLLAPSED:
                case STORE_CONTENT:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        if (param1 instanceof DmStoreClassification)
                        {
                            // The same sort rule as fillStoreContent. isEditorial set here adds
                            // the editorial entry to the menu in step 2.
                            DmStoreClassification classification = (DmStoreClassification) param1;
                            Boolean value = (classification != null ? (Boolean) classification.extendedParams.get("STORE_CLASSIFICATION_EXTENDED_PARAMS_EDITORIAL") : null);
                            isEditorial = (value != null ? value.booleanValue() : false);
                            sortOrder = (menuItem == null ? (isEditorial ? SortOrder.EDITORIAL : SortOrder.DATE_DESCENDING) : SortOrder.valueOf(menuItem.id));

                            // Render the result
                            DmEventList events = AppServer.getInstance().fetchSelection(classification, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                            data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                        }
                        else if (param1 instanceof DmEvent)
                        {
                            DmEvent event = (DmEvent) param1;
                            // A DmEvent param1 always gets a null sort, even when a menu item was
                            // chosen.
                            sortOrder = null;
                            DmEventList events = AppServer.getInstance().fetch(event, sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                            data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                        }
                    }
                    break;
                case STORE_CLASSIFICATIONS:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        sortOrder = (menuItem == null ? SortOrder.DATE_DESCENDING : SortOrder.valueOf(menuItem.id));
                        // param1 is the parent classification, and null asks for the root as in
                        // the main hub.
                        DmStoreClassification classification = AppServer.getInstance().fetch((DmStoreClassification) param1);
                        // An empty child list leaves FULL_CONTENT_ITEMS_KEY unset; the receiver
                        // still gets the completion flag.
                        if (!classification.classifications.items.isEmpty())
                        {
                            data.values.put(FULL_CONTENT_ITEMS_KEY, classification.classifications);
                        }
                    }
                    break;
                case STORE_FOR_YOU:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        final Source[] source = new Source[] { Source.STORE };
                        DmEventList events = AppServer.getInstance().fetchSelection(source, false, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case RECENTLY_VIEWED:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        Source[] sources = new Source[] { Source.STORE };
                        // param1 is the query string here, and null becomes an empty query.
                        String queryString = ((param1 != null) ? (String) param1 : "");
                        DmEventList events = AppServer.getInstance().fetch(sources, queryString, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case WATCHLIST:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        // param3 is the optional filter and FULL_CONTENT_LIMIT the count.
                        sortOrder = (menuItem != null ? SortOrder.valueOf(menuItem.id) : SortOrder.DATE_DESCENDING);

                        DmEventList events = AppServer.getInstance().fetch(sortOrder, true, (DmEvent) param3, FULL_CONTENT_LIMIT);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                case SEARCH:
                    if (!data.values.containsKey(FULL_CONTENT_ITEMS_KEY))
                    {
                        Source[] sources = null;
                        // param1 must be a SearchContext; null throws NullPointerException in the
                        // switch and ends in onError. TV and any other context search LINEAR with
                        // an ascending date default.
                        switch (((SearchContext) param1))
                        {
                            case LIBRARY:
                                sources = new Source[] { Source.LIBRARY };
                                sortOrder = (menuItem != null ? SortOrder.valueOf(menuItem.id) : SortOrder.DATE_DESCENDING);
                                break;
                            case STORE:
                                sources = new Source[] { Source.STORE };
                                sortOrder = (menuItem != null ? SortOrder.valueOf(menuItem.id) : SortOrder.DATE_DESCENDING);
                                break;
                            default:
                                sources = new Source[] { Source.LINEAR };
                                sortOrder = (menuItem != null ? SortOrder.valueOf(menuItem.id) : SortOrder.DATE_ASCENDING);
                                break;
                        }

                        // param2 is the query string, and the caller's limit is used here, not
                        // FULL_CONTENT_LIMIT.
                        DmEventList events = AppServer.getInstance().fetch((String) param2, sources, sortOrder, false, (DmEvent) param3, limit);
                        data.values.put(FULL_CONTENT_ITEMS_KEY, events);
                    }
                    break;
                default:
                    break;
            }

            // 2) Add the Menus
            if (menuItem == null)
            {
                // Menus are built only when no sort item was passed. Types without a sort menu
                // break at once, and a type named in no case throws RuntimeException, which the
                // catch reports through onError even though the items may already be in data.
                switch (fullContentType)
                {
                    case TV_CATCHUP_CHANNELS:
                    case TV_CATCHUP_CHANNEL_EVENTS:
                    case FAVORITE_CHANNELS:
                    case TV_ON_AIR:
                    case TV_FOR_YOU:
                    case TV_STORE_FOR_YOU:
                    case TV_VOD_EDITOR:
                    case LIBRARY_SERIES_RECORDINGS:
                    case LIBRARY_SEASON_RECORDINGS_UNCOLLAPSED:
                    case STORE_CLASSIFICATIONS:
                    case WATCHLIST:
                    case RECENTLY_VIEWED:
                    case STORE_FOR_YOU:
                    {
                        break;
                    }
                    case SEARCH:
                    {
                        // Create the menu on first request only
                        if (!data.values.containsKey(FULL_CONTENT_MENU_ITEMS_KEY))
                        {
                            // Built only on this first request; the id of each child is a
                            // SortOrder name that later requests pass back as menuItem.id.
                            DmMenuItemList menuItems = new DmMenuItemList();
                            DmMenuItem sortMenuItem = DmMenuItem.obtainInstance();
                            sortMenuItem.id = "SORTING";
                            sortMenuItem.title = EventTextFormatter.getString(R.string.DIC_FULL_CONTENT_SORT);
                            // The SORTING parent is marked selected, and of its children only the
                            // one matching sortOrder is marked.
                            sortMenuItem.selected = true;
                            menuItems.items.add(sortMenuItem);

                            DmMenuItem item = DmMenuItem.obtainInstance();
                            // The date entry's id follows the context: DATE_ASCENDING for TV and
                            // DATE_DESCENDING otherwise. This matches the default from step 1, so
                            // with no menu the date entry is the selected one.
                            item.id = (param1 == SearchContext.TV ? SortOrder.DATE_ASCENDING : SortOrder.DATE_DESCENDING).name();
                            item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_DATE);
                            item.selected = (sortOrder == (param1 == SearchContext.TV ? SortOrder.DATE_ASCENDING : SortOrder.DATE_DESCENDING));
                            sortMenuItem.items.add(item);

                            item = DmMenuItem.obtainInstance();
                            item.id = SortOrder.TITLE.name();
                            item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_TITLE);
                            item.selected = (sortOrder == SortOrder.TITLE);
                            sortMenuItem.items.add(item);

                            menuItems.total = menuItems.items.size();
                            data.values.put(FULL_CONTENT_MENU_ITEMS_KEY, menuItems);
                        }
                        break;
                    }
                    case STORE_CONTENT:
                    case LIBRARY_RENTALS:
                    case STORE_CONTENT_SERIES_UNCOLLAPSED:
                    {
                        // Create the menu on first request only
                        if (!data.values.containsKey(FULL_CONTENT_MENU_ITEMS_KEY))
                        {
                            DmMenuItemList menuItems = new DmMenuItemList();
                            DmMenuItem sortMenuItem = DmMenuItem.obtainInstance();
                            sortMenuItem.id = "SORTING";
                            sortMenuItem.title = EventTextFormatter.getString(R.string.DIC_FULL_CONTENT_SORT);
                            sortMenuItem.selected = true;
                            menuItems.items.add(sortMenuItem);

                            // isEditorial can only be true for a store classification, so
                            // LIBRARY_RENTALS and event-based store content get two children, date
                            // and title.
                            if (isEditorial)
                            {
                                DmMenuItem item = DmMenuItem.obtainInstance();
                                item.id = SortOrder.EDITORIAL.name();
                                item.title = EventTextFormatter.getString(R.string.DIC_MENU_SORT_BY_EDITORIAL);
                                item.selected = (sortOrder == SortOrder.EDITORIAL);
                                sortMenuItem.items.add(item);
                            }

                            DmMenuItem item = DmMenuItem.obtainInstance();
                            item.id = SortOrder.DATE_DESCENDING.name();
                            item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_DATE);
                            item.selected = (sortOrder == SortOrder.DATE_DESCENDING);
                            sortMenuItem.items.add(item);

                            item = DmMenuItem.obtainInstance();
                            item.id = SortOrder.TITLE.name();
                            item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_TITLE);
                            item.selected = (sortOrder == SortOrder.TITLE);
                            sortMenuItem.items.add(item);

                            menuItems.total = menuItems.items.size();
                            data.values.put(FULL_CONTENT_MENU_ITEMS_KEY, menuItems);
                        }
                        break;
                    }
                    case LIBRARY_MANAGE_RECORDINGS_RECORDINGS:
                    case LIBRARY_MANAGE_RECORDINGS_BOOKINGS:
                    case LIBRARY_BOOKINGS:
                    {
                        // Create the menu on first request only
                        if (!data.values.containsKey(FULL_CONTENT_MENU_ITEMS_KEY))
                        {
                            DmMenuItemList menuItems = new DmMenuItemList();
                            DmMenuItem sortMenuItem = DmMenuItem.obtainInstance();
                            sortMenuItem.id = "SORTING";
                            sortMenuItem.title = EventTextFormatter.getString(R.string.DIC_FULL_CONTENT_SORT);
                            sortMenuItem.selected = true;
                            menuItems.items.add(sortMenuItem);

                            // Bookings offer ascending date, matching their default in step 1;
                            // recordings offer descending date.
                            if (fullContentType == FullContentType.LIBRARY_BOOKINGS || fullContentType == FullContentType.LIBRARY_MANAGE_RECORDINGS_BOOKINGS)
                            {
                                DmMenuItem item = DmMenuItem.obtainInstance();
                                item.id = SortOrder.DATE_ASCENDING.name();
                                item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_DATE);
                                item.selected = (sortOrder == SortOrder.DATE_ASCENDING);
                                sortMenuItem.items.add(item);
                            }
                            else
                            {
                                DmMenuItem item = DmMenuItem.obtainInstance();
                                item.id = SortOrder.DATE_DESCENDING.name();
                                item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_DATE);
                                item.selected = (sortOrder == SortOrder.DATE_DESCENDING);
                                sortMenuItem.items.add(item);
                            }

                            DmMenuItem item = DmMenuItem.obtainInstance();
                            item.id = SortOrder.TITLE.name();
                            item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_TITLE);
                            item.selected = (sortOrder == SortOrder.TITLE);
                            sortMenuItem.items.add(item);

                            menuItems.total = menuItems.items.size();
                            data.values.put(FULL_CONTENT_MENU_ITEMS_KEY, menuItems);
                        }
                        break;
                    }
                    case LIBRARY_NEXT_TO_SEE_RECORDINGS:
                    case LIBRARY_RECORDINGS:
                    case LIBRARY_MOVIES_AND_SHOWS_RECORDINGS:
                    {
                        // Create the menu on first request only
                        if (!data.values.containsKey(FULL_CONTENT_MENU_ITEMS_KEY))
                        {
                            DmMenuItemList menuItems = new DmMenuItemList();
                            DmMenuItem sortMenuItem = DmMenuItem.obtainInstance();
                            sortMenuItem.id = "SORTING";
                            sortMenuItem.title = EventTextFormatter.getString(R.string.DIC_FULL_CONTENT_SORT);
                            sortMenuItem.selected = true;
                            menuItems.items.add(sortMenuItem);

                            DmMenuItem item = DmMenuItem.obtainInstance();
                            item.id = SortOrder.DATE_DESCENDING.name();
                            item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_DATE);
                            item.selected = (sortOrder == SortOrder.DATE_DESCENDING);
                            sortMenuItem.items.add(item);

                            item = DmMenuItem.obtainInstance();
                            item.id = SortOrder.TITLE.name();
                            item.title = EventTextFormatter.getString(R.string.DIC_SORT_BY_TITLE);
                            item.selected = (sortOrder == SortOrder.TITLE);
                            sortMenuItem.items.add(item);

                            menuItems.total = menuItems.items.size();
                            data.values.put(FULL_CONTENT_MENU_ITEMS_KEY, menuItems);
                        }
                        break;
                    }
                    default:
                    {
                        // Thrown inside the try, so the caller gets onError rather than a crash.
                        throw new RuntimeException("Unexpected fullContentType: " + fullContentType);
                    }
                }
            }

            // 3) Push update
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Notify that the fetching is complete
     */
    private void notifyComplete(ScreenData data, WeakReference<DataCallback> callbackRef)
    {
        try
        {
            // The map carries only the completion flag; an exception can only come from the
            // callback itself.
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Notify that the fetching is complete
     */
    private void notifyComplete(ScreenData data, WeakReference<DataCallback> callbackRef, Filter filter, DmMenuItem sortMenu, DmEvent optionalFilter, int cursor)
    {
        // Only the completion flag is delivered; filter, sortMenu, optionalFilter and cursor are
        // not read.
        try
        {
            // Push update
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Get watchlist data
     *
     * @param data
     * @param callbackRef
     * @param optionalFilter
     */
    private void fillWatchlist(ScreenData data, WeakReference<DataCallback> callbackRef, DmMenuItem sortMenu, DmEvent optionalFilter, int cursor)
    {
        try
        {
            // Fetch the watchlist on first request only
            if (!data.values.containsKey(MAINHUB_WATCHLIST_KEY))
            {
                // A sortMenu id must name a SortOrder constant. Without a sortMenu the watchlist
                // is sorted by descending date.
                SortOrder sortOrder = (sortMenu != null ? SortOrder.valueOf(sortMenu.id) : SortOrder.DATE_DESCENDING);

                // Get the events and push update
                DmEventList events = AppServer.getInstance().fetch(sortOrder, true, optionalFilter, cursor);
                data.values.put(MAINHUB_WATCHLIST_KEY, events);
            }

            // Push update
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Fill app with data needed for store menu
     */
    private void fillStoreMenu(ScreenData data, WeakReference<DataCallback> callbackRef, DmStoreClassification shop)
    {
        try
        {
            // The shop is stored as given, null included, so the screen gets its own object back.
            if (!data.values.containsKey(STORE_MENU_CLASSIFICATION_KEY))
            {
                data.values.put(STORE_MENU_CLASSIFICATION_KEY, shop);
            }

            if (!data.values.containsKey(STORE_MENU_MENU_ITEMS_KEY))
            {
                // The returned classification's children feed both the menu items and the featured
                // lookup below.
                DmStoreClassification classification = AppServer.getInstance().fetch(shop);
                data.values.put(STORE_MENU_MENU_ITEMS_KEY, classification.classifications);
            }

            // Obtain the featured (promotions) classification, if it is not already defined
            if (!data.values.containsKey(STORE_MENU_FEATURED_CLASSIFICATION_KEY))
            {
                // The list read back is the one just stored, unless the fetch above threw, in
                // which case this code is not reached.
                DmStoreClassificationList classifications = (DmStoreClassificationList) data.values.get(STORE_MENU_MENU_ITEMS_KEY);
                if (classifications != null)
                {
                    for (DmStoreClassification tmp : classifications.items)
                    {
                        if (isPromotions(tmp))
                        {
                            data.values.put(STORE_MENU_FEATURED_CLASSIFICATION_KEY, tmp);
                            break;
                        }
                    }
                }
            }

            // Add VOD rentals
            if (!data.values.containsKey(STORE_MENU_VOD_RENTALS_KEY))
            {
                // VOD rentals use FULL_CONTENT_LIMIT here, where the main hub rentals row uses
                // DEFAULT_PAGE_SIZE.
                final Category category = Category.VOD;
                DmEventList events = AppServer.getInstance().fetch(category, SortOrder.DATE_DESCENDING, true, null, FULL_CONTENT_LIMIT);
                data.values.put(STORE_MENU_VOD_RENTALS_KEY, events);
            }

            // Push update
            data.values.put(FETCHING_COMPLETE_KEY, true);
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onData(data);
            }
        }
        catch (Exception e)
        {
            DataCallback cb = callbackRef.get();
            if (cb != null)
            {
                cb.onError(e);
            }
            else
            {
                ErrorLogger.logException(e);
            }
        }
    }

    // ///////////////// Component Stuff

    @Override
    protected void onStart()
    {
        // Lifecycle methods are called by ComponentBase. Start primes the cache, and pause or stop
        // only detach the tick listener.
        ErrorLogger.verbose(LOG_TAG, "start");

        // Prime the discovery of the channel list and sign up for ticks
        channelListExpiry = 0L;
        // Zeroed expiries make the next check reload. channelListReady false routes the load
        // methods to the server until the first list lands.
        eventsExpiry = 0L;
        channelListReady = false;
        reloadChannelList(null);
        // Ticks start only after the reload has been requested, so the first tick finds the expiry
        // set or the reload still running.
        TimeTicker.getInstance().addListener(TickUnit.MINUTE, minuteTickListener);
    }

    @Override
    protected void onResume()
    {
        ErrorLogger.verbose(LOG_TAG, "resume");
        TimeTicker.getInstance().addListener(TickUnit.MINUTE, minuteTickListener);
        // Catches up on expiries that passed while paused, when no ticks arrived.
        refreshIfNeeded(null);
    }

    @Override
    protected void onPause()
    {
        ErrorLogger.verbose(LOG_TAG, "pause");
        // Stops refresh scheduling while paused; the cached list and expiries are kept.
        TimeTicker.getInstance().removeListener(TickUnit.MINUTE, minuteTickListener);
    }

    @Override
    protected void onStop()
    {
        ErrorLogger.verbose(LOG_TAG, "stop");
        // Same removal as onPause; a later onStart resets all state and reloads.
        TimeTicker.getInstance().removeListener(TickUnit.MINUTE, minuteTickListener);
    }

    // ///////////////// Data Refresh / Initialization

    /**
     * Schedules a channel refresh
     */
    private void scheduleChannelRefresh()
    {
        // now is captured when the tick arrives, and both checks in the posted task compare that
        // value, not the time the task runs.
        final long now = Clock.getInstance().now();
        TaskRunner.post(new Task()
        {
            @Override
            public void execute()
            {
                // Check if we need to reload everything and/or just update the event window
                if (now >= channelListExpiry)
                {
                    // The reload only queues worker work. refreshEventWindow below then works on
                    // the old list, and the install calls it again when the new list lands.
                    reloadChannelList(null);
                }
                if (now >= eventsExpiry)
                {
                    // Checked even after a reload request, so ended events are trimmed from the
                    // current list without waiting for the fetch.
                    refreshEventWindow();
                }
            }
        });
    }

    /**
     * Filters a channel list positive only based on playable data
     */
    private DmChannelList filterPlayable(DmChannelList channelList)
    {
        // Always returns a new list, never null. A null input gives an empty list with no total
        // set.
        DmChannelList purge = new DmChannelList();
        if (channelList != null)
        {
            for (DmChannel tmp : channelList.items)
            {
                if (tmp.isPlayable)
                {
                    purge.items.add(tmp);
                }
            }
            // total is the number of channels kept; for example, 12 channels of which 9 are
            // playable give total 9.
            purge.setTotal(purge.items.size());
        }
        return purge;
    }

    /**
     * Filters a channel list positive only based on favorite data
     */
    private DmChannelList filterFavorites(DmChannelList channelList)
    {
        // A failure is logged, and the partial or empty list is returned, so a favourites row
        // never fails the whole load. total is not set.
        DmChannelList favorites = new DmChannelList();
        try
        {
            long now = Clock.getInstance().now();
            // A null input triggers a server fetch at now for all channels.
            channelList = (channelList == null ? AppServer.getInstance().fetch(now, 1, true, true, null, 0, 0)
                    : channelList);
            for (DmChannel tmp : channelList.items)
            {
                if (isFavorite(tmp))
                {
                    favorites.items.add(tmp);
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }

        return favorites;
    }

    /**
     * Reloads the local channel list structure
     */
    private void reloadChannelList(final Task task)
    {
        // On a worker: fetch two hours of events for every channel, fetch entitlements once,
        // compute endRef, then post the install. task runs on the worker after the posts are
        // queued, also after a failure.
        TaskRunner.runOnWorker(new Task()
        {
            @Override
            public void execute()
            {
                try
                {
                    // Query the AppServer for the channel list
                    final long now = Clock.getInstance().now();
                    // The span is 2 * 60 * 60 * 1000 = 7,200,000 ms from now, with no focus
                    // channel.
                    final DmChannelList list = AppServer.getInstance().fetch(now, 2 * 60 * 60 * 1000L, true, true, null,
                            0, 0);

                    // Fetch the channel entitlements once
                    if (entitledChannelList == null)
                    {
                        // Entitlements come from a separate fetch, and are written, like the
                        // channel list, only inside a posted task.
                        final DmChannelList entitledList = AppServer.getInstance().fetch(true, true, null, 0, 0);
                        TaskRunner.post(new Task()
                        {
                            @Override
                            public void execute()
                            {
                                entitledChannelList = entitledList;
                                for (DmChannel tmp : entitledList.items)
                                {
                                    String channelTag = tmp.getId();
                                    // Keyed by channel id, which isChannelEntitled reads; channels
                                    // absent from this list stay entitled by default.
                                    entitlementCache.put(channelTag, tmp.isEntitled());
                                }
                            }
                        });
                    }

                    // Calculate the earliest end time among the first events
                    long endRef = Long.MAX_VALUE;
                    // For each channel the third event is used, or the last when there are fewer.
                    // Example: a channel with events ending 10:00, 10:30 and 11:00 contributes
                    // 11:00, and one with a single event ending 10:15 contributes 10:15.
                    for (DmChannel channel : list.items)
                    {
                        if (!channel.events.items.isEmpty())
                        {
                            DmEvent eventRef = channel.events.items.get(Math.min(2, channel.events.items.size() - 1));
                            if (eventRef.startTime + eventRef.duration < endRef)
                            {
                                endRef = eventRef.startTime + eventRef.duration;
                            }
                        }
                    }

                    // The channel list expires after 110 to 115 minutes
                    final long expiryOffset = 110 * 60 * 1000 + (int) (5 * 60 * 1000 * Math.random());
                    // Example: Math.random() returning 0.5 gives 6,600,000 + 150,000 = 6,750,000
                    // ms, which is 112.5 minutes.
                    TaskRunner.post(new Task()
                    {
                        @Override
                        public void execute()
                        {
                            // The install replaces the whole list, sets readiness and the expiry
                            // relative to the fetch time, then trims ended events at once.
                            channelList = list;
                            channelListReady = true;
                            channelListExpiry = now + expiryOffset;
                            refreshEventWindow();
                        }
                    });
                }
                catch (Exception e)
                {
                    ErrorLogger.logException(e);
                }

                // Runs whether the fetch succeeded or not, and before the posted install, so task
                // cannot assume the new list is in place.
                if (task != null)
                {
                    task.execute();
                }
            }
        });
    }

    /**
     * Refreshes the condition of channels against the event boundary
     */
    private void refreshEventWindow()
    {
        // Eliminate all previous events to what we presently find. Also grab the first event refresh
        long now = Clock.getInstance().now();
        // For each channel, the event running now is found, or the last event when none is. If
        // that event is not the first, the channel's list is trimmed to start with it, and a pair
        // of old first and current is recorded for listeners.
        List<Pair<DmChannel, DmChannel>> pairs = new ArrayList<Pair<DmChannel, DmChannel>>();
        List<DmChannel> replacements = new ArrayList<DmChannel>();
        long refreshEvent = 0;
        for (DmChannel channel : channelList.items)
        {
            if (!channel.events.items.isEmpty())
            {
                DmEvent firstEvent = channel.events.items.get(0);
                DmEvent actEvent = null;
                for (DmEvent event : channel.events.items)
                {
                    // Half-open window, as in isOnAir: an event ending exactly at now has ended.
                    if (event.startTime <= now && now < event.startTime + event.duration)
                    {
                        actEvent = event;
                        break;
                    }
                }

                // Use the current event, or the last one if none is current
                actEvent = (actEvent == null ? channel.events.items.get(channel.events.items.size() - 1) : actEvent);
                // refreshEvent keeps the earliest end among the current events, and 0 means none
                // yet. Current events ending 10:30 and 10:15 give eventsExpiry 10:15. With no
                // events in any channel it stays 0, so the next check refreshes again.
                refreshEvent = (refreshEvent == 0 ? actEvent.startTime + actEvent.duration : Math.min(refreshEvent, actEvent.startTime + actEvent.duration));

                // Add the pairs, called when changes are made
                if (firstEvent != actEvent)
                {
                    // The pair copies each hold a single event, which is the form
                    // replacePairsInEventList and replacePairsInChannelList expect.
                    DmChannel previous = channel.shallowCopy();
                    previous.events.items.clear();
                    previous.events.items.add(firstEvent);

                    DmChannel act = channel.shallowCopy();
                    act.events.items.clear();
                    act.events.items.add(actEvent);

                    pairs.add(new Pair<DmChannel, DmChannel>(previous, act));

                    DmChannel zap = channel.shallowCopy();
                    // Example: events [A, B, C] with B current; subList(0, 1).clear() leaves [B,
                    // C] on the zap copy.
                    zap.events.items.subList(0, zap.events.items.indexOf(actEvent)).clear();
                    replacements.add(zap);
                }
            }
        }

        // Notify of the removal of event pairs
        eventsExpiry = refreshEvent;
        // eventsExpiry is set before this check, so a pass with no changes still moves the next
        // refresh forward.
        if (!pairs.isEmpty())
        {
            for (DmChannel zap : replacements)
            {
                // The trimmed copy replaces the cached channel at its index, which relies on
                // equals matching the copy to the original.
                int index = channelList.items.indexOf(zap);
                channelList.items.remove(index);
                channelList.items.add(index, zap);
            }

            // The listener set is copied under the lock, and the listeners are called without
            // holding it.
            WeakHashMap<PairListListener, Object> listeners = new WeakHashMap<PairListListener, Object>();
            synchronized (pairListListeners)
            {
                listeners.putAll(pairListListeners);
            }
            for (PairListListener listener : listeners.keySet())
            {
                listener.onPairsChanged(pairs);
            }
        }

    }

    /**
     * Resolves an AppServer category from a filter
     *
     * @throws Exception
     */
    private Category resolveLibraryCategory(Filter filter) throws Exception
    {
        // Maps library filters to AppServer categories. LIBRARY_NEXT_TO_SEE and LIBRARY_RENTALS
        // both map to VOD, and null or any other filter throws.
        Category category;
        if (filter == null)
        {
            throw new Exception("unknown library filter");
        }
        switch (filter)
        {
            case MAIN_HUB:
                category = Category.BOOKINGS_AND_RECORDINGS;
                break;
            case LIBRARY_NEXT_TO_SEE:
            case LIBRARY_RENTALS:
                category = Category.VOD;
                break;
            case LIBRARY_RECORDINGS:
                category = Category.RECORDINGS;
                break;
            case LIBRARY_BOOKINGS:
                category = Category.BOOKINGS;
                break;
            default:
                throw new Exception("unknown library filter");
        }
        return category;
    }

    /**
     * Resolves an AppServer source set from a search context and a mode of operation
     *
     * @throws Exception
     */
    private Source[] getSourcesFor(SearchContext context, boolean singleSource) throws Exception
    {
        // A null context counts as TV. singleSource true gives only the context's source; false
        // gives all three with the context's own source first, for example LIBRARY, LINEAR, STORE.
        Source[] sources = null;
        // The default branch throws for a context other than the three listed, which reaches the
        // caller's catch and onError.
        switch (context == null ? SearchContext.TV : context)
        {
            case TV:
                sources = (singleSource ? new Source[] { Source.LINEAR } : new Source[] { Source.LINEAR, Source.STORE, Source.LIBRARY });
                break;
            case LIBRARY:
                sources = (singleSource ? new Source[] { Source.LIBRARY } : new Source[] { Source.LIBRARY, Source.LINEAR, Source.STORE });
                break;
            case STORE:
                sources = (singleSource ? new Source[] { Source.STORE } : new Source[] { Source.STORE, Source.LINEAR, Source.LIBRARY });
                break;
            default:
                throw new Exception("unknown search context");
        }
        return sources;
    }
}
