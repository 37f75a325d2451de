/*
 * Builds the hub's content view. It takes its section from the first descriptor argument, asks
 * AppCache for that section's data, and rebuilds one titled, horizontally scrolling row of tiles
 * per content filter when the data arrives. The static helpers are shared building blocks for
 * tiles, header lines, the scrolling list and pushes. Loading is asynchronous: load clears the
 * rows and requests data, and the onDataLoaded override drops any result whose MAIN_SECTION_KEY is
 * not the current section. If a WATCHLIST filter has no data yet, the view keeps the section's
 * data in sectionData, requests store content, and merges that second answer into it before
 * redrawing.
 */
package com.cisco.veop.client.screens;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterItem;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterType;
import com.cisco.veop.client.screens.ContentFilters.CustomContentFilter;
import com.cisco.veop.client.screens.FullContentScreen.FullContentType;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.MenuModel.ClassificationMenuItem;
import com.cisco.veop.client.widgets.MenuModel.MainSection;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.client.widgets.NavigationBar.NavigationBarAction;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_sdk.dm.DmStoreClassificationList;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The main hub, the first screen of the TV hub: the main sections in its navigation bar and the
 * rows of the selected section (TV, Library, Store or a custom one), one row per content filter.
 * It is pushed with [MenuItem] or with no arguments for the first section.
 */
