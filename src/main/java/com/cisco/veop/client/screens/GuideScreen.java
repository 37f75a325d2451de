/*
 * Shows a TV guide as a horizontally scrolling, cyclic strip of channel columns, each holding a
 * vertical list of that channel's events for the chosen day, with a two-hourly hour header, a
 * drop-down date list and an alphabetical channel list with fast-scroll. After initOnce registers
 * AppCache listeners and requests the channel list, onDataLoaded posts applyChannels, which
 * installs a ChannelScrollerAdapter; binding a column with no cached events prefetches a page of
 * PAGE_SIZE channels through eventLoader, whose results are cached per channel and trigger a
 * refresh that rebinds columns with a ProgramRowAdapter. The fields startTime, isToday and
 * selectedHourIndex are shared state: the loader reads the first two to size each request, and
 * every column scrolls to the third. Date, hour and channel choices rebuild or rescroll the
 * columns, and a one-time tooltip image can cover the whole screen.
 */
package com.cisco.veop.client.screens;

import static com.cisco.veop.client.ClientUiCommon.*;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.ColorBlend;
import com.cisco.veop.client.appcache.OrientationManager;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.TooltipManager;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.client.widgets.adapters.ChannelEventsCallback;
import com.cisco.veop.client.widgets.adapters.ChannelEventsLoader;
import com.cisco.veop.client.widgets.adapters.EventListAdapter;
import com.cisco.veop.client.widgets.navigation.CrumbTrail;
import com.cisco.veop.client.widgets.MenuModel.MainSection;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.client.widgets.NavigationBar.NavigationBarAction;
import com.cisco.veop.client.widgets.NavigationBar.NavigationListener;
import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.log.TimeUtils;
import com.cisco.veop.sf_sdk.tracking.ViewTracker;
import com.cisco.veop.sf_ui.epg.EpgLogoView;
import com.cisco.veop.sf_ui.epg.ScrollerHost;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerClickListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerPosition;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerTouchCallback;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.ColorUtils;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.utils.TextMeasurer;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Lint's ViewConstructor check is suppressed because the screen is built only through the
 * (Context, ScreenDescriptor) constructor, not the standard View constructors.
 */
@SuppressLint("ViewConstructor")
public class GuideScreen extends BaseScreen {

    /**
     * Number of channels fetched per events request and the size of the prefetch windows; channel
     * positions are rounded down to a multiple of it, so position 12 belongs to the page starting
     * at 10.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * SINGLE_STEP is the count passed when one channel is reloaded; DOUBLE_STEP is the two-hour
     * spacing of the hour header (twelve labels at 0, 2, ..., 22) and the number of columns
     * evictOutsideWindow backs off before the first visible one.
     */
    private static final int SINGLE_STEP = 1;
    private static final int DOUBLE_STEP = SINGLE_STEP * 2;
    /**
     * Milliseconds in one day, used as the request duration for days other than today and to find
     * the next midnight.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * Stored as startMillis of the catch-up entry in the date list; the item click handler tests
     * for it to open the catch-up screen instead of changing the day.
     */
    private static final int CATCHUP_ID = -1;

    /**
     * Number of day entries in the date list, starting with today; the catch-up entry, when
     * present, comes on top of this count.
     */
    private static final int DAYS_COUNT = ClientFlags.guideDayCount;
    /**
     * Background of the letter headers in the channel list; DIVIDER_COLOR below draws the
     * one-pixel separators of both drop-down lists.
     */
    private static final int HEADER_BACKGROUND_COLOR = ColorBlend.blend(TEXT_COLOR.getColor(), ClientUiCommon.BLEND_LIGHT);
    private static final int DIVIDER_COLOR = ColorBlend.blend(TEXT_COLOR.getColor(), ClientUiCommon.BLEND_DARK);
    
    /**
     * Static, so it is shared by every GuideScreen in the process: only the first applyChannels
     * call may start at ClientFlags.defaultStartChannelNumber, later ones start at the playing
     * channel.
     */
    private static boolean firstLoad = true;

    /**
     * An hour of day, always even (0, 2, ..., 22), not a label index: 14 selects the eighth label.
     * EventScroller.onAttach reads it so newly attached columns open at this hour.
     */
    private int selectedHourIndex = 0;
    /**
     * Width in pixels of the widest hour label measured in the bold font; every label gets this
     * width and selectHour uses it to centre the selected one.
     */
    private int maxHourLabelWidth = 0;

    /**
     * Start of the requested time range: the current instant when today is shown, otherwise
     * midnight of the chosen day. The loader, the date label text and the bold entry of the date
     * list all read it.
     */
    private long startTime = 0;
    /**
     * When true the loader requests only up to the next midnight and selectHour disables the hours
     * already past.
     */
    private boolean isToday = true;
    
    /**
     * Set by setTooltipVisible; onTooltipLoaded shows a bitmap only while this is still true, so
     * an image arriving after a hide is dropped.
     */
    private boolean tooltipRequested = false;
    private ImageView tooltipImage = null;

    /**
     * Null until applyChannels runs, so onChannelUpdated and onDateSelected check it first. The
     * same object is handed to each ChannelScrollerAdapter, so in-place replacements by
     * onChannelUpdated are seen by the adapter too.
     */
    private DmChannelList channelList = null;
    private StyledTextView channelsLabel = null;
    private StyledTextView dateLabel = null;
    private ListView dateListView = null;
    /**
     * Arrow drawn at the end of the date label: down while the date list is closed, up while it is
     * open.
     */
    private Drawable arrowDownDrawable = null;
    private Drawable arrowUpDrawable = null;

    private ListView channelListView = null;
    private TimelineScroller timelineScroller = null;
    private HorizontalScrollView hoursScrollView = null;

 
    /**
     * Callbacks of event requests still in flight: each is added before its AppCache call and
     * removed on the UI thread when its result or error is delivered.
     */
    private final List<AppCache.DataCallback> pendingRequests = new ArrayList<> ();
    
    /**
     * Forwards AppCache event replacements through onEventUpdated to the visible columns and to
     * the adapter's event cache.
     */
    private final AppCache.EventReplaceListener channelEventListener = new AppCache.EventReplaceListener() {
        @Override
        public void onEventReplaced(DmChannel channel, DmEvent oldEvent, DmEvent newEvent) {
            onEventUpdated(channel, oldEvent, newEvent);
        }
    };
    
    /**
     * Forwards AppCache channel replacements to onChannelUpdated, which swaps the channel in
     * channelList and reloads its events.
     */
    private final AppCache.ChannelReplaceListener channelListListener = new AppCache.ChannelReplaceListener() {
        @Override
        public void onChannelReplaced(DmChannel oldChannel, DmChannel newChannel) {
            onChannelUpdated(oldChannel, newChannel);
        }
    };
    