public class MainHubScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        return new MainHubView(context, getDescriptor());
    }

    /**
     * A content tile of the hub's screens; a tile with a listener opens something.
     */
    static View createTile(BaseScreen screen, String text, View.OnClickListener listener)
    {
        TextView tile = new TextView(screen.getContext());
        tile.setText(text);
        tile.setGravity(Gravity.CENTER);
        tile.setTextColor(ClientUiCommon.textColors.getColor());
        tile.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.tileTitleFont));
        tile.setBackgroundColor(ClientUiCommon.textColors.getDividerColor());
        // Every tile has the same fixed landscape size, with a start and top margin of tileMargin
        // and no end or bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ClientUiCommon.landscapeTileWidth, ClientUiCommon.landscapeTileHeight);
        params.setMarginStart(ClientUiCommon.tileMargin);
        params.topMargin = ClientUiCommon.tileMargin;
        tile.setLayoutParams(params);
        tile.setOnClickListener(listener);
        return tile;
    }

    /**
     * A line of header text: a row's title (or the search screen's buttons, filters and
     * suggestions); one with a listener is tapped.
     */
    static TextView createTitle(BaseScreen screen, String text, View.OnClickListener listener)
    {
        TextView title = new TextView(screen.getContext());
        title.setText(text);
        title.setTextColor(ClientUiCommon.textColors.getColor());
        title.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.headerFont));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.headerTextSize);
        // The padding is two grid units at the start and top, one at the bottom and none at the
        // end; a gridUnit of 8 gives 16, 16, 0 and 8.
        title.setPadding(ClientUiCommon.gridUnit * 2, ClientUiCommon.gridUnit * 2, 0, ClientUiCommon.gridUnit);
        if (listener != null)
        {
            title.setOnClickListener(listener);
        }
        return title;
    }

    /**
     * Adds a scrolling list to the screen, below the view (its navigation bar).
     */
    static LinearLayout addList(BaseScreen screen, View above)
    {
        // The view above gets a fresh generated id so that the BELOW rule can refer to it; calling
        // this again with the same view replaces that id.
        above.setId(View.generateViewId());
        ScrollView scroll = new ScrollView(screen.getContext());
        // The scroll view fills the parent and starts under the given view.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollParams.addRule(RelativeLayout.BELOW, above.getId());
        screen.addView(scroll, scrollParams);

        LinearLayout list = new LinearLayout(screen.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single child, so every row goes into this vertical LinearLayout,
        // which is returned.
        scroll.addView(list);
        return list;
    }

    /**
     * Pushes the screen with the arguments on the host's stack.
     */
    static void push(OverlayScreen host, Class<? extends ContentScreen> screenClass, Serializable... arguments)
    {
        try
        {
            // Varargs become the argument list; with no arguments the list is empty.
            host.getNavigationStack().push(screenClass, Arrays.asList(arguments));
        }
        catch (Exception e)
        {
            // Push failures are only logged, so nothing opens and the caller is not told.
            ErrorLogger.logException(e);
        }
    }

    static class MainHubView extends BaseScreen
    {
        /**
         * The vertical list from addList. Each filter's title line and tile strip is added to it,
         * and it is emptied before every load and redraw.
         */
        private final LinearLayout rows;
        /**
         * The section being shown. onDataLoaded compares it with each result's MAIN_SECTION_KEY to
         * drop stale answers.
         */
        private MenuItem section;
        /** The section's data while its watchlist loads. */
        private AppCache.ScreenData sectionData;

        MainHubView(Context context, StackBase.ScreenDescriptor descriptor)
        {
            super(context, descriptor);

            List<Serializable> arguments = descriptor.arguments;
            // With arguments, index 0 must hold a MenuItem; an empty list or another type throws
            // here. Without arguments, the first configured menu item is used.
            section = (arguments != null) ? (MenuItem) arguments.get(0) : ClientUiCommon.menuItems.get(0);

            // The navigation bar is built before addList, which anchors the list under
            // navigationBar and assigns its id.
            initNavigationBar(context);
            navigationBar.setNavigationBarContentsMainSections(false);
            navigationBar.setActions(false, NavigationBarAction.MAIN_SECTIONS);
            navigationBar.setNavigationBarContentsMainSectionsSelected(section);

            rows = addList(this, navigationBar);
        }

        @Override
        public String getContentViewName()
        {
            return "main_hub";
        }

        @Override
        protected void initOnce(Context context)
        {
            // The first load happens once, for the section chosen in the constructor.
            load();
        }

        /**
         * The hub's own sections switch in place; the others open their screen.
         */
        @Override
        protected void onMainSectionSelected(boolean animated, MenuItem item)
        {
            switch (item.type)
            {
            case TV:
            case LIBRARY:
            case STORE:
            case CUSTOM_SECTION:
                // The section is updated before load, so the data that comes back matches it and
                // passes the stale check.
                section = item;
                navigationBar.setNavigationBarContentsMainSectionsSelected(item);
                load();
                break;
            default:
                super.onMainSectionSelected(animated, item);
                break;
            }
        }

        @Override
        protected void onDataLoaded(AppCache.ScreenData screenData, Exception exception)
        {
            super.onDataLoaded(screenData, exception);
            // A result without MAIN_SECTION_KEY, arriving while sectionData is held, is taken as
            // the watchlist answer. Its values are copied into the held section data, so one map
            // then carries both the section's rows and the watchlist. sectionData is not cleared
            // afterwards.
            if ((screenData != null) && (sectionData != null) && !screenData.values.containsKey(AppCache.MAIN_SECTION_KEY))
            {
                // The watchlist joins the rows of its section.
                sectionData.values.putAll(screenData.values);
                screenData = sectionData;
            }

            // A section left meanwhile is not shown.
            if ((screenData == null) || !section.equals(screenData.values.get(AppCache.MAIN_SECTION_KEY)))
            {
                // This also drops a failed load with null data, and a watchlist answer merged into
                // an earlier section's data, since that data still names the old section.
                return;
            }

            // Rows are rebuilt from scratch, so the redraw after the watchlist arrives replaces
            // the first pass rather than adding to it.
            rows.removeAllViews();
            // Custom sections look up their filters by menuId in mapFilters, the others by section
            // type in menuSections. A missing entry gives null and leaves the hub empty.
            List<ContentFilterItem> filters = (section.type == MainSection.CUSTOM_SECTION) ?
                    ClientUiCommon.mapFilters.get(((ClassificationMenuItem) section).menuId) :
                    ClientUiCommon.menuSections.get(section.type);
            if (filters != null)
            {
                for (ContentFilterItem filter : filters)
                {
                    // The content can be absent when keyOf gives null or the data lacks that key.
                    // addRow then draws nothing, except the fixed manage-recordings row.
                    addRow(filter, screenData.values.get(keyOf(filter)));
                    // The watchlist row is drawn first from what is there, which may be nothing,
                    // and a separate store load is started. Once the merged data carries
                    // MAINHUB_WATCHLIST_KEY, this request is not made again.
                    if ((filter.type == ContentFilterType.WATCHLIST) && !screenData.values.containsKey(AppCache.MAINHUB_WATCHLIST_KEY))
                    {
                        sectionData = screenData;
                        AppCache.getInstance().loadStoreContent(null, null, AppCache.DEFAULT_PAGE_SIZE, screenDataCallback);
                    }
                }
            }
        }

        private void load()
        {
            isLoading = true;
            // Clearing at once keeps the previous section's rows from staying on screen while the
            // new section loads.
            rows.removeAllViews();
            AppCache.getInstance().loadMainSection(section, screenDataCallback);
        }

        /**
         * A row of tiles: the channels (with their event on air), the events or the store
         * categories of one filter (Manage recordings: the recordings and the bookings). A filter
         * with nothing to show gets no row; the title of one with a full content opens it.
         */
        private void addRow(ContentFilterItem filter, Object content)
        {
            // The title string is resolved before any tiles are made. It is final because the
            // title's click listener captures it.
            final String title = EventTextFormatter.getString(titleOf(filter));
            final FullContentType type = fullContentTypeOf(filter);
            LinearLayout tiles = new LinearLayout(getContext());
            // The kind of row is chosen by the runtime type of the cached content, not by the
            // filter, except for the manage-recordings case below.
            if (content instanceof DmChannelList)
            {
                for (DmChannel channel : ((DmChannelList) content).items)
                {
                    // A channel's first event is treated as on air. A channel named A with event B
                    // gives a tile reading "A" and "B" on two lines; a channel with no events
                    // shows its name only.
                    DmEvent onAir = channel.events.items.isEmpty() ? null : channel.events.items.get(0);
                    tiles.addView(createTile(channel.name + ((onAir != null) ? "\n" + onAir.title : ""), channel, onAir));
                }
            }
            else if (content instanceof DmEventList)
            {
                for (DmEvent event : ((DmEventList) content).items)
                {
                    // Event tiles carry no channel.
                    tiles.addView(createTile(event.title, null, event));
                }
            }
            else if (content instanceof DmStoreClassificationList)
            {
                for (final DmStoreClassification item : ((DmStoreClassificationList) content).items)
                {
                    tiles.addView(MainHubScreen.createTile(this, item.title, new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Each classification tile opens the full content of that store
                            // category in the current section.
                            FullContentScreen.open(hostActivity, section, item);
                        }
                    }));
                }
            }
            else if (filter.type == ContentFilterType.LIBRARY_MANAGE_RECORDINGS)
            {
                // The manage-recordings row needs no data: it always has these two fixed tiles,
                // each opening its own full content.
                tiles.addView(createTile(R.string.DIC_FILTER_ROW_RECORDINGS, FullContentType.LIBRARY_MANAGE_RECORDINGS_RECORDINGS));
                tiles.addView(createTile(R.string.DIC_FILTER_ROW_BOOKINGS, FullContentType.LIBRARY_MANAGE_RECORDINGS_BOOKINGS));
            }
            // A filter that produced no tiles adds neither a title nor a strip.
            if (tiles.getChildCount() == 0)
            {
                return;
            }

            // The title is tappable only when fullContentTypeOf gives a type; otherwise
            // createTitle gets a null listener.
            rows.addView(createTitle(this, title, (type == null) ? null : new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FullContentScreen.open(hostActivity, section, title, type, null);
                }
            }));

            HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.addView(tiles);
            rows.addView(scroll);
        }

        /**
         * A tile; an event's tile opens it (its action menu, or a show's episodes).
         */
        private View createTile(String text, final DmChannel channel, final DmEvent event)
        {
            // Only tiles with an event get a listener, so a channel tile without an on-air event
            // opens nothing.
            return MainHubScreen.createTile(this, text, (event == null) ? null : new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The boolean passed is true only when the current section is LIBRARY.
                    FullContentScreen.open(hostActivity, section, section.type == MainSection.LIBRARY, channel, event);
                }
            });
        }

        /**
         * A tile that opens the full content of the type under its text.
         */
        private View createTile(int textId, final FullContentType type)
        {
            // The string is resolved once and used both as the tile's text and as the title of the
            // full content it opens.
            final String text = EventTextFormatter.getString(textId);
            return MainHubScreen.createTile(this, text, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FullContentScreen.open(hostActivity, section, text, type, null);
                }
            });
        }

        /**
         * The full content of a filter's row, of the same purpose; none for a row without one.
         */
        private static FullContentType fullContentTypeOf(ContentFilterItem filter)
        {
            // Three filter types map to a differently named full content, and three have none.
            switch (filter.type)
            {
            case LIBRARY_MOVIES_AND_SHOWS_RECORDING:
                return FullContentType.LIBRARY_MOVIES_AND_SHOWS_RECORDINGS;
            case STORE_RENTALS:
                return FullContentType.LIBRARY_RENTALS;
            case STORE_VOD_CLASSIFICATIONS:
                return FullContentType.STORE_CLASSIFICATIONS;
            case TV_FEATURED:
            case LIBRARY_MANAGE_RECORDINGS:
            case CUSTOM_CONTENT_FILTER:
                return null;
            // Every remaining filter type is mapped by name. valueOf throws
            // IllegalArgumentException for a type with no FullContentType constant of the same
            // name.
            default:
                // The other filters have a full content of the same name.
                return FullContentType.valueOf(filter.type.name());
            }
        }

        private static String keyOf(ContentFilterItem filter)
        {
            // Maps a filter to its AppCache data key. TV_STORE_FOR_YOU and STORE_FOR_YOU share a
            // key, a custom filter carries its own key, and any unlisted type gets null.
            switch (filter.type)
            {
            case TV_ON_AIR:
                return AppCache.MAINHUB_TV_ON_AIR_KEY;
            case TV_FEATURED:
                return AppCache.MAINHUB_TV_FEATURED_KEY;
            case TV_FOR_YOU:
                return AppCache.MAINHUB_TV_FOR_YOU_KEY;
            case TV_VOD_EDITOR:
                return AppCache.MAINHUB_TV_VOD_EDITOR_KEY;
            case TV_STORE_FOR_YOU:
            case STORE_FOR_YOU:
                return AppCache.MAINHUB_STORE_FOR_YOU_KEY;
            case FAVORITE_CHANNELS:
                return AppCache.MAINHUB_FAVORITE_CHANNELS_KEY;
            case LIBRARY_NEXT_TO_SEE_RECORDINGS:
                return AppCache.MAINHUB_LIBRARY_NEXT_TO_SEE_KEY;
            case LIBRARY_MOVIES_AND_SHOWS_RECORDING:
                return AppCache.MAINHUB_LIBRARY_MOVIES_AND_SHOWS_KEY;
            case LIBRARY_SERIES_RECORDINGS:
                return AppCache.MAINHUB_LIBRARY_SERIES_RECORDINGS_KEY;
            case LIBRARY_RECORDINGS:
                return AppCache.MAINHUB_LIBRARY_RECORDINGS_KEY;
            case LIBRARY_BOOKINGS:
                return AppCache.MAINHUB_LIBRARY_BOOKINGS_KEY;
            case LIBRARY_RENTALS:
                return AppCache.MAINHUB_LIBRARY_VOD_RENTALS_KEY;
            case STORE_RENTALS:
                return AppCache.STORE_MENU_VOD_RENTALS_KEY;
            case STORE_VOD_CLASSIFICATIONS:
                return AppCache.MAINHUB_STORE_ROOT_KEY;
            case WATCHLIST:
                return AppCache.MAINHUB_WATCHLIST_KEY;
            case RECENTLY_VIEWED:
                return AppCache.MAINHUB_RECENTLY_VIEWED_KEY;
            case CUSTOM_CONTENT_FILTER:
                return ((CustomContentFilter) filter).key;
            default:
                return null;
            }
        }

        private static int titleOf(ContentFilterItem filter)
        {
            // Gives the filter's row title as a string resource id. Types not listed here, such as
            // TV_FEATURED, TV_VOD_EDITOR and CUSTOM_CONTENT_FILTER, all get the editorial title.
            switch (filter.type)
            {
            case TV_ON_AIR:
                return R.string.DIC_FILTER_TV_ON_AIR;
            case TV_FOR_YOU:
                return R.string.DIC_FILTER_FOR_YOU;
            case TV_STORE_FOR_YOU:
            case STORE_FOR_YOU:
                return R.string.DIC_FILTER_VOD_FOR_YOU;
            case FAVORITE_CHANNELS:
                return R.string.DIC_FILTER_FAVORITE_CHANNELS;
            case LIBRARY_NEXT_TO_SEE_RECORDINGS:
                return R.string.DIC_FILTER_LIBRARY_NEXT_TO_SEE_RECORDINGS;
            case LIBRARY_MOVIES_AND_SHOWS_RECORDING:
                return R.string.DIC_FILTER_LIBRARY_MOVIES_AND_SHOWS_RECORDINGS;
            case LIBRARY_SERIES_RECORDINGS:
                return R.string.DIC_FILTER_LIBRARY_SERIES_RECORDINGS;
            case LIBRARY_MANAGE_RECORDINGS:
                return R.string.DIC_FILTER_LIBRARY_MANAGE_RECORDINGS;
            case LIBRARY_RECORDINGS:
                return R.string.DIC_FILTER_ROW_RECORDINGS;
            case LIBRARY_BOOKINGS:
                return R.string.DIC_FILTER_ROW_BOOKINGS;
            case LIBRARY_RENTALS:
            case STORE_RENTALS:
                return R.string.DIC_FILTER_LIBRARY_RENTALS;
            case WATCHLIST:
                return R.string.DIC_FILTER_WATCHLIST;
            case RECENTLY_VIEWED:
                return R.string.DIC_FILTER_RECENTLY_VIEWED;
            case STORE_VOD_CLASSIFICATIONS:
                return R.string.DIC_MAIN_HUB_STORE;
            default:
                return R.string.DIC_MENU_SORT_BY_EDITORIAL;
            }
        }
    }
}