    /**
     * Bridge between ChannelScrollerAdapter and AppCache: loadEvents starts a request for a page
     * of channels over the current day range, and onEventsLoaded, called by the adapter once it
     * has cached a result, posts a refresh so columns rebind with their events.
     */
    private final ChannelEventsLoader eventLoader = new ChannelEventsLoader() {
        @Override
        public void loadEvents(final boolean forward, final Object item, final int count, final ChannelEventsCallback callback) {
            // Load data using AppCache.
            final AppCache.DataCallback channelCallback = new AppCache.DataCallback() {
                @Override
                public void onData(AppCache.ScreenData data) {
                    deliver(data, null);
                }
                @Override
                public void onError(Exception e) {
                    deliver(null, e);
                }
                // Both success and failure land here; the work is posted to uiHandler so
                // pendingRequests and the adapter callback are only touched on the UI thread, and
                // nothing is delivered when getContext() returns null.
                private void deliver(final AppCache.ScreenData data, final Exception e) {
                    if (e != null) {
                        // Log quietly.
                        ErrorLogger.logException(e);
                    }
                    // Captures the DataCallback itself, since inside the Runnable 'this' is the
                    // Runnable and the remove would not find the tracked callback.
                    final AppCache.DataCallback f = this;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Remove pending request item.
                            pendingRequests.remove(f);
                            if (getContext() != null) {
                                if (e != null) {
                                    // Without a callback a failure is only logged a second time
                                    // and nobody retries.
                                    if (callback != null) {
                                        callback.onFailed(e, forward, item, count);
                                    } else {
                                        // Log quietly.
                                        ErrorLogger.logException(e);
                                    }
                                } else {
                                    // The loaded channels with their events arrive under this key;
                                    // ChannelScrollerAdapter.onEventsLoaded casts the object to
                                    // DmChannelList.
                                    final Object events = data.values.get("SCREEN_DATA_GUIDE_GRID_EVENTS");
                                    if (callback != null) {
                                        callback.onLoaded(events, forward, item, count);
                                    }
                                }
                            }
                        }
                    });
                }
            };
            
            // Track pending request.
            pendingRequests.add(channelCallback);
            
            // Today is loaded from startTime (now) up to the next midnight, other days for a full
            // day. Example: startTime at 15:30 gives an end of 24:00 and a duration of 8.5 hours,
            // 30,600,000 ms.
            long duration = ONE_DAY_MILLIS;
            if (isToday) {
                long end = TimeUtils.getStartOfDay(startTime) + ONE_DAY_MILLIS;
                duration = end - startTime;
            }
            
            // PAGE_SIZE is always sent to AppCache here; the count argument is only handed back to
            // the callback with the result.
            AppCache.getInstance().loadChannelEvents((DmChannel) item, PAGE_SIZE, startTime, duration, channelCallback);
        }
        @Override
        public void onEventsLoaded(boolean forward, Object item, int count) {
            // Posted so the refresh runs on the UI thread after the adapter has stored the events;
            // the rebind then finds them in its cache.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    timelineScroller.refresh();
                }
            });
        }
    };
    
  
    /**
     * Orders channels by name with String.compareTo, so upper-case names sort before lower-case
     * ones; ChannelSectionAdapter uses it within each letter section.
     */
    final Comparator<DmChannel> channelNameComparator = new Comparator<DmChannel>() {
        public int compare(DmChannel channel0, DmChannel channel1) {
            return channel0.name.compareTo(channel1.name);
        }
    };
    
    /**
     * headerHeight is the channel header at the top of each column, rowHeight the whole column
     * below the hour header, eventAreaHeight what remains for the event list. Example: screen
     * height 1920, ROW_HEIGHT 100 and BOTTOM_BAR_HEIGHT 150 give gridHeight 1670 and rowHeight
     * 1570; a 200 header leaves 1370 for events.
     */
    private final int headerHeight;
    private final int rowHeight;
    private final int eventAreaHeight;
    private final int columnWidth;
    
  
    /**
     * Posted by scheduleHideTooltip; it first removes any other queued copy of itself, then hides
     * the tooltip.
     */
    private final Runnable hideTooltipRunnable = new Runnable() {
        @Override
        public void run() {
            cancelHideTooltip();
            setTooltipVisible(false);
        }
    };
    
    /**
     * ImageLoader results are handed on through TaskRunner.post, so onTooltipLoaded runs as a
     * TaskRunner task rather than inside the loader's own callback.
     */
    private final ImageLoader.ImageCallback tooltipCallback = new ImageLoader.ImageCallback() {
        @Override
        public void onImageLoaded(final Object requester, final String url, final Bitmap bitmap) {
            TaskRunner.post(new TaskRunner.Task() {
                @Override
                public void execute() {
                    onTooltipLoaded(url, bitmap, null);
                }
            });
        }
        
        @Override
        public void onImageFailed(final Object requester, final String url, final Exception rawError) {
            TaskRunner.post(new TaskRunner.Task() {
                @Override
                public void execute() {
                    onTooltipLoaded(url, null, rawError);
                }
            });
        }
    };

    /**
     * Builds the whole view tree in layout order; the order of the addView calls and of the
     * bringToFront calls at the end decides which views overlap which. Channels are not loaded
     * here but in initOnce.
     */
    public GuideScreen(Context context, StackBase.ScreenDescriptor descriptor) {
        super(context, descriptor);
        
        // Initialize start time.
        final long now = Clock.getInstance().now();
        // isToday starts true, so the first loads run from now to midnight.
        startTime = now;
        
        // Initialize offset to the currently selected hour.
        final int hourOfDay = TimeUtils.getHourOfDay(startTime);
        // Rounds down to an even hour to match the labels: 15 gives 15 - 1 = 14, while 14 stays
        // 14.
        selectedHourIndex = hourOfDay - hourOfDay % DOUBLE_STEP;

        // Initialize metrics.
        final int screenWidth = ClientUiCommon.getScreenWidth();

        // Height left for the guide between the top label row and the bottom bar; the hour header
        // takes ROW_HEIGHT of it and the columns the rest.
        final int gridHeight = ClientUiCommon.getScreenHeight() - ROW_HEIGHT - BOTTOM_BAR_HEIGHT;
        final int hoursHeight = ROW_HEIGHT;
        final int hoursWidth = HOURS_SCROLL_WIDTH;
        // The drop-down lists start just below the top row and its divider and fill the rest of
        // the screen height.
        final int dateListHeight = getScreenHeight() - ROW_HEIGHT - DIVIDER_HEIGHT;

        headerHeight = HEADER_HEIGHT;

        rowHeight = gridHeight - hoursHeight;
        eventAreaHeight = rowHeight - headerHeight;
        columnWidth = COLUMN_WIDTH;
        
        // Set background gradient.
        setBackgroundGradient(this, GRADIENT_STYLE);
        

        
        initNavigationBar(context);
        
        // Default actions; the panel toggles switch to a single CLOSE action while a list is open
        // and restore these when it closes.
        navigationBar.setActions(false, NavigationBarAction.SETTINGS, NavigationBarAction.SEARCH);

        navigationBar.setNavigationBarListener(new NavigationListener() {

            @Override
            public boolean onNavigationAction(NavigationBarAction action, Object item) {

                boolean handled = false;
                // CLOSE is only offered while a panel is open, so it collapses whichever panel is
                // showing; other actions return false for the caller to handle.
                if (action == NavigationBarAction.CLOSE) {
                    hideOpenPanels();
                    handled = true;
                }
                return handled;
            }
        });
    
        buildMainNavigation(context);
        
        mainNavigationBar.setNavigationBarContentsMainSections(false);
        mainNavigationBar.setNavigationBarContentsMainSectionsSelected(new MenuItem(MainSection.GUIDE));
        mainNavigationBar.setNavigationBarListener(new NavigationListener() {
            @Override
            public boolean onNavigationAction(NavigationBarAction action, Object item) {
                // Only section changes from the main bar are handled here; anything else returns
                // false.
                boolean handled = true;
                if (action == NavigationBarAction.MAIN_SECTIONS) {
                    onMainSectionSelected(true, (MenuItem) item);
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        

        // Both arrows are tinted in the accent colour at half the icon size; the date label swaps
        // between them as the date list opens and closes.
        arrowDownDrawable = ColorUtils.createTintedDrawable(R.drawable.timeline_arrow_down, 0, ICON_SIZE / 2, ACCENT_COLOR.getColor());
        arrowUpDrawable = ColorUtils.createTintedDrawable(R.drawable.timeline_arrow_up, 0, ICON_SIZE / 2, ACCENT_COLOR.getColor());
        
        // Add channel and date labels.
        channelsLabel = new StyledTextView(context);
        {
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ROW_HEIGHT);
            lp.addRule(RelativeLayout.ALIGN_START);
            channelsLabel.setLayoutParams(lp);

            channelsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_LARGE);
            channelsLabel.setTypeface(getTypeface(FONT_REGULAR));
            channelsLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            channelsLabel.setPaddingRelative(PADDING_START, 0, 0, 0);
            channelsLabel.setUiTextCase(textCase);
            channelsLabel.setText(EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_CHANNELS));
            channelsLabel.setTextColor(ACCENT_COLOR.getColor());

            channelsLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label only opens the list; it is closed through CLOSE, back, or picking
                    // a channel.
                    if (channelListView.getVisibility() != View.VISIBLE) {
                        toggleChannelList(true);
                    }
                }
            });

            addView(channelsLabel);
        }
        dateLabel = new StyledTextView(context);
        {
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ROW_HEIGHT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dateLabel.setLayoutParams(lp);
            dateLabel.setCompoundDrawablesRelative(null, null, arrowDownDrawable, null);

            dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);
            dateLabel.setTypeface(getTypeface(FONT_REGULAR));
            dateLabel.setUiTextCase(textCase);
            dateLabel.setText(EventTextFormatter.getString(R.string.DIC_TODAY));
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setCompoundDrawablePadding(PADDING_SMALL);
            // setCompoundDrawablesRelative uses the drawable's own bounds, so createTintedDrawable
            // must have set them; the start padding equals the arrow plus its gap so the text
            // stays centred despite the drawable at the end.
            dateLabel.setPaddingRelative(PADDING_SMALL + arrowDownDrawable.getBounds().width(), 0, 0, 0);
            dateLabel.setTextColor(ACCENT_COLOR.getColor());

            dateLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the list when it is hidden and closes it otherwise, always animated.
                    toggleDateList((dateListView.getVisibility() != View.VISIBLE), true);
                }
            });

            addView(dateLabel);
        }

        // Add hour header.
        {
            // The labels sit in a horizontal scroller below the top row; selectHour reads the
            // scroller's first child, so buildHourHeader has to run before the first selectHour
            // call.
            hoursScrollView = new HorizontalScrollView(context);

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(hoursWidth, hoursHeight);
            lp.topMargin = ROW_HEIGHT;
            hoursScrollView.setLayoutParams(lp);
            hoursScrollView.setHorizontalScrollBarEnabled(false);
            hoursScrollView.setHorizontalFadingEdgeEnabled(false);
            hoursScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            hoursScrollView.computeScroll();
            addView(hoursScrollView);

            buildHourHeader(context);
            
            // Initial selection with no animation.
            selectHour(selectedHourIndex, false);
        }

        // Add events view.
        {
            // Spans the screen width below the top row and the hour header; its adapter is set
            // later by applyChannels once channels arrive.
            timelineScroller = new TimelineScroller(context);

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, rowHeight);
            lp.topMargin = ROW_HEIGHT + hoursHeight;
            timelineScroller.setLayoutParams(lp);
            setBackgroundGradient(timelineScroller, GRADIENT_STYLE);

            addView(timelineScroller);
        }
        
        // Add dividers.
        {
            final View grid = new View(context);

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, DIVIDER_HEIGHT);
            // Centres the divider on the boundary under the top row by shifting it up half its
            // height.
            lp.topMargin = ROW_HEIGHT - DIVIDER_HEIGHT / 2;

            grid.setBackgroundColor(LINE_COLOR);
            grid.setLayoutParams(lp);

            addView(grid);
        }
        {
            final View grid = new View(context);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, DIVIDER_HEIGHT);
            // Same centring on the boundary under the hour header.
            lp.topMargin = ROW_HEIGHT + hoursHeight - DIVIDER_HEIGHT / 2;

            grid.setBackgroundColor(LINE_COLOR);
            grid.setLayoutParams(lp);

            addView(grid);
        }

        // Add hidden items view.
        final List<DateItem> dateItems = buildDateItems();
        {
            dateListView = new ListView(context);

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateListHeight);
            lp.topMargin = ROW_HEIGHT + DIVIDER_HEIGHT;
            dateListView.setLayoutParams(lp);

            dateListView.setVerticalScrollBarEnabled(false);
            dateListView.setVerticalFadingEdgeEnabled(false);
            dateListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            dateListView.setDivider(new ColorDrawable(DIVIDER_COLOR));
            dateListView.setDividerHeight(1);
            // An empty StateListDrawable as selector draws no pressed or focused highlight.
            dateListView.setSelector(new StateListDrawable());
            
            setBackgroundGradient(dateListView, GRADIENT_STYLE);

            final ListAdapter adapter = new ChannelListAdapter(context, dateItems);
            dateListView.setAdapter(adapter);
            
            dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!dateItems.isEmpty() && position < dateItems.size()) {
						// The catch-up entry opens the catch-up channel list with a crumb trail
						// back to the selected main section; the date list is left as it is.
						if (dateItems.get(position).startMillis == CATCHUP_ID) {
							
						    // Goes to catchup wheel
							final NavigationBarAction actions[] = { NavigationBarAction.BACK,
									NavigationBarAction.CRUMBTRAIL, NavigationBarAction.SEARCH };
							final CrumbTrail trail = new CrumbTrail(actions, "< ");
							trail.selectedItem = mainNavigationBar.getNavigationBarContentsMainSectionsSelected();
							
							try {
								hostActivity.getNavigationStack().push(
										FullContentScreen.class,
										Arrays.asList(new Serializable[]{trail,
												FullContentScreen.FullContentType.TV_CATCHUP_CHANNELS}));
								
							} catch (Exception e) {
								ErrorLogger.logException(e);
							}
						} else {
							// onDateSelected runs before the close so the closing animation, which
							// sets the label from formatDayLabel(startTime), already shows the new
							// day.
							onDateSelected(dateItems.get(position).startMillis);
                            toggleDateList(false, true);
						}
                    }
                }
            });

            // Starts hidden and fully transparent, so the first toggle fades it in from 0.
            dateListView.setVisibility(View.GONE);
            dateListView.setAlpha(0);

            addView(dateListView);
          
        }

        // Add alphabetical list of channels.
        {
            // Uses the themed subclass so the fast-scroll style applies; its adapter is set in
            // applyChannels.
            channelListView = new FastScrollListView(context);

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateListHeight);
            lp.topMargin = ROW_HEIGHT + DIVIDER_HEIGHT;
            channelListView.setLayoutParams(lp);
            setBackgroundGradient(channelListView, GRADIENT_STYLE);

            channelListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            channelListView.setVerticalScrollBarEnabled(false);
            channelListView.setVerticalFadingEdgeEnabled(false);
            channelListView.setFastScrollAlwaysVisible(true);
            channelListView.setFastScrollEnabled(true);
            channelListView.setSelector(new StateListDrawable());
            channelListView.setDivider(new ColorDrawable(DIVIDER_COLOR));
            channelListView.setDividerHeight(1);
            channelListView.setVisibility(View.GONE);
            channelListView.setAlpha(0);
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Object item = parent.getItemAtPosition(position);
                    // Section headers are Strings and are ignored. A channel jumps the timeline by
                    // setting the current adapter again with a ScrollerPosition built from the
                    // channel's index in channelList.
                    if (item != null && item instanceof DmChannel) {
                        final DmChannel channel = (DmChannel) item;
                        final int channelPosition = channelList.items.indexOf(channel);
                        // indexOf gives -1 for a channel not in channelList, and then the list
                        // simply stays open.
                        if (channelPosition >= 0) {
                            final ScrollerPosition scrollerPosition = new ScrollerPosition(channelPosition, 0);
                            timelineScroller.setScrollerAdapter(timelineScroller.getScrollerAdapter(), scrollerPosition);
                            toggleChannelList(false);
                        }
                    }
                }
            });

            addView(channelListView);
          
        }

        // Add tooltip
        {
            tooltipImage = new ImageView(context);
            // Full-screen image over the guide; a tap on it hides it.
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ClientUiCommon.getScreenWidth(), ClientUiCommon.getScreenHeight());
            tooltipImage.setLayoutParams(lp);
            tooltipImage.setScaleType(ImageView.ScaleType.FIT_XY);
            tooltipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTooltipVisible(false);
                }
            });
            addView(tooltipImage);
        }

        // Bring bar and panels to front.
        navigationBar.bringToFront();
        // Later bringToFront calls end up on top, so the labels stay above the open lists and
        // remain tappable while a list is shown; the tooltip is raised again when its image loads.
        navigationBar.bringToFront();
        dateListView.bringToFront();
        channelListView.bringToFront();
        dateLabel.bringToFront();
        channelsLabel.bringToFront();
        
        
        // Register analysis elements.
        final ViewTracker tracker = ViewTracker.getInstance();
        if (tracker != null) {
            tracker.register(dateLabel, new ViewTracker.TrackingItem("guide_date", true));
        }
    }
    
    @Override
    public void onShow(OverlayScreen fromScreen, ScreenStack.TransitionType transitionType) {
        super.onShow(fromScreen, transitionType);
        
        // Each show switches OrientationManager to VERTICAL and saves and stops playback before
        // the tooltip decision.
        OrientationManager.getInstance().setOrientation(ClientUiCommon.ScreenOrientation.VERTICAL);
        
        // Pause and remember playback.
        PlaybackController.getInstance().saveStateAndStop();
        
        // The tooltip can only appear on the first show, with tooltips enabled and the
        // TooltipManager agreeing; any other show hides it.
        if (isFirstShow && ClientFlags.tooltipsEnabled) {
            final TooltipManager manager = TooltipManager.getInstance();
            setTooltipVisible(manager.shouldShowTooltip("TOOLTIP_GUIDE_SCREEN"));
        } else {
            setTooltipVisible(false);
        }
    }
    
    @Override
    public void onHide(OverlayScreen toScreen, ScreenStack.TransitionType transitionType) {
        super.onHide(toScreen, transitionType);

        // Marks the screen hidden so later tooltip changes skip their fades.
        isScreenShown = false;

        // The auto-hide is armed only when a tooltip was requested; it fires 15 s later.
        if (tooltipRequested) {
            // Schedule the tooltip to hide itself after some time has expired.
            scheduleHideTooltip();
        }
        
        Analytics.trackScreen("TV_GUIDE");
        
    }

    /**
     * Closes the date list without animation; does nothing when it is not visible.
     */
    public void collapseDateList() {
        if (dateListView.getVisibility() == View.VISIBLE) {
            toggleDateList(false, false);
        }
    }

    @Override
    public String getContentViewName() {

        // The date list wins over the tooltip when both are visible; the guide name is the
        // fallback.
        if (dateListView.getVisibility() == View.VISIBLE)
            return "dates_selection_view";
        
        if (tooltipImage.getVisibility() == View.VISIBLE){
            return "tips";
        }

        return "guide";
    }

    // ------------------------------------------------------------------
    // BaseScreen methods
    // ------------------------------------------------------------------
    @Override
    protected void initOnce(Context context) {
        // needsDataLoad makes registration and the channel load happen only once.
        if (needsDataLoad) {
            // Cleared before registering so listeners and the channel request happen once; the
            // listeners are removed again in onDetach.
            needsDataLoad = false;
            final AppCache appCache = AppCache.getInstance();
            appCache.addEventReplaceListener(channelEventListener);
            appCache.addChannelReplaceListener(channelListListener);

            // Load guide channels.
            appCache.loadGuideChannels(true, null, 5, screenDataCallback);
        }
        
    }
    
    @Override
    protected void onDataLoaded(AppCache.ScreenData data, Exception e) {
        // Errors are only logged and the guide stays empty; a good result is applied on the UI
        // thread, and a failed cast or missing data is caught and logged.
        if (e != null) {
            // Log quietly.
            ErrorLogger.logException(e);
        } else {
            try {
                // Read contents of data package.
                final DmChannelList list = (DmChannelList) data.values.get("SCREEN_DATA_GUIDE_CHANNELS");

                // Apply channels in UI thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyChannels(list);
                    }
                });

            } catch (Exception e2) {
                // Log quietly.
                ErrorLogger.logException(e2);
            }
        }
    }
    
    @Override
    public void onDetach() {
        // Unregisters the AppCache listeners added in initOnce so replacements stop reaching this
        // screen.
        final AppCache appCache = AppCache.getInstance();
        appCache.removeEventReplaceListener(channelEventListener);
        appCache.removeChannelReplaceListener(channelListListener);
    }
    
    @Override
    public boolean handleBack() {
        // Back first closes an open panel and reaches the base behaviour only when none is open.
        boolean processed = hideOpenPanels();
        if (!processed) {
            processed = super.handleBack();
        }
        return processed;
    }

    private void onEventUpdated(DmChannel channel, DmEvent oldEvent, DmEvent newEvent) {
        // Visible columns replace the event and the adapter cache is patched, so columns bound
        // later also show the new event.
        timelineScroller.propagateEvent(channel, oldEvent, newEvent);
    }
    
    private void onChannelUpdated(DmChannel oldChannel, DmChannel newChannel) {
        // Updates arriving before channelList exists are ignored.
        if (getContext() != null) {
            // Patch channel's list of channels, once it has come.
            if (oldChannel != null && newChannel != null && channelList != null) {
                // Replacing at the same index keeps column positions stable. Example: an old
                // channel at index 3 is swapped for the new one at 3, and index 3 is then
                // requested again through loadChannel with the new channel.
                final int index = channelList.items.indexOf(oldChannel);
                if (index >= 0) {
                    channelList.items.remove(index);
                    channelList.items.add(index, newChannel);
                }

                // Refresh current visible channels.
                final ChannelScrollerAdapter adapter = (ChannelScrollerAdapter) timelineScroller.getScrollerAdapter();
                // No adapter exists yet when channelList was empty, so nothing is reloaded then.
                if (adapter != null && index >= 0) {
                    adapter.loadChannel(index);
                }
            }
        }
    }

    private void applyChannels(DmChannelList list) {
        if (getContext() != null) {
            // Runs on the UI thread; a null list becomes an empty DmChannelList.
            channelList = list != null ? list : new DmChannelList();

            ScrollerPosition scrollerPosition;
            // Example: configured number 101 found at index 7 gives a start position of 7; a match
            // at index 0 or no match leaves the position null, as does a playing channel that is
            // first or absent from the list.
            if (firstLoad && ClientFlags.defaultStartChannelNumber != 0) {
                // On first load start at the configured channel number.
                int startIndex = 0;
                final int size = channelList.items.size();
                for (int index = 0; index < size; index++) {
                    if (channelList.items.get(index).number == ClientFlags.defaultStartChannelNumber) {
                        startIndex = index;
                        break;
                    }
                }
                scrollerPosition = startIndex > 0 ? new ScrollerPosition(startIndex, 0) : null;
            } else {
                // Otherwise start at the current channel.
                final DmChannel currentChannel = PlaybackController.getInstance().getCurrentChannel();
                final int index = channelList.items.indexOf(currentChannel);
                scrollerPosition = index > 0 ? new ScrollerPosition(index, 0) : null;
            }
            // Cleared even when the list is empty, so the configured start channel is tried only
            // once per process.
            firstLoad = false;

            // An empty list installs no adapters, leaving the timeline and channel list unchanged;
            // the hour header is still updated.
            if (channelList != null && channelList.items.size() > 0) {
                timelineScroller.setScrollerAdapter(new ChannelScrollerAdapter(channelList, eventLoader), scrollerPosition);
                channelListView.setAdapter(new ChannelSectionAdapter(channelList.items));
            }
            setHourOffset(selectedHourIndex, true);
        }
    }
    
    /**
     * Creates twelve labels for hours 0, 2, ..., 22 of today, each tagged with its hour so a tap
     * calls setHourOffset with that hour.
     */
    private void buildHourHeader(Context context) {
        // Add hour header items.
        final LinearLayout hourLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;

        hourLayout.setLayoutParams(lp);
        hourLayout.setOrientation(LinearLayout.HORIZONTAL);
        hoursScrollView.addView(hourLayout);

        final View.OnClickListener hoursClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Integer offset = (Integer) view.getTag();
                setHourOffset(offset, true);
            }
        };
        final long nowMillis = Clock.getInstance().now();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);

        final String hours[] = new String[12];
        for (int hourIndex = 0; hourIndex < 12; hourIndex++) {
            // Only hour and minute are changed, so the date stays today; the label text comes from
            // EventTextFormatter.formatHour.
            calendar.set(Calendar.HOUR_OF_DAY, hourIndex * DOUBLE_STEP);
            calendar.set(Calendar.MINUTE, 0);

            final String text = String.format(" %s ", EventTextFormatter.formatHour(calendar.getTimeInMillis()));

            // Widths are measured in the bold font because the selected label switches to bold, so
            // giving every label this width keeps widths fixed on selection.
            maxHourLabelWidth = Math.max(maxHourLabelWidth, TextMeasurer.measureWidth(text, getTypeface(FONT_BOLD), TEXT_SIZE_SMALL));
            
            hours[hourIndex] = text;
        }
        
        for (int hour = 0; hour < 12; hour++) {
            final StyledTextView hourView = new StyledTextView(context);
            hourView.setWidth(maxHourLabelWidth);
            hourView.setTypeface(getTypeface(FONT_LIGHT));
            hourView.setText(hours[hour]);
            hourView.setTag(Integer.valueOf(hour * DOUBLE_STEP));
            hourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);
            hourView.setGravity(Gravity.CENTER);
            hourView.setOnClickListener(hoursClickListener);
            
            hourLayout.addView(hourView);
            
            // Register analysis elements.
            final ViewTracker tracker = ViewTracker.getInstance();
            if (tracker != null) {
                tracker.register(hourView, new ViewTracker.TrackingItem("hour_view", true));
            }
        }
    }
    
    /**
     * Resets every label to light and unselected, then marks past hours of today disabled and
     * bolds and centres the label for hourIndex. Example: at 15:40 minHour is 14, so labels 0 to
     * 12 are disabled when isToday; a disabled hour is never shown as selected even if hourIndex
     * equals it.
     */
    private void selectHour(int hourIndex, boolean animate) {
        // Past hours of 'today' are shown disabled.
        final long now = Clock.getInstance().now();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        final int minHour = hourOfDay - hourOfDay % DOUBLE_STEP;

        final LinearLayout hourLayout = (LinearLayout) hoursScrollView.getChildAt(0);
        for (int absoluteIndex = 0; absoluteIndex < 24; absoluteIndex += DOUBLE_STEP) {
            // The label index is the hour halved: hour 14 is child 7.
            final TextView hourView = (TextView) hourLayout.getChildAt(absoluteIndex / DOUBLE_STEP);
            hourView.setTypeface(getTypeface(FONT_LIGHT));
            
            // Update tracker for Analytics.
            ViewTracker.TrackingItem item = null;
            ViewTracker tracker = ViewTracker.getInstance();
            if (tracker != null) {
                item = tracker.find(hourView);
            }
            if (item != null) {
                item.attributes.put("is_selected", false);
            }

            if (isToday && absoluteIndex < minHour) {
                // Set disabled look
                hourView.setEnabled(false);
                hourView.setTextColor(TEXT_COLOR.disabled());

                // Update tracker for Analytics.
                if (item != null) {
                    item.attributes.put("is_enabled", false);
                }
            } else {
                // Set enabled look
                hourView.setTextColor(TEXT_COLOR.getColor());
                hourView.setEnabled(true);

                // Update tracker for Analytics.
                if (item != null) {
                    item.attributes.put("is_enabled", true);
                }

                if (absoluteIndex == hourIndex) {
                    // Set selected look
                    hourView.setTypeface(getTypeface(FONT_BOLD));

                    // Scroll target that puts the label in the middle. Example: a 1080 px scroller
                    // and 120 px labels give targetLeft 480, so a label whose left is 1680 is
                    // scrolled to 1200.
                    int targetLeft = hoursScrollView.getWidth() / 2 - maxHourLabelWidth / 2;

                    // Scroll to the child
                    if (animate) {
                        hoursScrollView.smoothScrollTo(hourView.getLeft() - targetLeft, 0);
                    } else {
                        // Without animation the scroller also moves focus to the label before
                        // jumping.
                        hoursScrollView.requestChildFocus(hourView, hourView);
                        hoursScrollView.scrollTo(hourView.getLeft() - targetLeft, 0);
                    }

                    // Update tracker for Analytics.
                    if (item != null) {
                        item.attributes.put("is_selected", true);
                    }
                }
            }
        }
    }
    
    private void setHourOffset(int hourIndex, boolean smooth) {
        // Stored first so columns attached afterwards open at this hour, then the visible columns
        // scroll and the header updates.
        selectedHourIndex = hourIndex;
        
        timelineScroller.scrollEventsToHour(hourIndex);
        selectHour(hourIndex, smooth);
    }
    
    private void onDateSelected(long selectedTime) {
        final long now = Clock.getInstance().now();
        
        final long startOfDay = TimeUtils.getStartOfDay(selectedTime);
        final long startOfToday = TimeUtils.getStartOfDay(now);
        // Example: picking tomorrow sets startTime to its midnight and isToday false while keeping
        // selectedHourIndex; picking today resets startTime to now and the hour to the current
        // even hour.
        isToday = (startOfDay == startOfToday);
        if (isToday) {
            startTime = now;
            final int hourOfDay = TimeUtils.getHourOfDay(now);
            selectedHourIndex = hourOfDay - hourOfDay % DOUBLE_STEP;
        } else {
            startTime = startOfDay;
        }
        
        // Capture current position
        ScrollerPosition scrollerPosition = timelineScroller.getScrollerFirstVisibleItemState();
        
        // Refresh the data
        if (channelList != null && channelList.items.size() > 0) {
            // A new ChannelScrollerAdapter starts with an empty cache, so every column reloads
            // with the new startTime while the first visible column is kept.
            timelineScroller.setScrollerAdapter(new ChannelScrollerAdapter(channelList, eventLoader), scrollerPosition);
        }
        // Without animation, since the columns are being rebuilt anyway.
        setHourOffset(selectedHourIndex, false);
    }
    
    /**
     * The first day entry carries the current instant and each following one the same time of day
     * one day later; calendar.add carries over month and year ends. onDateSelected reduces each to
     * its start of day.
     */
    private List<DateItem> buildDateItems() {
        final List<DateItem> dateItems = new ArrayList<DateItem>();
        
        final long now = Clock.getInstance().now();
        
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.setLenient(true);
        
        // The catch-up entry comes first in the list unless the flag hides it.
        if (!ClientFlags.hideCatchupColumn) {
            // Add Catchup tv as first item
                dateItems.add(new DateItem(EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_CATCHUP), CATCHUP_ID));
        }

        for (int offset = 0; offset < DAYS_COUNT; ++offset) {
            final long millis = calendar.getTimeInMillis();
            dateItems.add(new DateItem(formatShortDayLabel(millis), millis));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return dateItems;
    }

    /**
     * Showing only requests the image; the view appears in onTooltipLoaded. Hiding fades out over
     * 400 ms and then removes the view when the screen is shown and tooltips are enabled;
     * otherwise the view is removed at once.
     */
    private void setTooltipVisible(boolean visible) {
        tooltipRequested = visible;
        
        if (tooltipRequested) {
            // Request image load.
            final TooltipManager manager = TooltipManager.getInstance();
            final String url = manager.getTooltipImageUrl("TOOLTIP_GUIDE_SCREEN");
            ImageLoader.getInstance().load(this, url, ClientUiCommon.getScreenWidth(), ClientUiCommon.getScreenHeight(), tooltipCallback);
        } else {
            if (isScreenShown && ClientFlags.tooltipsEnabled) {
                // Cross-fade tooltip alpha from 1 to 0 to hide it.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(tooltipImage, "alpha", tooltipImage.getAlpha(), 0);
                animator.setDuration(400);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        tooltipImage.setVisibility(View.GONE);
                    }
                });
                animator.start();
            } else {
                // Hide immediately.
                tooltipImage.setVisibility(View.GONE);
            }
        }
    }
    
    private void onTooltipLoaded(final String url, final Bitmap bitmap, final Exception e) {
        // Errors are only logged. A bitmap arriving after a hide is ignored; otherwise the tooltip
        // is recorded as shown, raised above everything and faded in over 400 ms when the screen
        // is shown.
        if (e != null) {
            // Log quietly but do nothing.
            ErrorLogger.logException(e);
        } else if (bitmap != null && tooltipRequested) {
            // Save that this tooltip has been shown.
            final TooltipManager manager = TooltipManager.getInstance();
            manager.markTooltipShown("TOOLTIP_GUIDE_SCREEN");
            
            // Show the loaded bitmap.
            tooltipImage.setVisibility(View.VISIBLE);
            tooltipImage.setImageBitmap(bitmap);
            tooltipImage.bringToFront();

            if (isScreenShown) {
                // Cross-fade tooltip alpha from 0 to 1 to show it.
                tooltipImage.setAlpha(0);
                final ObjectAnimator animator = ObjectAnimator.ofFloat(tooltipImage, "alpha", tooltipImage.getAlpha(), 1);
                animator.setDuration(400);
                animator.start();
            }
        }
    }
    
    /**
     * Text for the date label: today, tomorrow, or a short date. Example: a startTime two days
     * ahead gives diffDays 2 and the short date.
     */
    private String formatDayLabel(long time) {
        final long nowMillis = Clock.getInstance().now();

        final int diffDays = TimeUtils.getDaysBetween(nowMillis, time);
        if (diffDays == 0) {
            return EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_TODAY);
        } else if (diffDays == 1) {
            return EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_TOMORROW);
        } else {
            return EventTextFormatter.formatShortDate(time);
        }
        
    }

    /**
     * Same rule for the date list entries, with the long date format for other days.
     */
    private String formatShortDayLabel(long time) {
        final long nowMillis = Clock.getInstance().now();
        
        final int diffDays = TimeUtils.getDaysBetween(nowMillis, time);
        if (diffDays == 0) {
            return EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_TODAY);
        } else if (diffDays == 1) {
            return EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_TOMORROW);
        } else {
            return EventTextFormatter.formatLongDate(time);
        }
    }
    
    /**
     * Touch input is disabled until the change is complete. Showing re-sets the adapter so rows
     * rebind and the bold entry follows startTime. The label text, its arrow, the channels label
     * and the navigation actions switch at once when not animated, or at the start of a 300 ms
     * fade.
     */
    private void toggleDateList(final boolean show, boolean animated) {
        // Ignore input while animation runs.
        setUserInteractionEnabled(false);
        final float toAlpha = show ? 1 : 0;
        if (show) {
            // Reset the adapter to refresh the list.
            dateListView.setAdapter(dateListView.getAdapter());
        }
        if (!animated) {
            if (show) {
                dateListView.setVisibility(View.VISIBLE);
                dateListView.setAlpha(1);
                navigationBar.setActions(false, NavigationBarAction.CLOSE);
                dateLabel.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                channelsLabel.setVisibility(View.GONE);
            } else {
                dateListView.setVisibility(View.GONE);
                channelsLabel.setVisibility(View.VISIBLE);
                dateLabel.setText(formatDayLabel(startTime));
                dateLabel.setCompoundDrawablesRelative(null, null, arrowDownDrawable, null);
                navigationBar.setActions(false, NavigationBarAction.SETTINGS, NavigationBarAction.SEARCH);
            }
            setUserInteractionEnabled(true);
        } else {
            // Fades from the list's current alpha towards 0 or 1.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(dateListView, "alpha", dateListView.getAlpha(), toAlpha);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    super.onAnimationStart(animation);
                    if (show) {
                        // A hidden list is made visible at alpha 0 so the fade starts from
                        // transparent.
                        if (dateListView.getVisibility() != View.VISIBLE) {
                            dateListView.setAlpha(0);
                            dateListView.setVisibility(View.VISIBLE);
                        }
                        navigationBar.setActions(false, NavigationBarAction.CLOSE);
                        dateLabel.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                        channelsLabel.setVisibility(View.GONE);
                    } else {
                        channelsLabel.setVisibility(View.VISIBLE);
                        dateLabel.setText(formatDayLabel(startTime));
                        dateLabel.setCompoundDrawablesRelative(null, null, arrowDownDrawable, null);
                        navigationBar.setActions(false, NavigationBarAction.SETTINGS, NavigationBarAction.SEARCH);
                    }
                }
                @Override
                public void onAnimationEnd(final Animator animation) {

                    super.onAnimationEnd(animation);
                    // Hidden only after the fade so it stays visible while fading out; interaction
                    // is enabled again only here.
                    if (!show) {
                        dateListView.setVisibility(View.GONE);
                    }
                    // Enable touch events again after animation
                    setUserInteractionEnabled(true);
                }
            });
            animator.start();
        }
    }
    
    /**
     * Always animated over 300 ms; while open the date label is hidden and the navigation bar
     * offers only CLOSE.
     */
    private void toggleChannelList(final boolean show) {
        
        // Ignore input while animation runs.
        setUserInteractionEnabled(false);
        final float toAlpha = show ? 1 : 0;
        // Re-setting the adapter makes the rows rebind before the list appears.
        if (show) {
            // Reset the adapter to refresh the list.
            channelListView.setAdapter(channelListView.getAdapter());
        }
        final ObjectAnimator animator = ObjectAnimator.ofFloat(channelListView, "alpha", channelListView.getAlpha(), toAlpha);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    if (channelListView.getVisibility() != View.VISIBLE) {
                        channelListView.setAlpha(0);
                        channelListView.setVisibility(View.VISIBLE);
                    }
                    navigationBar.setActions(false, NavigationBarAction.CLOSE);
                    dateLabel.setVisibility(View.GONE);
                } else {
                    // Closing also makes sure the navigation bar is visible again.
                    navigationBar.setVisibility(View.VISIBLE);
                    dateLabel.setVisibility(View.VISIBLE);
                    navigationBar.setActions(false, NavigationBarAction.SETTINGS, NavigationBarAction.SEARCH);
                }
            }
            @Override
            public void onAnimationEnd(final Animator animation) {

                super.onAnimationEnd(animation);
                if (!show) {
                    channelListView.setVisibility(View.GONE);
                }
                // Enable touch events again after animation
                setUserInteractionEnabled(true);
            }
        });
        animator.start();
    }

    private boolean hideOpenPanels() {
        // Closes the date list if open, else the channel list, and returns whether anything was
        // closed; at most one panel closes per call.
        boolean processed = true;
        if (dateListView.getVisibility() == View.VISIBLE) {
            toggleDateList(false, true);
        } else if (channelListView.getVisibility() == View.VISIBLE) {
            toggleChannelList(false);
        } else {
            processed = false;
        }
        return processed;
    }
    
    private void scheduleHideTooltip() {
        // Cancelling first keeps at most one auto-hide queued.
        cancelHideTooltip();
        uiHandler.postDelayed(hideTooltipRunnable, 15000L);
    }
    
    private void cancelHideTooltip() {
        uiHandler.removeCallbacks(hideTooltipRunnable);
    }
    
    /**
     * Row of the alphabetical list: logo at the start, channel number above the channel name.
     */
    private class ChannelInfoView extends LinearLayout {
        final EpgLogoView logoView;
        final LinearLayout textContainer;
        final StyledTextView titleView;
        final StyledTextView subtitleView;
        
        public ChannelInfoView(Context context) {
            super(context);
            
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            // Logo
            {
                logoView = new EpgLogoView(context) {
                    @Override
                    protected void onDrawContent(Canvas canvas) {
                        // Draws the bitmap scaled into drawRect, and only once the view has height
                        // and both bitmap and a non-empty target rectangle exist.
                        if (bounds.height() > 0 && logoBitmap != null && drawRect.height() > 0) {
                            canvas.drawBitmap(logoBitmap, null, drawRect, null);
                        }
                    }
                };
                LayoutParams lp = new LayoutParams(LOGO_WIDTH, LOGO_HEIGHT);
                lp.setMarginStart(PADDING_START);
                logoView.setLayoutParams(lp);
                addView(logoView);
            }

            // Title & Subtitle
            {
                textContainer = new LinearLayout(context);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setMarginStart(PADDING_START * 2);
                textContainer.setLayoutParams(lp);
                textContainer.setOrientation(VERTICAL);
                addView(textContainer);
                
                // Title
                titleView = new StyledTextView(getContext());
                titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                titleView.setUiTextCase(ClientUiCommon.textCase);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_DETAIL);
                titleView.setTypeface(getTypeface(FONT_CHANNEL));
                // Height equals the text size in pixels so both lines stay compact.
                titleView.setHeight(TEXT_SIZE_DETAIL);
                titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setTextColor(TEXT_COLOR.getColor());

                textContainer.addView(titleView);

                // Subtitle
                subtitleView = new StyledTextView(getContext());
                LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp2.topMargin = PADDING_SMALL * 2;
                subtitleView.setLayoutParams(lp2);
                subtitleView.setUiTextCase(ClientUiCommon.textCase);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_DETAIL);
                subtitleView.setTypeface(getTypeface(FONT_CHANNEL));
                subtitleView.setHeight(TEXT_SIZE_DETAIL);
                subtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                subtitleView.setSingleLine();
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                subtitleView.setTextColor(TEXT_COLOR.getColor());

                textContainer.addView(subtitleView);
                
            }
        }
        
        /**
         * Clears the logo before loading so a recycled row does not keep the previous channel's
         * image; no load starts when the channel has no logo URL.
         */
        public void bind(DmChannel channel) {
            // Set channel number and name.
            titleView.setText(EventTextFormatter.getChannelNumber(channel, null));
            subtitleView.setText(channel.name);
            
            // Set image.
            logoView.clear();
            DmImage image = EventTextFormatter.getChannelLogo(channel, null);
            if (image != null && !TextUtils.isEmpty(image.url)) {
                logoView.loadImage(image.url, 0, LOGO_HEIGHT, null);
            }
            logoView.setImageIsCentered(true);
        }
    }
    
    /**
     * Backs the date list: one centred text row per DateItem, reusing a recycled row when
     * possible; the entry on the same day as startTime is bold, the others light.
     */
    public class ChannelListAdapter extends ArrayAdapter<DateItem> {
        public ChannelListAdapter(Context context, List<DateItem> dateItems) {
            super(context, 0, dateItems);
        }
        
        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            final DateItem data = getItem(position);

            // Reuse the view if possible
            final StyledTextView textView;
            // Every row this adapter creates is a StyledTextView, so a recycled view can be cast
            // to it.
            if (view != null && view instanceof TextView) {
                textView = (StyledTextView) view;
            } else {
                textView = new StyledTextView(getContext());
                textView.setUiTextCase(ClientUiCommon.textCase);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);
                textView.setGravity(Gravity.CENTER);
                textView.setHeight(ROW_HEIGHT);
                textView.setTextColor(TEXT_COLOR.getColor());
                
            }
            
            // Bind
            textView.setText(data.title);
            // A day distance of zero from startTime marks the day currently shown.
            if (TimeUtils.getDaysBetween(data.startMillis, startTime) == 0) {
                textView.setTypeface(getTypeface(FONT_BOLD));
            } else {
                textView.setTypeface(getTypeface(FONT_LIGHT));
            }
            return textView;
        }

    }
    
    /**
     * A label and the instant it stands for; startMillis holds CATCHUP_ID for the catch-up entry.
     */
    private static class DateItem {
        private final String title;
        private final long startMillis;
        
        public DateItem(String title, long startMillis) {
            this.title = title;
            this.startMillis = startMillis;
        }
    }
    
    /**
     * Touch callback for the event columns that maps visual positions straight to data positions.
     */
    private class GuideTouchHandler extends ScrollerTouchCallback {

        public GuideTouchHandler(ScrollerHost scrollerHost) {
            super(scrollerHost);
        }

        @Override
        public int mapPosition(int visualPosition) {
            return visualPosition;
        }
        
    }
    /**
     * Lays out one channel's events vertically with precomputed heights plus a trailing empty
     * filler row, and maps each even hour to the scroll offset of the event running at that hour.
     */
    private class ProgramRowAdapter extends EventListAdapter {
        final DmChannel channel;
        final int[] rowHeights;
        final Map<Integer, Integer> hourToOffset = new HashMap<Integer, Integer>();
        
        public ProgramRowAdapter(Context context, DmChannel channel, List<DmEvent> events) {
            super(events);
            this.channel = channel;
            
            // Append empty item to keep adjacent rows justified at bottom
            itemCount = itemCount + 1;

            // Calculate row heights.
            rowHeights = new int[itemCount];
            // Without events every height stays 0 and no hours are mapped.
            if (events != null) {
                // Use the same display type as the guide screen to make sure size is calculated correctly.
                setDisplayType(EventScrollerDisplayType.LIVE_CONTENT_GUIDE_PORTRAIT);

                // Use base class to calculate dynamic item size.
                EventScrollerItem tempView = new EventScrollerItem(context);
                for (int index = 0; index < itemCount; index++) {
                    if (index < itemCount - 1) {
                        // Each real event is bound into one scratch item at the column width and
                        // height 0 so the item reports its natural height.
                        tempView.setItemSize(columnWidth, 0);
                        super.bindItemView(context, tempView, index, index);
                        rowHeights[index] = tempView.getScrollerItemCalculatedHeight();
                    } else if (index == itemCount - 1) {
                        // Calculate live item size.
                        final EventScrollerItem liveView = (EventScrollerItem) getItemView(context, tempView, index - 1, index - 1);
                        if (liveView != null) {
                            // The filler takes the event area minus the last event's height,
                            // exactly enough content for the last event to scroll to the top.
                            // Example: area 1370 and a last event of 300 give a filler of 1070.
                            rowHeights[index] = eventAreaHeight - liveView.getScrollerItemCalculatedHeight();
                        }
                    }
                }
                
                // Map each even hour to the scroll offset of the event running at that hour.
                final Iterator<DmEvent> iterator = events.iterator();
                DmEvent event = iterator.hasNext() ? iterator.next() : null;
                // Example with heights 200, 150 and 300 for events ending 01:30, 03:00 and 05:00:
                // hour 0 maps to 0; hour 2 passes the first event and maps to 200; hour 4 passes
                // the second and maps to 350; hour 6 finds no more events, stays on the last one
                // and also maps to 350.
                if (event != null) {
                    int currentOffset = 0;
                    int currentIndex = 0;
                    for (int hour = 0; hour < 24; hour += DOUBLE_STEP) {
                        if (hour < TimeUtils.getHourOfDay(event.getEndTime())) {
                            // No calculation needed, just map the current offset.
                            hourToOffset.put(hour, currentOffset);
                        } else {
                            // Skip events that end before the desired hour.
                            while (iterator.hasNext() 
                                    && (hour > TimeUtils.getHourOfDay(event.getEndTime()) || (hour == TimeUtils.getHourOfDay(event.getEndTime()) && TimeUtils.getMinuteOfHour(event.getEndTime()) == 0))) {
                                // Each passed event adds its row height to the running offset;
                                // currentIndex advances with the iterator so heights stay matched
                                // to events. An event ending exactly on the hour counts as over at
                                // that hour.
                                final int rowHeight = rowHeights[currentIndex++];
                                currentOffset += rowHeight;
                                event = iterator.next();
                            }
                            
                            // Save offset for the desired hour in map.
                            hourToOffset.put(hour, currentOffset);
                        }
                        
                    }
                }
            }
        }
        
        /**
         * Returns the offset negated, as the scrollers take it; unmapped hours give 0. Example:
         * hour 4 above gives -350.
         */
        public int getOffsetForHour(int hourIndex) {
            int offset = 0;
            if (hourToOffset.containsKey(hourIndex)) {
                offset = -hourToOffset.get(hourIndex);
            }
            
            return offset;
        }

        @Override
        protected void measureItem(int row, int col, int[] size) {
            size[0] = columnWidth;
            // Heights come from rowHeights, so the filler row is measured like the others.
            size[1] = rowHeights[row];
        }

        @Override
        protected void bindItemView(Context context, ScrollerViewHolder holder, int row, int column) {
            final EventScrollerItem view = (EventScrollerItem) holder;
            
            // Real events bind normally; the filler row gets a null event with display type NONE
            // and so shows nothing.
            if (row < itemCount - 1) {
                // Do normal binding for all but the last item 
                super.bindItemView(context, holder, row, column);
            } else if (row == itemCount - 1) {
                // Make sure the last item is empty to keep the adjacent rows aligned at bottom
                view.bind(null, null, null, EventScrollerDisplayType.NONE, null);
            }
        }
        
        @Override
        protected DmChannel getItemChannel(int row, int col) {
            // Every row of the column belongs to the one channel the adapter was built for.
            return channel;
        }
        
    }
    
    /**
     * Vertical event list inside one column. A tap on an event plays it when it is on air and then
     * opens the action menu for that channel and event; taps on the filler, which has no event, do
     * nothing.
     */
    private class EventScroller extends ScrollerView {

        public EventScroller(Context context) {
            super(context);
            setScrollerIsVertical(true);
            setScrollerIsScrollingEnabled(true);
            setScrollerClickListener(new ScrollerClickListener() {
                @Override
                public void onClick(ScrollerHost scrollerHost, View view, Object tag) {
                    final EventScrollerItem item = (EventScrollerItem) view;

                    final DmEvent event = item.getEventScrollerItemEvent();
                    final DmChannel channel = item.getEventScrollerItemChannel();
                    if (event != null) {
                        if (AppCache.isOnAir(event)) {
                            PlaybackController.getInstance().playChannel(channel, event);
                        }
                        try {
                            hostActivity.getNavigationStack().push(ActionMenuScreen.class, Arrays.asList(new Serializable[]{channel, event}));
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                }
            });
            setEventScrollerDisplayType(EventScrollerDisplayType.LIVE_CONTENT_GUIDE_PORTRAIT);
            getScrollerTouchHandler().setCallback(new GuideTouchHandler(this));
        }
        
        @Override
        protected void onAttach() {
            super.onAttach();

            // On attach it jumps without animation to the offset of selectedHourIndex, so new
            // columns line up with the hour header.
            final ProgramRowAdapter adapter = (ProgramRowAdapter) getScrollerAdapter();
            if (adapter != null) {
                final int offset = adapter.getOffsetForHour(selectedHourIndex);
                scrollToOffset(0, offset);
            }
        }
        
    }
    
    /**
     * One column of the timeline: channel header on top, and below it either the event list or a
     * progress spinner. Its item id is the channel's index in the channel list.
     */
    private class ChannelRowView extends RelativeLayout implements ScrollerViewHolder {

        private final EventScrollerItem eventView;
        private final EventScroller eventScroller;
        private final ProgressBar progressBar;

        private int scrollerItemId = 0;
        private int itemWidth = 0;
        private int itemHeight = 0;
        
        public ChannelRowView(Context context) {
            super(context);

            // Add channel information view.
            {
                eventView = new EventScrollerItem(context);
                
                // The header is sized explicitly so it matches the column width and header height
                // used for measuring.
                eventView.setItemSize(columnWidth, headerHeight);
                
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(columnWidth, headerHeight);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                eventView.setLayoutParams(lp);
                addView(eventView);
            }

            // Add events view.
            {
                eventScroller = new EventScroller(context);
                
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(columnWidth, eventAreaHeight);
                lp.topMargin = headerHeight;
                eventScroller.setLayoutParams(lp);
                eventScroller.setVisibility(View.GONE);
                addView(eventScroller);
            }
            
            // Add progress indicator.
            {
                progressBar = new ProgressBar(context);
                
                // The spinner is a third of the column width, centred in the column.
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(columnWidth / 3, columnWidth / 3);
                lp.topMargin = headerHeight;
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressBar.setLayoutParams(lp);

                addView(progressBar);
            }
        }
        
        public void bindChannel(Context context, int offset, DmChannel channel, List<DmEvent> events) {

            // Bind channel info
            eventView.bind(channel, null, channel.getName(), EventScrollerDisplayType.LIVE_CONTENT_GUIDE_CHANNEL_PORTRAIT, null);
            
            // Bind events
            if (events != null && !events.isEmpty()) {
                // Non-empty events install a fresh ProgramRowAdapter, recomputing heights and hour
                // offsets for this channel.
                eventScroller.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                
                final ProgramRowAdapter rowAdapter = new ProgramRowAdapter(context, channel, events);
                eventScroller.setScrollerAdapter(rowAdapter);
            } else {
                eventScroller.setVisibility(View.GONE);
                // Null means not loaded yet and shows the spinner; an empty list shows neither
                // list nor spinner.
                progressBar.setVisibility(events == null || !events.isEmpty() ? View.VISIBLE : View.GONE);
            }
            
            setScrollerItemId(offset);
        }

        @Override
        public void setScrollerItemId(int itemId) {
            scrollerItemId = itemId;
        }

        @Override
        public int getScrollerItemId() {
            return scrollerItemId;
        }

        @Override
        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        @Override
        public int getScrollerItemWidth() {
            return itemWidth;
        }

        @Override
        public int getScrollerItemHeight() {
            return itemHeight;
        }

        /**
         * Click listeners set on the column are dropped; taps are handled by the inner
         * EventScroller instead.
         */
        @Override
        public void setOnClickListener(OnClickListener listener) {
        }

        @Override
        public OnClickListener getOnClickListener() {
            return null;
        }

        @Override
        public void onRecycle() {
        }
        
        /**
         * Animates over 400 ms to the hour's offset; a column still loading has no adapter and is
         * left as is.
         */
        public void scrollToHour(int hourIndex) {
            final ProgramRowAdapter adapter = (ProgramRowAdapter) eventScroller.getScrollerAdapter();
            if (adapter != null) {
                final int offset = adapter.getOffsetForHour(hourIndex);
                eventScroller.smoothScrollToOffset(0, offset, 400L);
            }
        }
        
        public void replaceEvent(DmEvent event, DmEvent newEvent) {
            eventScroller.updateEvent(event, newEvent);
        }
        
    }
    
    /**
     * Supplies channel columns to the timeline and caches events per channel. Columns bound
     * without cached events trigger a page prefetch; scrolling moves a prefetch window and drops
     * cache entries outside it.
     */
    private class ChannelScrollerAdapter extends ScrollerAdapter {

        /**
         * Events per channel; loadedChannels records every channel from a result, and
         * pendingChannels the channels whose request is still in flight, so a page start is not
         * requested twice.
         */
        final private Map<DmChannel, List<DmEvent>> eventsByChannel = new HashMap<DmChannel, List<DmEvent>>();
        final private List<DmChannel> loadedChannels = new ArrayList<DmChannel>();
        final private List<DmChannel> pendingChannels = new ArrayList<DmChannel>();

        private final ChannelEventsLoader channelLoader;
        private final DmChannelList channelList;
        private final ChannelEventsCallback eventsListener = new ChannelEventsCallback() {
            @Override
            public void onLoaded(Object dataObj, boolean forward, Object item, int count) {
                onEventsLoaded(dataObj, null, forward, item, count);
            }
            @Override
            public void onFailed(Exception e, boolean forward, Object item, int count) {
                onEventsLoaded(null, e, forward, item, count);
            }
        };

        
        public ChannelScrollerAdapter(DmChannelList channelList, ChannelEventsLoader channelLoader) {
            this.channelList = channelList;
            this.itemCount = channelList.items.size();
            this.channelLoader = channelLoader;
        }
        
        @Override
        protected void measureItem(int visualPosition, int actualPosition, int[] size) {
            size[0] = columnWidth;
            size[1] = rowHeight;
        }
        
        @Override
        protected ScrollerViewHolder createItemView(Context context, int itemId, int viewType) {
            ChannelRowView view = null;
            // Returns null for ids outside the channel list.
            if (itemId >= 0 && itemId < channelList.items.size()) {
                view = new ChannelRowView(context);
                view.setScrollerItemId(itemId);
                view.setItemSize(columnWidth, rowHeight);
            }

            return view;
        }
        
        @Override
        protected void bindItemView(Context context, ScrollerViewHolder holder, int itemId, int viewType) {
            final ChannelRowView view = (ChannelRowView) holder;
            final DmChannel channel = channelList.items.get(itemId);

            final List<DmEvent> dmEvents = eventsByChannel.get(channel);
            // A first bind shows the spinner and starts a prefetch. The row is bound again after
            // onEventsLoaded posts a refresh.
            if (dmEvents == null) {
                // Prefetch data
                prefetchChannels(itemId);
                view.bindChannel(context, itemId, channel, null);
                view.setTag(channel);
            } else {
                // Load data.
                view.bindChannel(context, itemId, channel, dmEvents);
                view.setTag(channel);
            }
        }

        /**
         * Reached through eventsListener on the UI thread. The pending mark is cleared even on
         * failure, so a later bind can retry. On success every returned channel's events are
         * cached and the loader is told, which posts a refresh.
         */
        protected void onEventsLoaded(Object dataObj, Exception e, boolean forward, Object item, int count) {
            // Remove local channels reference from pending request table.
            pendingChannels.remove(item);

            if (e != null) {
                // Log quietly.
                ErrorLogger.logException(e);
            } else {
                // The result may cover several channels, one page of them.
                final DmChannelList channelList = (DmChannelList) dataObj;

                // Add channels to list of loaded channels.
                loadedChannels.addAll(channelList.items);

                // Add events to internal storage. 
                for (DmChannel channel : channelList.items) {
                    eventsByChannel.put(channel, channel.events.items);
                }

                // Notify channel loader of event load completion.
                channelLoader.onEventsLoaded(forward, item, count);
            }
        }
        
        /**
         * Looks channels up by position only; the offset argument is not used.
         */
        private DmChannel channelAt(int position, int offset) {
            return channelList.items.get(position);
        }
        
        @Override
        public boolean recycleItem(ScrollerViewHolder holder, int itemId) {
            // Returns whether the recycled column's channel was still in loadedChannels, removing
            // one occurrence of it.
            final DmChannel channel = channelAt(getActualPosition(itemId), itemId);
            return loadedChannels.remove(channel);
        }
        
        @Override
        public void onScrolled(ScrollerHost scrollerHost) {
            // Each scroll moves the prefetch window to the first visible column.
            super.onScrolled(scrollerHost);
            
            final ScrollerPosition scrollerPosition = scrollerHost.getScrollerFirstVisibleItemState();
            
            evictOutsideWindow(scrollerPosition.itemIndex);
        }
        
        public void replaceCachedEvent(DmChannel channel, DmEvent oldEvent, DmEvent newEvent) {
            // Lookup event in cache and update cache if event exists
            if (eventsByChannel.containsKey(channel) && eventsByChannel.get(channel).contains(oldEvent)) {
                final int index = eventsByChannel.get(channel).indexOf(oldEvent);
                if (index >= 0) {
                    // Update data
                    eventsByChannel.get(channel).set(index, newEvent);
                }
            }
        }
        
        private void loadChannel(int offset) {
            // Requests events for one channel, used when onChannelUpdated replaced it; it is
            // marked pending without checking for an earlier request.
            final DmChannel channel = channelList.items.get(offset);
            pendingChannels.add(channel);
            channelLoader.loadEvents(true, channel, SINGLE_STEP, eventsListener);
        }
        
        /**
         * Example: visible position 12 with actual position 12 has a page starting at 10; if
         * channel 12 has no cached events and channel 10 has no request in flight, the page is
         * requested from channel 10.
         */
        private void prefetchChannels(int visiblePosition) {
            // Prefetch channel events for requested channel.
            
            final int position = getActualPosition(visiblePosition);
            final DmChannel channelA = channelAt(position, visiblePosition);
            final List<DmEvent> eventsA = eventsByChannel.get(channelA);
            
            // Prefetch the page the channel belongs to.
            final int windowOffsetA = position - position % PAGE_SIZE;

            final DmChannel channelOffsetA = channelList.items.get(windowOffsetA);
            if (eventsA == null && !pendingChannels.contains(channelOffsetA)) {
                pendingChannels.add(channelOffsetA);
                channelLoader.loadEvents(true, channelOffsetA, PAGE_SIZE, eventsListener);
            }
        }

        private void evictOutsideWindow(int firstVisible) {

            // Example with 40 channels and first visible 13: prefetchOffset 11, prefetchStart 10,
            // prefetchEnd 15, so pages 10 and 15 are prefetched and events of indices below 10 or
            // above 20 are dropped. First visible 1 gives start 0 and end 5. prefetchEnd is capped
            // at the last index.
            final int prefetchOffset = Math.max(0, firstVisible - DOUBLE_STEP);
            final int prefetchStart = prefetchOffset - prefetchOffset % PAGE_SIZE;
            final int prefetchEnd = Math.min(itemCount - 1, prefetchStart + PAGE_SIZE);
            
          
            prefetchChannels(prefetchStart);
            prefetchChannels(prefetchEnd);
            
            // Drop cached events outside the prefetch window.
            for (int index = 0; index < itemCount; index++) {
                int position = getActualPosition(index);
                final DmChannel channel = channelAt(position, index);

                // Calculate windows start offset. 
                int windowOffset = position - position % PAGE_SIZE;
                // The window test uses the visual index, while the channel is looked up by its
                // actual position.
                if ((index < prefetchStart) || (index > prefetchEnd + PAGE_SIZE)) {
                    if (eventsByChannel.containsKey(channel)) {
                        eventsByChannel.remove(channel);
                    }

                    // Forget the pending request of the page start.
                    if (index == windowOffset && pendingChannels.contains(channel)) {
                       // A dropped page start also loses its pending mark, so its page can be
                       // requested again later; a result that still arrives fills the cache
                       // anyway.
                       pendingChannels.remove(channel);
                    }
                }
            }
        }

        
        
    }
    
    /**
     * Horizontal, cyclic host of channel columns, mirrored for right-to-left layouts.
     */
    private class TimelineScroller extends ScrollerHost {

        public TimelineScroller(Context context) {
            super(context);
            setScrollContainer(true);
            setScrollerIsRtl(BidiUtils.isRtl());
            setScrollerIsSecondaryScrolled(true);
            setScrollerIsScrollingEnabled(true);
            setScrollerIsHorizontal(true);
            setScrollerIsCyclic(true);
        }

        /**
         * Empty override: this host releases no views here.
         */
        @Override
        protected void releaseViews() {
        }
        
        /**
         * Only columns overlapping 0 to visibleRight are scrolled; off-screen columns are skipped.
         */
        public void scrollEventsToHour(int selectedHour) {
            final int count = getChildCount();
            for (int childIndex = 0; childIndex < count; childIndex++) {
                final View child = getChildAt(childIndex);

                // Only update visible views.
                if (child.getLeft() >= visibleRight || child.getRight() <= 0) {
                    continue;
                }
                
                // Update view.
                ((ChannelRowView) child).scrollToHour(selectedHour);
            }
        }
        
        /**
         * Every visible column is asked to replace the event, whatever its channel; the adapter
         * cache is patched afterwards.
         */
        public void propagateEvent(DmChannel channel, DmEvent oldEvent, DmEvent newEvent) {
            final int count = getChildCount();
            for (int childIndex = 0; childIndex < count; childIndex++) {
                final View child = getChildAt(childIndex);

                // Only update visible views.
                if (child.getLeft() >= visibleRight || child.getRight() <= 0) {
                    continue;
                }
                
                // Update view.
                ((ChannelRowView) child).replaceEvent(oldEvent, newEvent);
            }
            
            // Update event in cache.
            final ChannelScrollerAdapter adapter = (ChannelScrollerAdapter) getScrollerAdapter();
            if (adapter != null) {
                adapter.replaceCachedEvent(channel, oldEvent, newEvent);
            }
        }
        
    }

    /**
     * Flattens channels into letter headers each followed by its channels, and implements
     * SectionIndexer for the fast-scroll thumb.
     */
    private class ChannelSectionAdapter extends BaseAdapter implements SectionIndexer {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_CHANNEL = 1;
        
        private static final String SECTION_OTHER = "#";

        private final List<Object> items = new ArrayList<Object>();
        private final List<String> sectionTitles = new ArrayList<String>();
        private final List<Integer> sectionPositions = new ArrayList<Integer>();
        
        public ChannelSectionAdapter(List<DmChannel> channels) {
            // Get a map sorted by section name
            final SortedMap<String, List<DmChannel>> channelsBySection = new TreeMap<String, List<DmChannel>>();
            // Example: names 'news', 'alpha', '7sport' and an empty name give sections N, A, # and
            // #; sorting yields #, A, N since '#' sorts before letters, and # is moved last. Items
            // become A, alpha, N, news, #, empty name, 7sport, with section positions 0, 2, 4.
            for (DmChannel channel : channels) {
                char initial = ' ';
                if (!TextUtils.isEmpty(channel.name)) {
                    // Upper-casing uses the default locale; names starting with a digit or symbol,
                    // and empty names, go to #.
                    initial = channel.name.toUpperCase().charAt(0);
                }
                
                String section = SECTION_OTHER;
                if (Character.isLetter(initial)) {
                    section = "" + initial;
                }
                
                if (!channelsBySection.containsKey(section)) {
                    channelsBySection.put(section, new ArrayList<DmChannel>());
                    // A title is added only the first time its section is seen, so each title
                    // appears once.
                    sectionTitles.add(section);
                }
                
                channelsBySection.get(section).add(channel);
            }
            
            // Make sure other sign (#) is last and add all channels by section order
            Collections.sort(sectionTitles);
            int otherIndex = sectionTitles.indexOf(SECTION_OTHER);
            if (otherIndex >= 0 && otherIndex != sectionTitles.size() - 1) {
                sectionTitles.add(sectionTitles.remove(otherIndex));
            }
            for (String section : sectionTitles) {
                // Sort channels by name within section
                List<DmChannel> list = channelsBySection.get(section);
                Collections.sort(list, channelNameComparator);
                
                sectionPositions.add(items.size());
                items.add(section);
                items.addAll(list);
            }
        }
        
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            final Object item = getItem(position);
            // Header entries are the section Strings; everything else is a channel row.
            return item != null && item instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_CHANNEL;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the item's hashCode, so two items with equal hashes share an id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            
            final Object data = getItem(position);
            if (data != null) {
                if (data instanceof DmChannel) {
                    view = createChannelView((DmChannel) data, convertView, parent);
                } else if (data instanceof String) {
                    view = createSectionView((String) data, convertView, parent);
                }
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            return sectionTitles.toArray();
        }
        
        @Override
        public int getPositionForSection(int section) {
            int position = 0;
            if (section >= 0 && section < sectionTitles.size()) {
                position = sectionPositions.get(section);
            }
            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
            // A position inside a section is not found by the binary search, and its insertion
            // point minus one is the section before it. Example: positions 0, 2, 4 and position 3
            // give -3, so the result is 3 - 2 = 1.
            int index = Collections.binarySearch(sectionPositions, position);
            return index < 0 ? -index - 2 : index;
        }
        
        /**
         * Reuses a recycled StyledTextView when possible; returns null when no context is
         * available to build one.
         */
        private View createSectionView(String section, View convertView, ViewGroup parent) {
            final StyledTextView view;
            if (convertView != null && convertView instanceof StyledTextView) {
                view = (StyledTextView) convertView;
            } else {
                final Context context = getContext();
                if (context == null) {
                    return null;
                }
                view = new StyledTextView(context);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);
                view.setTypeface(getTypeface(FONT_SECTION));
                view.setHeight(ROW_HEIGHT);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                view.setUiTextCase(ClientUiCommon.textCase);
                view.setBackgroundColor(HEADER_BACKGROUND_COLOR);
                view.setSingleLine();
                view.setPaddingRelative(PADDING_START, 0, 0, 0);
                view.setTextColor(TEXT_COLOR.getColor());
            }
            view.setText(section);
            return view;
        }
        
        private View createChannelView(DmChannel channel, View convertView, ViewGroup parent) {
            final ChannelInfoView view;
            if (convertView != null && convertView instanceof ChannelInfoView) {
                view = (ChannelInfoView) convertView;
            } else {
                final Context context = getContext();
                if (context == null) {
                    return null;
                }
                
                // Vertical padding is four small paddings, giving channel rows more height than
                // section headers.
                final int padding = PADDING_SMALL * 4;
                view = new ChannelInfoView(context);
                view.setPaddingRelative(PADDING_START, padding, PADDING_START, padding);
                view.setHapticFeedbackEnabled(false);
            }
            view.bind(channel);
            return view;
        }
    }
    
    /**
     * Wraps the context in FastScrollChannelsListStyle so the list's fast-scroll thumb uses that
     * style.
     */
    private class FastScrollListView extends ListView {
        public FastScrollListView(Context context) {
            super(new ContextThemeWrapper(context, R.style.FastScrollChannelsListStyle));
        }
    }
    
}
