/*
 * Builds the TV guide screen: a catch-up column, a channel logo column, a three-cell preview
 * column and a time grid, laid out side by side and slid horizontally together so that the grid,
 * the preview or the catch-up column is in focus. initOnce asks AppCache for the channel list;
 * onDataLoaded posts it to onChannelsLoaded, which gives every column an adapter at the same
 * starting row and fades the columns in. The grid adapter fetches events in blocks of seven
 * channels by six hours as the visible area changes, keeps at most four blocks, and queues
 * finished blocks while any column is being scrolled. The preview and catch-up adapters fetch
 * events per group of seven channels when a row is bound. Scroll listeners mirror vertical
 * scrolling between all four columns, touch callback chains route horizontal drags to one shared
 * callback that moves the columns between their stops, and AppCache replacement listeners rebind
 * visible grid cells when a channel or event changes.
 */
package com.cisco.veop.client.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.AppCache.ChannelReplaceListener;
import com.cisco.veop.client.appcache.AppCache.DataCallback;
import com.cisco.veop.client.appcache.AppCache.EventReplaceListener;
import com.cisco.veop.client.appcache.AppCache.ScreenData;
import com.cisco.veop.client.appcache.ColorInterpolator;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.TooltipManager;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.adapters.ChannelEventsCallback;
import com.cisco.veop.client.widgets.adapters.ChannelEventsLoader;
import com.cisco.veop.client.widgets.adapters.ChannelPagerAdapter;
import com.cisco.veop.client.widgets.adapters.EventListAdapter;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.client.widgets.header.HeaderLayout;
import com.cisco.veop.client.widgets.label.TransparencyTextView;
import com.cisco.veop.client.widgets.MenuModel.MainSection;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.client.widgets.NavigationBar.NavigationBarAction;
import com.cisco.veop.client.widgets.navigation.CrumbTrail;
import com.cisco.veop.client.widgets.NavigationBar.NavigationListener;
import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.json.export.Exportable;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.EventMatcher;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_sdk.log.ImageLoader.ImageCallback;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.log.TaskRunner.Task;
import com.cisco.veop.sf_sdk.log.TimeUtils;
import com.cisco.veop.sf_ui.epg.BaseEpgLayout;
import com.cisco.veop.sf_ui.epg.EpgGrid;
import com.cisco.veop.sf_ui.epg.GestureDragger.Callback;
import com.cisco.veop.sf_ui.epg.GestureDragger.DefaultCallback;
import com.cisco.veop.sf_ui.epg.GestureDragger.TouchHandler;
import com.cisco.veop.sf_ui.epg.ScrollerHost;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.EpgContracts.ChannelItem;
import com.cisco.veop.sf_ui.epg.EpgContracts.EventItem;
import com.cisco.veop.sf_ui.epg.EpgContracts.EpgRenderer;
import com.cisco.veop.sf_ui.epg.EpgContracts.SelectionListenerAdapter;
import com.cisco.veop.sf_ui.epg.EpgContracts.ItemListenerAdapter;
import com.cisco.veop.sf_ui.epg.EpgContracts.SlotItem;
import com.cisco.veop.sf_ui.epg.EpgHostView.EpgHost;
import com.cisco.veop.sf_ui.epg.scroller.LinkedScrollListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerClickListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerPosition;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerTouchCallback;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.style.GradientBackground;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.ColorUtils;
import com.cisco.veop.sf_ui.utils.IntRange;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.utils.TextMeasurer;
import com.cisco.veop.sf_ui.utils.TimeRange;
import com.cisco.veop.sf_ui.utils.TimeTicker;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The screen is built only through the (Context, ScreenDescriptor) constructor, so the lint check
 * for the standard view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class TvGuideScreen extends BaseScreen {
  /**
   * Used as the channel group size: grid blocks, preview and catch-up requests each start at an
   * index rounded down to a multiple of 7 and cover 7 channels, e.g. row 20 belongs to the group
   * starting at 14.
   */
  private static final int VISIBLE_DAYS = 7;
  /**
   * 6 h x 60 min x 60 s x 1000 ms = 21,600,000 ms, the time span of one grid load block and of
   * each entry in timeBlocks.
   */
  private static final long SIX_HOURS_MILLIS = 21600000L;
  /**
   * Static, so it is shared across screen instances. It is true only until the first channel load
   * after invalidateCache, which alone applies the configured start channel.
   */
  private static boolean needsReload = true;
  /**
   * Number of day tabs; the grid adapter's end time is the start of the day DAY_COUNT days after
   * startDayTime.
   */
  private static final int DAY_COUNT = ClientFlags.guideDayCount;
  // six-hour blocks of one day
  private static final TimeRange[] timeBlocks =
      new TimeRange[(int) Math.ceil(24.0 / 6)];
  /**
   * Catch-up column header, title and vertical scroller; in compact mode they are created but set
   * to GONE and left out of the fade-in.
   */
  RelativeLayout catchupHeader = null;
  TransparencyTextView catchupTitle = null;
  ChannelScroller catchupScroller = null;
  /**
   * Preview column: a header with the now/next labels and a scroller whose rows show three event
   * cells each.
   */
  RelativeLayout previewHeader = null;
  TransparencyTextView previewTitle = null;
  ChannelScroller previewScroller = null;
  /**
   * Channel logo column; unlike the catch-up and preview columns it is a plain ScrollerView
   * without the cache margin set by ChannelScroller.
   */
  private ScrollerView channelScroller = null;
  /**
   * Grid header holding the grid title and the horizontally scrolling strip of day tabs.
   */
  RelativeLayout gridHeader = null;
  TransparencyTextView gridTitle = null;
  private HorizontalScrollView dayTabsScroller = null;
  /**
   * The highlighted day tab; its tag is the Long start-of-day time used by updateSelectedDay and
   * the tab click handler.
   */
  TransparencyTextView selectedDayTab = null;
  GuideGrid gridView = null;
  /**
   * Replaced as a whole by onChannelsLoaded; onChannelUpdated swaps single entries in place, so
   * adapters built from channelList.items see the new channel object.
   */
  private DmChannelList channelList = new DmChannelList();
  /**
   * Set to the grid width in the constructor; CatchupRowView reads it as the width of each
   * catch-up row.
   */
  private int catchupWidth = 0;
  private int catchupMarginEnd = 0;
  /**
   * The requested tooltip state; onTooltipImageLoaded shows a loaded image only while this is
   * still true, so an image arriving after a hide is dropped.
   */
  private boolean tooltipVisible = false;
  private ImageView tooltipImage = null;
  private final boolean isRtl = BidiUtils.isRtl();
  /**
   * Multiplies every horizontal offset so column positions mirror in right-to-left layouts, e.g. a
   * shift of 900 px becomes -900 px.
   */
  final int rtlSign = isRtl ? -1 : 1;
  /**
   * When true the catch-up column stays hidden and its stop is ignored when the columns settle
   * after a drag.
   */
  private final boolean isCompact = ClientFlags.hideCatchupColumn;
  /**
   * Maps an event id to the tinted background color taken from its poster, so a recycled cell
   * bound to the same event gets its color before the poster loads again; at most 1000 entries are
   * kept.
   */
  private final LruCache<String, Integer> colorCache = new LruCache<>(1000);
  /**
   * Two-element scratch pairs for pixel/time conversions in updateSelectedDay and
   * scrollGridToTime; bindTimeSlots also writes gridPositions[0] through createSlotView, so values
   * must be used right after they are filled.
   */
  private final int[] gridPositions = new int[2];
  private final long[] gridTimes = new long[2];
  /**
   * Holds each preview and catch-up DataCallback from the moment its request starts until its
   * result has been handed over on the uiHandler.
   */
  private final List<DataCallback> pendingCallbacks = new ArrayList<>();
  /**
   * Registered with AppCache in initOnce and removed in onDetach; forwards each event replacement
   * to onEventUpdated.
   */
  private final EventReplaceListener eventUpdateListener = new EventReplaceListener() {
    @Override
    public void onEventReplaced(DmChannel channel, DmEvent oldEvent, DmEvent newEvent) {
      TvGuideScreen.this.onEventUpdated(channel, oldEvent, newEvent);
    }
  };
  /**
   * Registered and removed together with eventUpdateListener; forwards channel replacements to
   * onChannelUpdated.
   */
  protected final ChannelReplaceListener channelUpdateListener = new ChannelReplaceListener() {
    @Override
    public void onChannelReplaced(DmChannel oldChannel, DmChannel newChannel) {
      TvGuideScreen.this.onChannelUpdated(oldChannel, newChannel);
    }
  };
  /**
   * Posted by scheduleTooltipHide to hide the tooltip automatically 15 seconds after the screen is
   * shown.
   */
  private final Runnable tooltipHideRunnable = new Runnable() {
    @Override
    public void run() {
      cancelTooltipHide();
      setTooltipVisible(false);
    }
  };
  /**
   * Both results are handed to TaskRunner.post so onTooltipImageLoaded runs as a posted task
   * instead of inside the image loader's callback.
   */
  private final ImageCallback tooltipImageCallback = new ImageCallback() {
    @Override
    public void onImageLoaded(Object owner, final String url, final Bitmap bitmap) {
      TaskRunner.post(new Task() {
        @Override
        public void execute() {
          onTooltipImageLoaded(url, bitmap, null);
        }
      });
    }

    @Override
    public void onImageFailed(Object owner, final String url, final Exception exception) {
      TaskRunner.post(new Task() {
        @Override
        public void execute() {
          onTooltipImageLoaded(url, null, exception);
        }
      });
    }
  };
  /**
   * The current time rounded down to a half hour, fixed when the screen is built; the day tabs,
   * the grid's time window and the first selectable day are all measured from it.
   */
  private final long startDayTime = roundToHalfHour(Clock.getInstance().now());
  /**
   * Evaluates to 0 whenever DAY_COUNT is at least 1, so the first day tab is the one selected by
   * createDayTabs.
   */
  private final int selectedDayIndex = Math.min(Math.max(0, 0), DAY_COUNT - 1);

  static {
    // Fills the four ranges ceil(24 / 6) = 4 as offsets within a day: [0, 6 h), [6 h, 12 h), [12
    // h, 18 h), [18 h, 24 h); i = 1 gives 21,600,000 to 43,200,000 ms.
    for (int i = 0; i < timeBlocks.length; i++)
      timeBlocks[i] = new TimeRange(i * SIX_HOURS_MILLIS, (i + 1) * SIX_HOURS_MILLIS);
  }

  /**
   * Makes the next onChannelsLoaded start at the configured start channel instead of the playing
   * channel; the flag is static, so it affects the next guide screen built as well.
   */
  public static void invalidateCache() {
    needsReload = true;
  }

  /**
   * Builds every view, computes each column's three horizontal stops, wires scroll syncing and
   * touch chains, and leaves the preview in focus; data arrives later through initOnce and
   * onDataLoaded.
   */
  public TvGuideScreen(Context context, StackBase.ScreenDescriptor arguments) {
    super(context, arguments);
    int screenWidth = ClientUiCommon.screenWidth;
    // Example: a 1080 px screen with a 120 px navigation bar gives contentHeight 960 and
    // contentTop 120, so all columns start below the bar.
    int contentHeight = ClientUiCommon.screenHeight - ClientUiCommon.navigationBarHeight;
    int contentTop = ClientUiCommon.screenHeight - contentHeight;
    int itemWidth = ClientUiCommon.eventItemWidth;
    int rowHeight = ClientUiCommon.eventItemHeight;
    int gridInset = ClientUiCommon.itemSpacing * 2;
    final int channelColumnWidth = ClientUiCommon.channelLogoWidth;
    // The channel column starts at 60% of one event item's width, and the preview column starts
    // right after it at previewStart.
    int channelColumnStart = (int) (ClientUiCommon.eventItemWidth * 0.6);
    int titleHeight = ClientUiCommon.headerLineHeight * 2;
    int headerHeight = titleHeight + ClientUiCommon.subHeaderHeight;
    // listTop works out to headerHeight, so the scrolling lists start under the title and label
    // rows.
    int listHeight = contentHeight - headerHeight;
    int listTop = contentHeight - listHeight;
    int previewStart = channelColumnStart + channelColumnWidth;
    // Three event cells plus the two gaps between them, the same offsets PreviewRowView uses for
    // its cells.
    int previewWidth = ClientUiCommon.eventItemWidth * 3 + ClientUiCommon.itemSpacing * 2;
    int gridWidth = screenWidth - previewStart;
    // The grid is one subheader row taller than the lists because it draws its own time labels;
    // gridTop works out to titleHeight.
    int gridHeight = listHeight + ClientUiCommon.subHeaderHeight;
    int gridTop = contentHeight - gridHeight;
    // The catch-up column is placed from the end edge, ending where the preview column starts.
    catchupMarginEnd = previewStart;
    int catchupHeaderWidth = ClientUiCommon.eventItemWidth;
    catchupWidth = gridWidth;
    int catchupShift;
    // With the catch-up column hidden there is nothing to slide past, so the catch-up stop
    // collapses to zero shift.
    if (isCompact) {
      catchupShift = 0;
    } else {
      catchupShift = catchupWidth - channelColumnStart;
    }
    // horizontal positions of each column for the grid, preview and catch-up focus states
    int gridLeftX = 0;
    // Grid stops: 0 when the grid is in focus, shifted by previewWidth for the preview stop and by
    // previewWidth + catchupShift for the catch-up stop; e.g. previewWidth 900 and catchupShift
    // 1200 give 0, 900 and 2100 in left-to-right layouts.
    int gridCenterX = previewWidth * rtlSign;
    int gridRightX = rtlSign * (previewWidth + catchupShift);
    // Catch-up stops: pushed off towards the start by its shift plus the channel and preview
    // widths when the grid is in focus, by catchupShift at the preview stop, and at 0 when it is
    // in focus.
    int catchupLeftX = rtlSign * -(catchupShift + channelColumnWidth + previewWidth);
    int catchupCenterX = rtlSign * -catchupShift;
    int catchupRightX = 0;
    // The channel column stays put for the grid and preview stops and moves only by catchupShift
    // at the catch-up stop.
    int channelsLeftX = 0;
    int channelsCenterX = 0;
    int channelsRightX = catchupShift * rtlSign;
    // Preview stops: moved out by its own width plus the channel column width when the grid is in
    // focus, 0 in preview focus, and catchupShift at the catch-up stop.
    int previewLeftX = rtlSign * -(previewWidth + channelColumnWidth);
    int previewCenterX = 0;
    int previewRightX = catchupShift * rtlSign;
    ClientUiCommon.setBackgroundGradient(this, ClientUiCommon.backgroundGradient);
    initNavigationBar(context);
    navigationBar.setNavigationBarContentsMainSections(false);
    navigationBar.setNavigationBarContentsMainSectionsSelected(new MenuItem(MainSection.GUIDE));
    // Only the main-section action is handled here; returning false for every other action leaves
    // it to the navigation bar's default handling.
    navigationBar.setNavigationBarListener(new NavigationListener() {
      @Override
      public boolean onNavigationAction(NavigationBarAction action, Object data) {
        boolean handled = true;
        if (action == NavigationBarAction.MAIN_SECTIONS) {
          onMainSectionSelected(true, (MenuItem) data);
        } else {
          handled = false;
        }
        return handled;
      }
    });
    // The catch-up header is aligned to the parent's end edge with an end margin of previewStart,
    // so it ends where the preview column begins.
    catchupHeader = new RelativeLayout(context);
    RelativeLayout.LayoutParams catchupHeaderParams =
        new RelativeLayout.LayoutParams(catchupHeaderWidth, headerHeight);
    catchupHeaderParams.setMarginEnd(catchupMarginEnd);
    catchupHeaderParams.topMargin = contentTop;
    catchupHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    catchupHeader.setLayoutParams(catchupHeaderParams);
    addView(catchupHeader);
    catchupTitle = new TransparencyTextView(context);
    RelativeLayout.LayoutParams catchupTitleParams =
        new RelativeLayout.LayoutParams(catchupHeaderWidth, titleHeight);
    catchupTitleParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    catchupTitle.setLayoutParams(catchupTitleParams);
    catchupTitle.setRegularStyle(ClientUiCommon.headerRegularTextSize, ClientUiCommon.headerFont,
        ClientUiCommon.primaryTextColor.getColor());
    catchupTitle.setBoldStyle(ClientUiCommon.headerBoldTextSize, ClientUiCommon.headerFont,
        ClientUiCommon.primaryTextColor.getColor());
    catchupTitle.setText(EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_CATCHUP).toUpperCase());
    catchupTitle.setGravity(Gravity.END | Gravity.TOP);
    catchupHeader.addView(catchupTitle);
    String beforeText =
        EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_CATCHUP_BEFORE).toUpperCase();
    // The label above the catch-up rows sits below the title row and is aligned to the end, next
    // to the latest catch-up events.
    TimeLabelView beforeLabel = new TimeLabelView(context);
    RelativeLayout.LayoutParams beforeLabelParams =
        new RelativeLayout.LayoutParams(itemWidth, ClientUiCommon.subHeaderHeight);
    beforeLabelParams.topMargin = titleHeight;
    beforeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    beforeLabel.setLayoutParams(beforeLabelParams);
    beforeLabel.setText(beforeText);
    beforeLabel.setGravity(Gravity.END | Gravity.TOP);
    catchupHeader.addView(beforeLabel);
    // The catch-up list scrolls vertically and cyclically like the other columns; being secondary
    // scrolled lets the sync listeners move it from another column's scroll.
    catchupScroller = new ChannelScroller(context);
    RelativeLayout.LayoutParams catchupScrollerParams =
        new RelativeLayout.LayoutParams(catchupWidth, listHeight);
    catchupScrollerParams.setMarginEnd(catchupMarginEnd);
    catchupScrollerParams.topMargin = contentTop + listTop;
    catchupScroller.setLayoutParams(catchupScrollerParams);
    catchupScroller.setScrollerIsCyclic(true);
    catchupScroller.setScrollerIsVertical(true);
    catchupScroller.setScrollerIsScrollingEnabled(true);
    catchupScroller.setScrollerIsSecondaryScrolled(true);
    catchupScroller.setScrollerItemDimensions(catchupWidth, rowHeight);
    // Horizontal drags on the catch-up column first go to this callback, which passes them to the
    // inner event scroller of the row under the finger.
    catchupScroller.getScrollerTouchHandler().setCallback(new ScrollerTouchCallback(catchupScroller) {
      @Override
      public boolean canDragHorizontally() {
        return true;
      }

      // forwards horizontal drags to the catch-up row under the finger
      @Override
      public int onDragX(View view, TouchHandler handler, int dx) {
        int consumed;
        // Only a ChannelScroller carries CatchupRowView children, so any other view consumes
        // nothing.
        if (handler != null && view != null && view instanceof ChannelScroller) {
          ChannelScroller scroller = (ChannelScroller) view;
          int childCount = scroller.getChildCount();
          for (int i = 0; i < childCount; i++) {
            View child = scroller.getChildAt(i);
            if (child instanceof CatchupRowView) {
              CatchupRowView row = (CatchupRowView) child;
              MotionEvent event = handler.getMotionEvent();
              Rect rect = new Rect();
              row.getScrollerVisibleRect(rect);
              // Raw Y and the global visible rect are both in screen coordinates, so the row whose
              // inner scroller spans the finger's height is chosen.
              if (event.getRawY() >= rect.top && event.getRawY() <= rect.bottom) {
                Callback callback = row.getTouchCallback();
                // Returns whatever the row's inner scroller consumed; a row whose scroller is
                // hidden has no callback and yields 0.
                return callback != null ? callback.onDragX(view, handler, dx) : 0;
              }
            }
          }
          // No row under the finger consumes nothing, and the enclosing TouchHandlerChain then
          // hands the drag to the shared column-sliding callback.
          consumed = 0;
        } else {
          consumed = 0;
        }
        return consumed;
      }
    });
    addView(catchupScroller);
    // Compact mode hides the catch-up column before anything is shown; onChannelsLoaded also
    // leaves it out of the fade-in.
    if (isCompact) {
      catchupHeader.setVisibility(View.GONE);
      catchupScroller.setVisibility(View.GONE);
    }
    // Preview header aligned from the start edge at previewStart, right after the channel column.
    previewHeader = new HeaderLayout(context);
    RelativeLayout.LayoutParams previewHeaderParams =
        new RelativeLayout.LayoutParams(previewWidth, headerHeight);
    previewHeaderParams.setMarginStart(previewStart);
    previewHeaderParams.topMargin = contentTop;
    previewHeader.setLayoutParams(previewHeaderParams);
    addView(previewHeader);
    previewTitle = new TransparencyTextView(context);
    RelativeLayout.LayoutParams previewTitleParams =
        new RelativeLayout.LayoutParams(previewWidth, titleHeight);
    previewTitle.setLayoutParams(previewTitleParams);
    previewTitle.setRegularStyle(ClientUiCommon.headerRegularTextSize, ClientUiCommon.headerFont,
        ClientUiCommon.primaryTextColor.getColor());
    previewTitle.setBoldStyle(ClientUiCommon.headerBoldTextSize, ClientUiCommon.headerFont,
        ClientUiCommon.primaryTextColor.getColor());
    previewTitle.setText(EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_TODAYS_PREVIEW));
    previewHeader.addView(previewTitle);
    String[] columnLabels;
    // Before prime time the third label names the evening, otherwise a generic later label is
    // used; the first two are always now and next.
    if (AppCache.getPrimeTimeStart() > Clock.getInstance().now()) {
      columnLabels = new String[]{EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_NOW),
          EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_NEXT),
          EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_TONIGHT)};
    } else {
      columnLabels = new String[]{EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_NOW),
          EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_NEXT),
          EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_LATER)};
    }
    int labelCount = columnLabels.length;
    for (int i = 0; i < labelCount; i++) {
      String labelText = columnLabels[i];
      TimeLabelView label = new TimeLabelView(context);
      RelativeLayout.LayoutParams labelParams =
          new RelativeLayout.LayoutParams(itemWidth, ClientUiCommon.subHeaderHeight);
      labelParams.topMargin = titleHeight;
      // Each label sits over its preview cell: i = 2 gives 2 * itemWidth + 2 * itemSpacing, the
      // start of the third cell.
      labelParams.setMarginStart(itemWidth * i + ClientUiCommon.itemSpacing * i);
      label.setLayoutParams(labelParams);
      label.setText(labelText);
      previewHeader.addView(label);
    }
    // The preview scroller is configured like the catch-up one, cyclic and vertical, with rows as
    // wide as the whole column.
    previewScroller = new ChannelScroller(context);
    RelativeLayout.LayoutParams previewScrollerParams =
        new RelativeLayout.LayoutParams(previewWidth, listHeight);
    previewScrollerParams.setMarginStart(previewStart);
    previewScrollerParams.topMargin = contentTop + listTop;
    previewScroller.setLayoutParams(previewScrollerParams);
    previewScroller.setScrollerIsCyclic(true);
    previewScroller.setScrollerIsVertical(true);
    previewScroller.setScrollerIsScrollingEnabled(true);
    previewScroller.setScrollerIsSecondaryScrolled(true);
    previewScroller.setScrollerItemDimensions(previewWidth, rowHeight);
    previewScroller.setItemMargins(0, 0, 0, 0);
    addView(previewScroller);
    // The channel column has rows of the same height as the other columns so the cyclic lists stay
    // aligned row for row.
    channelScroller = new ScrollerView(context);
    RelativeLayout.LayoutParams channelParams =
        new RelativeLayout.LayoutParams(channelColumnWidth, listHeight);
    channelParams.setMarginStart(channelColumnStart);
    channelParams.topMargin = contentTop + listTop;
    channelScroller.setScrollerIsCyclic(true);
    channelScroller.setLayoutParams(channelParams);
    channelScroller.setScrollerIsVertical(true);
    channelScroller.setScrollerIsSecondaryScrolled(true);
    channelScroller.setScrollerItemDimensions(channelColumnWidth, rowHeight);
    channelScroller.setItemMargins(0, 0, 0, 0);
    channelScroller.setEventScrollerDisplayType(EventScrollerDisplayType.LIVE_CONTENT_GUIDE_CHANNEL);
    // Gives the channel column its own background that matches the screen gradient at the column's
    // position, so it covers content sliding underneath without a visible seam.
    GradientBackground background = ClientUiCommon.backgroundGradient;
    int startColor = background.getStartColor();
    int endColor = background.getEndColor();
    if (startColor == endColor) {
      ClientUiCommon.setBackgroundGradient(channelScroller, ClientUiCommon.backgroundGradient);
    } else if (background.getDirection() == GradientBackground.Direction.VERTICAL) {
      // For a vertical gradient the top color is taken where the list starts: contentHeight +
      // contentTop is the screen height, e.g. (120 + 200) / 1080 gives a fraction of about 0.30
      // between start and end color.
      int[] colors = {ColorInterpolator.interpolate(startColor, endColor,
          (float) (contentTop + headerHeight) / (contentHeight + contentTop)), endColor};
      ClientUiCommon.setBackgroundCompat(channelScroller,
          new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
    } else if (background.getDirection() == GradientBackground.Direction.HORIZONTAL) {
      // For a horizontal gradient the two colors are sampled at the column's start and end x, e.g.
      // 300 / 1920 and 500 / 1920 of the way from start to end color.
      int[] colors = {ColorInterpolator.interpolate(startColor, endColor,
          (float) channelParams.getMarginStart() / screenWidth),
          ColorInterpolator.interpolate(startColor, endColor,
              (float) (channelParams.getMarginStart() + channelColumnWidth) / screenWidth)};
      ClientUiCommon.setBackgroundCompat(channelScroller,
          new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    }
    addView(channelScroller);
    // The grid header and the grid are inset by two item spacings from the preview start so the
    // first time slot does not touch the channel column.
    gridHeader = new RelativeLayout(context);
    RelativeLayout.LayoutParams gridHeaderParams =
        new RelativeLayout.LayoutParams(gridWidth - gridInset, headerHeight);
    gridHeaderParams.setMarginStart(previewStart + gridInset);
    gridHeaderParams.topMargin = contentTop;
    gridHeader.setLayoutParams(gridHeaderParams);
    addView(gridHeader);
    gridTitle = new TransparencyTextView(context);
    RelativeLayout.LayoutParams gridTitleParams =
        new RelativeLayout.LayoutParams(gridWidth, titleHeight);
    gridTitle.setLayoutParams(gridTitleParams);
    gridTitle.setRegularStyle(ClientUiCommon.headerRegularTextSize, ClientUiCommon.headerFont,
        ClientUiCommon.primaryTextColor.getColor());
    gridTitle.setBoldStyle(ClientUiCommon.headerBoldTextSize, ClientUiCommon.headerFont,
        ClientUiCommon.primaryTextColor.getColor());
    gridTitle.setText(EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_GRID));
    gridHeader.addView(gridTitle);
    // The day tabs scroll horizontally without scroll bars, fading edges or overscroll glow;
    // selectDayTab scrolls them to center the selected tab.
    dayTabsScroller = new HorizontalScrollView(context);
    RelativeLayout.LayoutParams dayTabsParams =
        new RelativeLayout.LayoutParams(gridWidth, ClientUiCommon.headerLineHeight);
    dayTabsParams.topMargin = ClientUiCommon.headerLineHeight;
    dayTabsScroller.setLayoutParams(dayTabsParams);
    dayTabsScroller.setHorizontalScrollBarEnabled(false);
    dayTabsScroller.setHorizontalFadingEdgeEnabled(false);
    dayTabsScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
    gridHeader.addView(dayTabsScroller);
    createDayTabs(context);
    // After every grid layout the visible channels and pixel span are handed to the adapter, which
    // starts loading any missing blocks.
    gridView = new GuideGrid(context) {
      @Override
      protected void onGridLayoutChanged() {
        super.onGridLayoutChanged();
        notifyGridVisibleRange();
      }
    };
    RelativeLayout.LayoutParams gridParams =
        new RelativeLayout.LayoutParams(gridWidth - gridInset, gridHeight);
    gridParams.setMarginStart(previewStart + gridInset);
    gridParams.topMargin = contentTop + gridTop;
    gridView.setLayoutParams(gridParams);
    gridView.setGridIsCyclic(true);
    gridView.setGridIsRtl(isRtl);
    gridView.setGridIsSecondaryScrolled(true);
    gridView.setGridItemsSize(ClientUiCommon.subHeaderHeight, 0, rowHeight);
    gridView.setGridScrollScales(1.0F, 3.0F, 1.5F);
    // Grid taps act only while the grid is in focus; an on-air event also starts playback before
    // the action menu for that channel and event is pushed.
    gridView.setGridClickListener(new SelectionListenerAdapter() {
      @Override
      public void onEventSelected(EpgGrid grid, EventItem item, Object data) {
        if (isGridVisible()) {
          EventCellView cell = (EventCellView) item;
          DmChannel channel = cell.getChannel();
          DmEvent event = cell.getEvent();
          if (event != null) {
            if (AppCache.isOnAir(event)) {
              PlaybackController.getInstance().playChannel(channel, event);
            }
            try {
              hostActivity.getNavigationStack()
                  .push(ActionMenuScreen.class, Arrays.asList(new Serializable[]{channel, event}));
            } catch (Exception e) {
              ErrorLogger.logException(e);
            }
          }
        }
      }
    });
    addView(gridView);
    // The tooltip covers the whole display, stays hidden until an image loads, and is dismissed by
    // a tap.
    tooltipImage = new ImageView(context);
    tooltipImage.setLayoutParams(new RelativeLayout.LayoutParams(ClientUiCommon.getDisplayWidth(),
        ClientUiCommon.getDisplayHeight()));
    tooltipImage.setScaleType(ImageView.ScaleType.FIT_XY);
    tooltipImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setTooltipVisible(false);
      }
    });
    addView(tooltipImage);
    // Each vertical column mirrors its scroll to the grid and the two other columns, and the grid
    // mirrors its scroll to all three; each listener also pauses grid block loading while its own
    // scroll runs.
    catchupScroller.setScrollerScrollListener(new ScrollerSyncListener(gridView, previewScroller, channelScroller));
    channelScroller.setScrollerScrollListener(new ScrollerSyncListener(gridView, catchupScroller, previewScroller));
    previewScroller.setScrollerScrollListener(new ScrollerSyncListener(gridView, catchupScroller, channelScroller));
    gridView.setGridScrollListener(new GridScrollListener(catchupScroller, channelScroller, previewScroller));
    // progress 1 means the grid is in focus, 0 the preview, negative values the catch-up column
    SyncTouchCallback syncCallback = new FadeSyncTouchCallback(this, gridView, gridLeftX, gridCenterX, gridRightX);
    // Each item keeps its view, width and three stops; the shared callback moves every item along
    // with the grid and snaps them to their stops when the finger lifts.
    syncCallback.addItem(new SyncItem(gridHeader, gridWidth, gridLeftX, gridCenterX, gridRightX));
    syncCallback.addItem(new SyncItem(catchupScroller, catchupWidth, catchupLeftX, catchupCenterX, catchupRightX));
    syncCallback.addItem(new SyncItem(catchupHeader, catchupHeaderWidth, catchupLeftX, catchupCenterX, catchupRightX));
    // the channel column only moves towards the catch-up column
    syncCallback.addItem(
        new ZeroScaleSyncItem(this, channelScroller, channelColumnWidth, channelsLeftX, channelsCenterX, channelsRightX));
    // towards the grid the preview also has to pass the channel column
    syncCallback.addItem(
        new RangeSyncItem(this, previewScroller, previewWidth, previewLeftX, previewCenterX, previewRightX));
    syncCallback.addItem(
        new RangeSyncItem(this, previewHeader, previewWidth, previewLeftX, previewCenterX, previewRightX));
    // Each column keeps its own touch callback as the first handler and falls back to the shared
    // column-sliding callback when that handler consumes no horizontal movement.
    previewScroller.getScrollerTouchHandler().setCallback(
        new TouchHandlerChain(previewScroller.getScrollerTouchHandler().getCallback(), syncCallback));
    catchupScroller.getScrollerTouchHandler().setCallback(
        new TouchHandlerChain(catchupScroller.getScrollerTouchHandler().getCallback(), syncCallback));
    gridView.getGridTouchHandler().setCallback(
        new TouchHandlerChain(gridView.getGridTouchHandler().getCallback(), syncCallback));
    // The channel column always counts as at rest, so its vertical drags and flings are passed on
    // even while the columns are shifted towards the catch-up stop.
    channelScroller.getScrollerTouchHandler().setCallback(
        new TouchHandlerChain(channelScroller.getScrollerTouchHandler().getCallback(), syncCallback) {
          @Override
          protected boolean isAtRest(View view) {
            return true;
          }
        });
    // The screen starts with the preview in focus, matching onScrollProgress(0): the preview is
    // opaque and the other columns are at 0.25 alpha.
    catchupHeader.setTranslationX(catchupCenterX);
    catchupScroller.setTranslationX(catchupCenterX);
    previewHeader.setTranslationX(previewCenterX);
    previewScroller.setTranslationX(previewCenterX);
    channelScroller.setTranslationX(channelsCenterX);
    gridHeader.setTranslationX(gridCenterX);
    gridView.setTranslationX(gridCenterX);
    catchupTitle.setTextTransparency(1.0F, 0.0F);
    catchupScroller.setAlpha(0.25F);
    catchupHeader.setAlpha(0.25F);
    previewHeader.setAlpha(1.0F);
    previewTitle.setTextTransparency(0.0F, 1.0F);
    previewScroller.setAlpha(1.0F);
    gridTitle.setTextTransparency(1.0F, 0.0F);
    selectedDayTab.setTextTransparency(1.0F, 0.0F);
    gridHeader.setAlpha(0.25F);
    gridView.setAlpha(0.25F);
    // Added views draw above earlier ones, so the navigation bar is raised again after all columns
    // have been added.
    navigationBar.bringToFront();
  }

  /**
   * Playback is prepared for the guide on every show; the tooltip is requested only on the first
   * show with tooltips enabled, and hidden otherwise.
   */
  @Override
  public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType) {
    super.onShow(overlayScreen, transitionType);
    PlaybackController.getInstance().prepareForGuide();
    if (isFirstShow && ClientFlags.tooltipsEnabled) {
      setTooltipVisible(TooltipManager.getInstance().shouldShowTooltip("TOOLTIP_GUIDE_SCREEN"));
    } else {
      setTooltipVisible(false);
    }
  }

  /**
   * In right-to-left layouts the first tab is selected again once the screen has been laid out,
   * since centering a tab needs real widths.
   */
  @Override
  public void onShown(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType) {
    super.onShown(overlayScreen, transitionType);
    if (isRtl) {
      selectDayTab((TransparencyTextView) ((LinearLayout) dayTabsScroller.getChildAt(0)).getChildAt(0), false);
    }
    // The automatic hide is scheduled only after the screen is fully shown, so the tooltip stays
    // up for 15 seconds of visible time.
    if (tooltipVisible) {
      scheduleTooltipHide();
    }
    Analytics.trackScreen("TV_GUIDE");
  }

  @Override
  public void onDetach() {
    // Removes the listeners added in initOnce.
    AppCache.getInstance().removeEventReplaceListener(eventUpdateListener);
    AppCache.getInstance().removeChannelReplaceListener(channelUpdateListener);
  }

  /**
   * Reports "tips" while the tooltip image is visible and "guide" otherwise.
   */
  @Override
  public String getContentViewName() {
    return tooltipImage.getVisibility() == View.VISIBLE ? "tips" : "guide";
  }

  @Override
  protected void initOnce(Context context) {
    // One-shot: the columns stay hidden and the listeners stay registered until onDetach().
    if (needsDataLoad) {
      needsDataLoad = false;
      setViewsVisible(false, false, channelScroller, previewHeader, previewScroller, gridHeader, gridView,
          catchupHeader, catchupScroller);
      // The replacement listeners are registered before the channel request so changes made while
      // the list loads still reach the screen.
      AppCache.getInstance().addEventReplaceListener(eventUpdateListener);
      AppCache.getInstance().addChannelReplaceListener(channelUpdateListener);
      AppCache.getInstance().loadGuideChannels(true, null, 7, screenDataCallback);
    }
  }

  /**
   * Called with the result of loadGuideChannels; errors and missing data are only logged, leaving
   * the columns hidden.
   */
  @Override
  protected void onDataLoaded(ScreenData data, Exception exception) {
    if (exception != null) {
      ErrorLogger.logException(exception);
    } else {
      try {
        // The channel list is read from the screen data under its guide-channels key; throwing on
        // null sends a missing list down the same logging path as a failed cast.
        final DmChannelList channels = (DmChannelList) data.values.get("SCREEN_DATA_GUIDE_CHANNELS");
        if (channels == null) {
          throw new Exception("nullness check");
        }
        // Building adapters and views happens in onChannelsLoaded, posted through uiHandler rather
        // than run in this callback.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            onChannelsLoaded(channels);
          }
        });
      } catch (Exception e) {
        ErrorLogger.logException(e);
      }
    }
  }

  /**
   * Repeats the initial channel request; the result again passes through onDataLoaded and
   * onChannelsLoaded, which replace every column's adapter.
   */
  public void reloadScreenData() {
    AppCache.getInstance().loadGuideChannels(true, null, 7, screenDataCallback);
  }

  /**
   * Without animation the views switch straight to VISIBLE or GONE and onDone runs at once;
   * nothing happens for an empty view list, and onDone is then not run.
   */
  @Override
  protected void setViewsVisible(final boolean show, boolean animate, final Runnable onDone, final View... views) {
    if (views != null && views.length >= 1) {
      if (!animate) {
        int visibility = show ? View.VISIBLE : View.GONE;
        for (View view : views) {
          view.setVisibility(visibility);
        }
        if (onDone != null) {
          onDone.run();
        }
      } else {
        // For a show, each view fades from 0 to the alpha it had before, so a column that was at
        // 0.25 for being out of focus comes back at 0.25, over 300 ms.
        AnimatorSet set = new AnimatorSet();
        for (View view : views) {
          if (show) {
            set.play(ObjectAnimator.ofFloat(view, "alpha",
                new float[]{show ? 0.0F : view.getAlpha(), show ? view.getAlpha() : 0.0F}));
          }
        }
        set.setDuration(300L);
        set.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animator) {
            if (show) {
              for (View view : views) {
                view.setAlpha(0.0F);
                view.setVisibility(View.VISIBLE);
              }
            }
          }

          @Override
          public void onAnimationEnd(Animator animator) {
            if (!show) {
              for (View view : views) {
                view.setVisibility(View.GONE);
              }
            }
            if (onDone != null) {
              onDone.run();
            }
          }
        });
        set.start();
      }
    }
  }

  /**
   * Replaces the channel in channelList at the same index, then rebinds every visible event cell
   * in that channel's grid row to the new channel with its current event.
   */
  private void onChannelUpdated(DmChannel oldChannel, DmChannel newChannel) {
    if (getContext() != null && oldChannel != null && newChannel != null) {
      // indexOf and the row match below use DmChannel.equals, so an old and a new channel that
      // compare equal are matched.
      int index = channelList.items.indexOf(oldChannel);
      if (index >= 0) {
        channelList.items.remove(index);
        channelList.items.add(index, newChannel);
      }
      // The grid returns its item views untyped; the cast holds because the grid adapter creates
      // only ChannelCellView and EventCellView items.
      for (ChannelCellView channelView : (List<ChannelCellView>) (List) gridView.getGridChannelItemViews()) {
        if (oldChannel.equals(channelView.getChannel())) {
          for (EventCellView cell : (List<EventCellView>) (List) gridView.getGridEventItemViews(channelView)) {
            cell.bind(newChannel, cell.getEvent());
          }
        }
      }
    }
  }

  /**
   * Updates the adapter's cached blocks first, so later rebinds read the new event, then rebinds
   * the visible cell that shows the old event.
   */
  private void onEventUpdated(DmChannel channel, DmEvent oldEvent, DmEvent newEvent) {
    GuideGridAdapter gridAdapter = (GuideGridAdapter) gridView.getGridAdapter();
    if (gridAdapter != null) {
      gridAdapter.updateEvent(channel, newEvent);
    }
    for (ChannelCellView channelView : (List<ChannelCellView>) (List) gridView.getGridChannelItemViews()) {
      if (channel.equals(channelView.getChannel())) {
        for (EventCellView cell : (List<EventCellView>) (List) gridView.getGridEventItemViews(channelView)) {
          // EventMatcher decides which cell holds the old event; only the first match in the row
          // is rebound.
          if (EventMatcher.matches(oldEvent, cell.getEvent())) {
            cell.bind(cell.getChannel(), newEvent);
            break;
          }
        }
      }
    }
  }

  /**
   * Sets the starting row, gives every column its adapter at that row, and fades the columns in;
   * does nothing once the screen has no context.
   */
  private void onChannelsLoaded(DmChannelList channels) {
    if (getContext() != null) {
      channelList = channels;
      ScrollerPosition position = null;
      int offsetY;
      // The configured channel is used only on the first load after invalidateCache. Not finding
      // it, like finding it first, starts at the top.
      if (needsReload && ClientFlags.defaultStartChannelNumber != 0) {
        // start at the configured channel, if present
        int size = channelList.items.size();
        // The index starts at 0, so a channel that is not found and one that is first in the list
        // both leave position null and start at the top.
        int index = 0;
        for (int i = 0; i < size; i++) {
          if (channelList.items.get(i).number == ClientFlags.defaultStartChannelNumber) {
            index = i;
            break;
          }
        }
        // Example: the start channel at index 5 with rows 200 px high gives a scroller position of
        // row 5 and a grid offset of 1000 px.
        if (index > 0) {
          position = new ScrollerPosition(index, 0);
          offsetY = index * ClientUiCommon.eventItemHeight;
        } else {
          offsetY = 0;
        }
      } else {
        // Otherwise the list starts at the channel currently playing; a channel not in the list
        // gives index -1 and the top row.
        DmChannel channel = PlaybackController.getInstance().getCurrentChannel();
        int index = channelList.items.indexOf(channel);
        if (index > 0) {
          position = new ScrollerPosition(index, 0);
          offsetY = index * ClientUiCommon.eventItemHeight;
        } else {
          offsetY = 0;
        }
      }
      // Cleared after the first load, so later loads follow the playing channel until
      // invalidateCache is called again.
      needsReload = false;
      ChannelPagerAdapter channelAdapter = new ChannelPagerAdapter(channelList.items);
      // The same position goes to all three vertical columns and the matching offsetY to the grid,
      // which keeps their rows aligned from the start.
      channelScroller.setScrollerAdapter(channelAdapter, position);
      setupCatchupScroller(position);
      setupPreviewScroller(position);
      // The grid covers startDayTime up to the start of the day DAY_COUNT days later.
      long endTime = TimeUtils.dayStart(startDayTime, DAY_COUNT);
      // Each finished block triggers a grid layout, and the adapter's getEventsForChannel then
      // returns the new events.
      GuideGridAdapter gridAdapter = new GuideGridAdapter(channelList.items, startDayTime, endTime) {
        @Override
        protected void onBlockReady(ChannelBlock block) {
          gridView.requestLayout();
        }
      };
      gridView.setGridAdapter(gridAdapter, 0, offsetY);
      // isLoading is cleared only after the fade-in has ended.
      Runnable onShown = new Runnable() {
        @Override
        public void run() {
          isLoading = false;
        }
      };
      if (isCompact) {
        setViewsVisible(true, true, onShown, channelScroller, previewHeader, previewScroller, gridHeader, gridView);
      } else {
        setViewsVisible(true, true, onShown, channelScroller, previewHeader, previewScroller, gridHeader, gridView,
            catchupHeader, catchupScroller);
      }
    }
  }

  /**
   * Gives the preview column an adapter whose loader asks AppCache for preview events per channel
   * group and refreshes the scroller when they arrive.
   */
  private void setupPreviewScroller(ScrollerPosition position) {
    ChannelEventsLoader loader = new ChannelEventsLoader() {
      @Override
      public void loadEvents(final boolean live, final Object channel, final int count,
          final ChannelEventsCallback callback) {
        // The same DataCallback handles success and failure; both paths go through deliver, which
        // moves the result onto the uiHandler.
        DataCallback dataCallback = new DataCallback() {
          @Override
          public void onData(ScreenData data) {
            deliver(data, null);
          }

          @Override
          public void onError(Exception e) {
            deliver(null, e);
          }

          private void deliver(final ScreenData data, final Exception error) {
            if (error != null) {
              ErrorLogger.logException(error);
            }
            // The runnable needs this callback to remove it from pendingCallbacks, and inside it
            // this would name the runnable.
            final DataCallback self = this;
            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                // The callback leaves pendingCallbacks before the result is used, whatever the
                // outcome.
                pendingCallbacks.remove(self);
                // Results arriving after the screen lost its context are dropped.
                if (getContext() != null) {
                  if (error != null) {
                    if (callback != null) {
                      callback.onFailed(error, live, channel, count);
                    } else {
                      ErrorLogger.logException(error);
                    }
                  } else {
                    // The events are read under the preview key and passed on untyped; the
                    // adapter's fetch handler casts them to a DmChannelList.
                    Object events = data.values.get("SCREEN_DATA_GUIDE_PREVIEW_EVENTS");
                    if (callback != null) {
                      callback.onLoaded(events, live, channel, count);
                    }
                  }
                }
              }
            });
          }
        };
        // Added before the load starts, so a result delivered immediately still finds it in the
        // list to remove.
        pendingCallbacks.add(dataCallback);
        AppCache.getInstance().loadGuidePreview((DmChannel) channel, count, dataCallback);
      }

      // Called by the adapter after it has stored the fetched events; refreshing rebinds the
      // visible rows, which now find their events.
      @Override
      public void onEventsLoaded(boolean live, Object channel, int count) {
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            previewScroller.refresh();
          }
        });
      }
    };
    // The adapter covers every channel in channelList and starts at the same position as the other
    // columns.
    GuidePreviewAdapter adapter = new GuidePreviewAdapter(channelList.items, loader);
    previewScroller.setScrollerAdapter(adapter, position);
  }

  /**
   * Same flow as setupPreviewScroller, but requests go to loadGuideCatchup and results are read
   * under the catch-up key.
   */
  private void setupCatchupScroller(ScrollerPosition position) {
    ChannelEventsLoader loader = new ChannelEventsLoader() {
      @Override
      public void loadEvents(final boolean live, final Object channel, final int count,
          final ChannelEventsCallback callback) {
        DataCallback dataCallback = new DataCallback() {
          @Override
          public void onData(ScreenData data) {
            deliver(data, null);
          }

          @Override
          public void onError(Exception e) {
            deliver(null, e);
          }

          private void deliver(final ScreenData data, final Exception error) {
            if (error != null) {
              ErrorLogger.logException(error);
            }
            final DataCallback self = this;
            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                // As for the preview, the callback is removed first and the result is dropped once
                // the screen has no context.
                pendingCallbacks.remove(self);
                if (getContext() != null) {
                  if (error != null) {
                    if (callback != null) {
                      callback.onFailed(error, live, channel, count);
                    } else {
                      ErrorLogger.logException(error);
                    }
                  } else {
                    Object events = data.values.get("SCREEN_DATA_GUIDE_CATCHUP_EVENTS");
                    if (callback != null) {
                      callback.onLoaded(events, live, channel, count);
                    }
                  }
                }
              }
            });
          }
        };
        pendingCallbacks.add(dataCallback);
        AppCache.getInstance().loadGuideCatchup((DmChannel) channel, count, dataCallback);
      }

      @Override
      public void onEventsLoaded(boolean live, Object channel, int count) {
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            catchupScroller.refresh();
          }
        });
      }
    };
    ChannelPagingAdapter adapter = new ChannelPagingAdapter(channelList.items, loader);
    catchupScroller.setScrollerAdapter(adapter, position);
  }

  /**
   * Builds one tab per day in a horizontal LinearLayout inside dayTabsScroller; each tab's tag is
   * that day's start time.
   */
  private void createDayTabs(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        ClientUiCommon.headerLineHeight));
    layout.setOrientation(LinearLayout.HORIZONTAL);
    dayTabsScroller.addView(layout);
    View.OnClickListener tabClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tab taps are ignored unless the grid is in focus.
        if (isGridVisible()) {
          long now = Clock.getInstance().now();
          // The grid jumps to the same time of day on the chosen day: at 14:47 a tap on a tab
          // gives that day at 14:47, rounded down to 14:30.
          long timeOfDay = now - TimeUtils.getStartOfDay(now);
          long day = (Long) view.getTag();
          long time = roundToHalfHour(day + timeOfDay);
          scrollGridToTime(time);
          selectDayTab((TransparencyTextView) view, true);
        }
      }
    };
    for (int i = 0; i < DAY_COUNT; i++) {
      // Day i is computed from startDayTime through TimeUtils.dayStart, the same call that gives
      // the grid's end time.
      long day = TimeUtils.dayStart(startDayTime, i);
      String label = EventTextFormatter.formatWeekdayDay(day);
      DayTabView tab = new DayTabView(context);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ClientUiCommon.headerLineHeight);
      params.setMarginEnd(ClientUiCommon.itemSpacing * 3);
      tab.setLayoutParams(params);
      tab.setPaddingRelative(0, 0, 0, 0);
      tab.setOnClickListener(tabClickListener);
      tab.setRegularStyle(ClientUiCommon.headerRegularTextSize, ClientUiCommon.headerFont,
          ClientUiCommon.primaryTextColor.getColor());
      tab.setBoldStyle(ClientUiCommon.headerBoldTextSize, ClientUiCommon.headerFont,
          ClientUiCommon.primaryTextColor.getColor());
      tab.setTextTransparency(1.0F, 0.0F);
      tab.setText(label);
      // The Long tag is matched by value in updateSelectedDay's findViewWithTag lookup.
      tab.setTag(Long.valueOf(day));
      layout.addView(tab);
    }
    // Selects the tab without animation because the strip has not been laid out yet.
    selectDayTab((TransparencyTextView) layout.getChildAt(selectedDayIndex), false);
  }

  /**
   * Rounds down to the half hour in the default time zone and clears seconds and milliseconds:
   * 14:47:12.500 gives 14:30:00.000 and 14:12 gives 14:00.
   */
  private long roundToHalfHour(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getDefault());
    calendar.setLenient(true);
    calendar.setTimeInMillis(time);
    int minutes = calendar.get(Calendar.MINUTE);
    if (minutes >= 0 && minutes < 30) {
      calendar.set(Calendar.MINUTE, 0);
    } else {
      calendar.set(Calendar.MINUTE, 30);
    }
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  /**
   * Highlights the given tab with the grid title's current text transparency, resets every other
   * tab to the unfocused (1, 0) pair, and scrolls the strip to center the tab.
   */
  private void selectDayTab(TransparencyTextView tab, boolean animate) {
    selectedDayTab = tab;
    LinearLayout tabs = (LinearLayout) dayTabsScroller.getChildAt(0);
    int childCount = tabs.getChildCount();
    for (int i = 0; i < childCount; i++) {
      TransparencyTextView child = (TransparencyTextView) tabs.getChildAt(i);
      if (child == selectedDayTab) {
        child.setTextTransparency(gridTitle.getTextTransparencyRegular(), gridTitle.getTextTransparencyBold());
        // Centering offset: a 1000 px strip and a 200 px tab at left 1400 give 500 - 100 = 400 and
        // a scroll to 1000.
        int offset = dayTabsScroller.getWidth() / 2 - child.getWidth() / 2;
        if (animate) {
          dayTabsScroller.smoothScrollTo(child.getLeft() - offset, 0);
        } else {
          // Without animation the strip scrolls immediately; the focus request comes before the
          // explicit scroll.
          dayTabsScroller.requestChildFocus(child, child);
          dayTabsScroller.scrollTo(child.getLeft() - offset, 0);
        }
      } else {
        child.setTextTransparency(1.0F, 0.0F);
      }
    }
  }

  /**
   * Keeps the highlighted tab in step with the grid: the time at the grid's visible start is
   * compared with the selected day.
   */
  private void updateSelectedDay() {
    gridPositions[0] = gridPositions[1] = gridView.getGridVisualStartX();
    ((GuideGridAdapter) gridView.getGridAdapter()).computeTimeRange(gridPositions, gridTimes);
    long visibleStart = gridTimes[0];
    long selectedDay = (Long) selectedDayTab.getTag();
    // The tab changes only when that time is before the selected day or after its end.
    if (visibleStart < selectedDay || TimeUtils.dayStart(selectedDay, 1) < visibleStart) {
      // The new day is the start of the visible day clamped between the first tab's day and the
      // last tab's day, so scrolling outside the tab range still selects an existing tab.
      long day = Math.max(TimeUtils.getStartOfDay(startDayTime),
          Math.min(TimeUtils.getStartOfDay(visibleStart), TimeUtils.dayStart(startDayTime, DAY_COUNT - 1)));
      selectDayTab((TransparencyTextView) ((LinearLayout) dayTabsScroller.getChildAt(0))
          .findViewWithTag(Long.valueOf(day)), false);
    }
  }

  /**
   * Converts the time into a grid x position and re-sets the same adapter at that x, keeping the
   * current vertical scroll.
   */
  private void scrollGridToTime(long time) {
    long[] times = this.gridTimes;
    this.gridTimes[1] = time;
    times[0] = time;
    ((GuideGridAdapter) gridView.getGridAdapter()).computeGridPosition(this.gridTimes, gridPositions);
    // Both ends of the time pair are the same instant, so only the start pixel is used.
    int x = gridPositions[0];
    gridView.setGridAdapter(gridView.getGridAdapter(), x, gridView.getGridScrollY());
  }

  /**
   * Asks the adapter to load blocks for the visible channel rows and pixel span; nothing happens
   * before an adapter is set.
   */
  private void notifyGridVisibleRange() {
    EpgRenderer gridAdapter = gridView.getGridAdapter();
    if (gridAdapter != null) {
      ChannelItem firstVisible = gridView.getGridFirstVisibleChannel();
      ChannelItem lastVisible = gridView.getGridLastVisibleChannel();
      int visualStartX = gridView.getGridVisualStartX();
      // The visible span ends at the grid width minus the channel column width, offset by the
      // visual start, e.g. 1200 - 200 + 3000 = 4000.
      int visualEndX = gridView.getWidth() - gridView.getGridItemsSizeChannelWidth() + visualStartX;
      ((GuideGridAdapter) gridAdapter).loadRange(firstVisible, lastVisible, visualStartX, visualEndX);
    }
  }

  /**
   * Each column is in focus when its own translation is 0: the preview at its center stop, the
   * grid at its left stop, the catch-up column at its right stop.
   */
  private boolean isPreviewVisible() {
    return previewScroller.getTranslationX() == 0.0F;
  }

  private boolean isGridVisible() {
    return gridView.getTranslationX() == 0.0F;
  }

  private boolean isCatchupVisible() {
    // In compact mode the catch-up column never counts as in focus.
    return !isCompact && catchupScroller.getTranslationX() == 0.0F;
  }

  /**
   * Showing only starts the image load; the image appears in onTooltipImageLoaded. Hiding fades
   * the image out over 400 ms when the screen is shown with tooltips enabled, and hides it at once
   * otherwise.
   */
  private void setTooltipVisible(boolean visible) {
    tooltipVisible = visible;
    if (tooltipVisible) {
      String url = TooltipManager.getInstance().getTooltipImageUrl("TOOLTIP_GUIDE_SCREEN");
      ImageLoader.getInstance().load(this, url, ClientUiCommon.getDisplayWidth(),
          ClientUiCommon.getDisplayHeight(), tooltipImageCallback);
    } else if (isScreenShown && ClientFlags.tooltipsEnabled) {
      Animator animator = ObjectAnimator.ofFloat(tooltipImage, "alpha", new float[]{tooltipImage.getAlpha(), 0.0F});
      animator.setDuration(400L);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
          tooltipImage.setVisibility(View.GONE);
        }
      });
      animator.start();
    } else {
      tooltipImage.setVisibility(View.GONE);
    }
  }

  /**
   * Failures are only logged; a loaded image is shown only if the tooltip is still requested,
   * which also marks the tooltip as shown.
   */
  private void onTooltipImageLoaded(String url, Bitmap bitmap, Exception exception) {
    if (exception != null) {
      ErrorLogger.logException(exception);
    } else if (bitmap != null && tooltipVisible) {
      TooltipManager.getInstance().markTooltipShown("TOOLTIP_GUIDE_SCREEN");
      tooltipImage.setVisibility(View.VISIBLE);
      tooltipImage.setImageBitmap(bitmap);
      tooltipImage.bringToFront();
      // The fade-in runs only on a visible screen; an image arriving before the screen is shown
      // appears at its current alpha.
      if (isScreenShown) {
        tooltipImage.setAlpha(0.0F);
        Animator animator = ObjectAnimator.ofFloat(tooltipImage, "alpha", new float[]{tooltipImage.getAlpha(), 1.0F});
        animator.setDuration(400L);
        animator.start();
      }
    }
  }

  /**
   * Any earlier pending hide is removed first, so only one hide is ever queued.
   */
  private void scheduleTooltipHide() {
    cancelTooltipHide();
    uiHandler.postDelayed(tooltipHideRunnable, 15000L);
  }

  private void cancelTooltipHide() {
    uiHandler.removeCallbacks(tooltipHideRunnable);
  }

  /**
   * A distinct type for the day tabs; behavior is that of TransparencyTextView.
   */
  private static class DayTabView extends TransparencyTextView {
    public DayTabView(Context context) {
      super(context);
    }
  }

  /**
   * One grid load unit: the channels with their events for a range of channel rows and a time
   * range; loadBlock fills it with seven rows and six hours.
   */
  public static class ChannelBlock {
    public final DmChannelList channels = new DmChannelList();
    public final TimeRange timeRange = new TimeRange();
    public final IntRange visibleRange = new IntRange();

    public void setRange(final int startIdx, final int endIdx,
        final long startTime, final long endTime) {
      visibleRange.set(startIdx, endIdx);
      timeRange.set(startTime, endTime);
    }

    /**
     * Linear search by channel id; returns null when no channel in the block matches.
     */
    public DmChannel findChannel(final String channelId) {
      for (int i = 0; i < channels.items.size(); i++) {
        if (channels.items.get(i).id.equals(channelId))
          return channels.items.get(i);
      }
      return null;
    }

    /**
     * Appends the fetched channels; onBlockLoaded calls it once per block.
     */
    public void addChannels(final DmChannelList newChannels) {
      channels.items.addAll(newChannels.items);
    }

    /**
     * Equality compares only the row and time ranges, not the loaded channels, so loadBlock's
     * reusable lookup block matches a loaded or loading block with the same ranges.
     */
    @Override
    public boolean equals(final Object o) {
      if (!(o instanceof ChannelBlock))
        return false;
      final ChannelBlock other = (ChannelBlock) o;
      return visibleRange.equals(other.visibleRange)
          && timeRange.equals(other.timeRange);
    }
  }

  /**
   * Grid adapter that supplies time labels, channel cells and event cells to the grid and loads
   * events on demand in channel-by-time blocks.
   */
  class GuideGridAdapter extends BaseEpgLayout {
    /**
     * trimBlocks keeps at most three blocks before a new one is added, so at most four stay
     * loaded.
     */
    private static final int MAX_CACHED_BLOCKS = 4;
    /**
     * True while any column is being scrolled; finished block loads are queued in pendingRunnables
     * until it turns false.
     */
    private boolean paused;
    /**
     * Rows and time span last requested by loadRange; trimBlocks measures block distances from
     * their starts.
     */
    private final IntRange visibleRange;
    private final TimeRange blockTimeRange;
    /**
     * A block is in loadingBlocks from request to result and in loadedBlocks after a successful
     * load; loadBlock checks both to avoid duplicate requests.
     */
    private final List<ChannelBlock> loadedBlocks;
    private final List<ChannelBlock> loadingBlocks;
    private final List<Runnable> pendingRunnables;
    /**
     * Holds each block's DataCallback until its result arrives; additions and removals are
     * synchronized on the list.
     */
    private final List<DataCallback> pendingListeners;
    /**
     * Reusable scratch ranges for pixel and time conversions, so layout passes do not allocate.
     */
    private final IntRange slotRange;
    private final TimeRange visibleTimeRange;
    /**
     * Reused for the duplicate check in loadBlock instead of building a block per check.
     */
    private final ChannelBlock lookupBlock;
    /**
     * One-element out parameter through which obtainRecycled returns the key a recycled view was
     * stored under.
     */
    private final Object[] outHolder;

    public GuideGridAdapter(final List<DmChannel> channels,
        final long startTime, final long endTime) {
      super(channels, startTime, endTime);
      paused = false;
      visibleRange = new IntRange();
      blockTimeRange = new TimeRange();
      loadedBlocks = new ArrayList<ChannelBlock>();
      loadingBlocks = new ArrayList<ChannelBlock>();
      pendingRunnables = new ArrayList<Runnable>();
      pendingListeners = new ArrayList<DataCallback>();
      slotRange = new IntRange();
      visibleTimeRange = new TimeRange();
      lookupBlock = new ChannelBlock();
      outHolder = new Object[]{null};
    }

    /**
     * Replaces the event inside every loaded block that holds the channel; indexOf uses
     * DmEvent.equals, so only an event equal to the new one is swapped, keeping its position.
     */
    public void updateEvent(final DmChannel channel, final DmEvent event) {
      Iterator<ChannelBlock> iterator = loadedBlocks.iterator();
      while (iterator.hasNext()) {
        for (final DmChannel c : iterator.next().channels.items) {
          if (c.equals(channel)) {
            final int index = c.events.items.indexOf(event);
            if (index >= 0) {
              c.events.items.remove(index);
              c.events.items.add(index, event);
            }
          }
        }
      }
    }

    /**
     * Reuses a recycled slot view stored under this slot id if there is one, reporting its old key
     * through outPos; a new view reports Integer.MIN_VALUE, which never equals a slot id, so
     * bindTimeSlots always binds it.
     */
    @Override
    protected SlotItem createSlotView(final Context context,
        final EpgHost host, final int id, final int[] outPos) {
      SlotItem view = (SlotItem) host.obtainRecycled(Integer.valueOf(id), outHolder);
      if (view != null) {
        host.removeRecycled(outHolder[0]);
        outPos[0] = (Integer) outHolder[0];
      } else {
        view = new TimeLabelView(context);
        view.setPixelPlacement(0, startOffset);
        outPos[0] = Integer.MIN_VALUE;
      }
      return view;
    }

    /**
     * Same recycling as for slot views, keyed by channel row position; a new channel cell reports
     * Integer.MIN_VALUE so it is always bound.
     */
    @Override
    protected ChannelItem createChannelView(final Context context,
        final EpgHost host, final int position, final int[] outPos) {
      ChannelItem view = (ChannelItem) host.obtainRecycled(Integer.valueOf(position), outHolder);
      if (view != null) {
        host.removeRecycled(outHolder[0]);
        outPos[0] = (Integer) outHolder[0];
      } else {
        view = new ChannelCellView(context);
        view.setPixelPlacement(endOffset, 0);
        outPos[0] = Integer.MIN_VALUE;
      }
      return view;
    }

    /**
     * Event views are recycled by event id; a new view reports null as its old key.
     */
    @Override
    protected EventItem createEventView(final Context context,
        final EpgHost host, final String eventId, final String[] outPos) {
      EventItem view = (EventItem) host.obtainRecycled(eventId, outHolder);
      if (view != null) {
        host.removeRecycled(outHolder[0]);
        outPos[0] = (String) outHolder[0];
      } else {
        view = new EventCellView(context);
        view.setPixelPlacement(0, slotWidth);
        outPos[0] = null;
      }
      return view;
    }

    /**
     * Unpausing runs every queued block result at once.
     */
    public void setPaused(final boolean value) {
      paused = value;
      if (!paused)
        flushPending();
    }

    /**
     * Slot labels show the formatted start time of their half hour.
     */
    @Override
    protected void bindSlotView(final SlotItem view, final long time) {
      ((TimeLabelView) view).setLabelText(EventTextFormatter.formatTime(time));
    }

    @Override
    protected void bindChannelView(final ChannelItem view,
        final DmChannel channel) {
      ((ChannelCellView) view).setChannel(channel);
    }

    @Override
    protected void bindEventView(final EventItem view,
        final DmChannel channel, final DmEvent event) {
      ((EventCellView) view).bind(channel, event);
    }

    /**
     * Produces one label view per half hour in the visible pixel range, rounded outwards to whole
     * half hours, reusing views whose id and pixel range are unchanged.
     */
    @Override
    public void bindTimeSlots(final Context context, final EpgHost host,
        final IntRange range, final boolean isRtl, final List<View> views) {
      // Pixel range to time range relative to the grid origin, clamped to the grid's time window;
      // an empty result yields no labels.
      setTimeRange(range.start, range.end, originTime, visibleTimeRange);
      visibleTimeRange.clampStart(originTime);
      visibleTimeRange.clampEnd(visibleEnd);
      if (visibleTimeRange.isEmpty())
        return;
      // round the visible range outwards to whole half hours
      final Calendar calendar = Calendar.getInstance();
      calendar.setTimeZone(TimeZone.getDefault());
      calendar.setLenient(true);
      // The start is rounded down to the half hour: 14:47 gives 14:30.
      calendar.setTimeInMillis(visibleTimeRange.start);
      final int minutes = calendar.get(Calendar.MINUTE);
      if (minutes >= 0 && minutes < 30)
        calendar.set(Calendar.MINUTE, 0);
      else
        calendar.set(Calendar.MINUTE, 30);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      visibleTimeRange.start = calendar.getTimeInMillis();
      // The end is rounded up: 15:10 gives 15:30, 15:45 gives 16:00, 15:30 stays 15:30, and 15:00
      // gives 16:00 because a minute of 0 takes the add-an-hour branch.
      calendar.setTimeInMillis(visibleTimeRange.end);
      final int endMinutes = calendar.get(Calendar.MINUTE);
      if (endMinutes > 0 && endMinutes <= 30)
        calendar.set(Calendar.MINUTE, 30);
      else {
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
      }
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      visibleTimeRange.end = calendar.getTimeInMillis();
      calendar.setTimeInMillis(visibleTimeRange.start);
      // Walks in 30-minute steps from the rounded start to before the rounded end, e.g. 14:30 to
      // 16:00 gives 14:30, 15:00 and 15:30.
      while (calendar.getTimeInMillis() < visibleTimeRange.end) {
        final long startTime = calendar.getTimeInMillis();
        setPixelRange(startTime, startTime + 1800000L, originTime, slotRange);
        // Slot ids number the half hours of a day: 14:30 gives 14 * 2 + 1 = 29, so ids run from 0
        // to 47 and repeat each day.
        final int id =
            calendar.get(Calendar.HOUR_OF_DAY) * 2
                + (calendar.get(Calendar.MINUTE) == 30 ? 1 : 0);
        final SlotItem item = createSlotView(context, host, id, gridPositions);
        // A recycled view is rebound only if its old id or pixel range differs; createSlotView
        // wrote the old key into gridPositions[0].
        if (gridPositions[0] != id
            || slotRange.start != item.getSlotStart()
            || slotRange.end != item.getSlotEnd()) {
          item.setSlotIndex(id);
          item.setSlotRange(slotRange.start, slotRange.end);
          bindSlotView(item, startTime);
        }
        final View view = (View) item;
        // The slot id is stored as the view's tag.
        view.setTag(Integer.valueOf(id));
        views.add(view);
        calendar.add(Calendar.MINUTE, 30);
      }
    }

    /**
     * Gathers the channel's events from every loaded block whose time range intersects the
     * requested one; blocks that overlap in time add each event only once.
     */
    @Override
    protected List<DmEvent> getEventsForChannel(final int position,
        final TimeRange time) {
      final DmChannel channel = channels.get(position);
      final ArrayList<DmEvent> events = new ArrayList<DmEvent>();
      synchronized (loadedBlocks) {
        for (final ChannelBlock block : loadedBlocks) {
          // A block is skipped if it does not cover the time or does not contain this channel,
          // found through DmChannel.equals.
          if (!time.intersects(block.timeRange))
            continue;
          final int index = block.channels.items.indexOf(channel);
          if (index < 0)
            continue;
          mergeEvents(events, block.channels.items.get(index).events.items);
        }
        return events;
      }
    }

    /**
     * Converts the pixel pair position[0..1] into times measured from the grid origin.
     */
    public void computeTimeRange(final int[] position, final long[] outTime) {
      setTimeRange(position[0], position[1], originTime, visibleTimeRange);
      outTime[0] = visibleTimeRange.start;
      outTime[1] = visibleTimeRange.end;
    }

    /**
     * Converts the time pair time[0..1] into grid pixels measured from the grid origin.
     */
    public void computeGridPosition(final long[] time, final int[] outPos) {
      setPixelRange(time[0], time[1], originTime, slotRange);
      outPos[0] = slotRange.start;
      outPos[1] = slotRange.end;
    }

    /**
     * Requests every missing block covering the visible channel rows and the visible pixel span;
     * returns at once until both edge rows are known.
     */
    public void loadRange(final ChannelItem startRef,
        final ChannelItem endRef, final int startPos, final int endPos) {
      if (startRef == null || endRef == null)
        return;
      // Rows come from the first and last visible channel cells; in the cyclic grid the first can
      // have a larger index than the last.
      visibleRange.set(startRef.getChannelIndex(), endRef.getChannelIndex());
      setTimeRange(startPos, endPos, originTime, blockTimeRange);
      blockTimeRange.clampStart(originTime);
      blockTimeRange.clampEnd(visibleEnd);
      // timeBlocks hold offsets within a day, so the range is shifted to be relative to the start
      // of each day it covers, beginning with the day of its first instant.
      for (long offset = TimeUtils.getStartOfDay(blockTimeRange.start); offset < blockTimeRange.end;
          offset = TimeUtils.dayStart(offset, 1)) {
      // Example: a visible span from 22:00 to 02:00 next day checks day one as 22 h to 26 h, which
      // overlaps the 18-24 h block, and day two as -2 h to 2 h, which overlaps the 0-6 h block, so
      // two time blocks are loaded.
      for (final TimeRange timeBlock : timeBlocks) {
        if (timeBlock.overlaps(blockTimeRange.start - offset, blockTimeRange.end - offset)) {
          final long startTime = timeBlock.start + offset;
          int start = visibleRange.start;
          // When the visible rows wrap past the last channel (start after end), loading runs from
          // start to the last channel and from the first channel to end.
          final int end =
              visibleRange.start <= visibleRange.end ? visibleRange.end : channels.size() - 1;
          // Example with 50 channels and rows 48 to 3 wrapping: the first loop asks for groups
          // starting at 42 (48 - 6) and 49, the second loop for the group at 0; repeated groups
          // are filtered by loadBlock.
          for (; start <= end; ++start) {
            loadBlock(start - start % VISIBLE_DAYS, startTime);
          }
          for (start = 0; visibleRange.start > visibleRange.end && start <= visibleRange.end; ++start) {
            loadBlock(start - start % VISIBLE_DAYS, startTime);
          }
        }
      }
      }
    }

    /**
     * Starts loading one block of seven rows from channelIdx and six hours from timeStart, unless
     * an equal block is already loaded or loading.
     */
    private void loadBlock(final int channelIdx, final long timeStart) {
      lookupBlock.setRange(channelIdx, channelIdx + VISIBLE_DAYS - 1,
          timeStart, timeStart + SIX_HOURS_MILLIS);
      if (loadedBlocks.contains(lookupBlock)
          || loadingBlocks.contains(lookupBlock))
        return;
      final ChannelBlock block = new ChannelBlock();
      block.setRange(channelIdx, channelIdx + VISIBLE_DAYS - 1, timeStart,
          timeStart + SIX_HOURS_MILLIS);
      // The block is marked as loading before the request so later loadRange calls skip it.
      loadingBlocks.add(block);
      final DataCallback dataCallback = new DataCallback() {
        @Override
        public void onData(final ScreenData data) {
          // Each result leaves pendingListeners first, then is handled through the uiHandler.
          synchronized (pendingListeners) { pendingListeners.remove(this); }
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              final DmChannelList channels =
                  (DmChannelList) data.values.get("SCREEN_DATA_GUIDE_GRID_EVENTS");
              onBlockLoaded(block, channels, null);
            }
          });
        }

        @Override
        public void onError(final Exception e) {
          synchronized (pendingListeners) { pendingListeners.remove(this); }
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              onBlockLoaded(block, null, e);
            }
          });
        }
      };
      synchronized (pendingListeners) { pendingListeners.add(dataCallback); }
      // One request covers the group's first channel and the 7 channels from it, for six hours
      // from the block start.
      AppCache.getInstance().loadChannelEvents(channels.get(block.visibleRange.start),
          VISIBLE_DAYS, block.timeRange.start, SIX_HOURS_MILLIS,
          dataCallback);
    }

    /**
     * Loaded or failed blocks go through runWhenReady, so results reaching the UI during a scroll
     * wait until the scroll ends.
     */
    private void onBlockLoaded(final ChannelBlock block,
        final DmChannelList channels, final Exception exception) {
      runWhenReady(new Runnable() {
        @Override
        public void run() {
          // The block leaves loadingBlocks even on failure, so a later loadRange can request it
          // again.
          loadingBlocks.remove(block);
          if (exception != null) {
            exception.printStackTrace();
          } else {
            block.addChannels(channels);
            // Trimming happens before the new block is added, so the new block is never the one
            // dropped.
            trimBlocks();
            loadedBlocks.add(block);
            onBlockReady(block);
          }
        }
      });
    }

    /**
     * Hook called after a block joins loadedBlocks; the screen's adapter uses it to request a grid
     * layout.
     */
    protected void onBlockReady(final ChannelBlock block) {
    }

    /**
     * Runs the action at once, or queues it while paused.
     */
    private void runWhenReady(final Runnable runnable) {
      if (paused)
        pendingRunnables.add(runnable);
      else
        runnable.run();
    }

    /**
     * Queued actions run in arrival order and the queue is then emptied.
     */
    private void flushPending() {
      for (final Runnable r : pendingRunnables)
        r.run();
      pendingRunnables.clear();
    }

    // drops the loaded blocks farthest from the visible area
    private void trimBlocks() {
      // Repeatedly drops the loaded block farthest from the visible start, measured in group sizes
      // of 7 rows and six-hour units: a block 14 rows and 12 hours away has distance sqrt(2 * 2 +
      // 2 * 2) = 2.83.
      while (loadedBlocks.size() > MAX_CACHED_BLOCKS - 1) {
        double distance = 0.0;
        ChannelBlock keep = null;
        for (final ChannelBlock block : loadedBlocks) {
          final float d1 =
              Math.abs(block.visibleRange.start - visibleRange.start)
                  / (float) VISIBLE_DAYS;
          final float d2 =
              Math.abs(block.timeRange.start - blockTimeRange.start)
                  / (float) SIX_HOURS_MILLIS;
          final double d = Math.sqrt(Math.pow(d2, 2.0) + Math.pow(d1, 2.0));
          // The local named keep holds the farthest block seen so far, which is the one removed.
          if (d > distance) {
            distance = d;
            keep = block;
          }
        }
        loadedBlocks.remove(keep);
      }
    }

    /**
     * Adds each source event not already present by equals; order is that of first appearance.
     */
    private void mergeEvents(final List<DmEvent> dest,
        final List<DmEvent> src) {
      for (final DmEvent e : src) {
        if (!dest.contains(e))
          dest.add(e);
      }
    }
  }

  /**
   * Grid cell that draws one event itself: a tinted background, the poster, title, subtitle and a
   * progress bar that advances each minute while the event is on air.
   */
  private class EventCellView extends View implements Exportable, EventItem {
    /**
     * Horizontal placement set by the grid: the pixel offset from setPixelPlacement and the
     * event's visual start and end x, whose difference is the cell width used for layout.
     */
    private int positionEnd = 0;
    private int visualStart = 0;
    private int visualEnd = 0;
    private int backgroundColor = 0;
    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * Poster alpha multiplier for drawPoster, and the upper limit of the drawn progress fraction.
     */
    private float alpha = 1.0f;
    private float progressCap = 1.0f;
    /**
     * True while the bound event is on air; drawProgress clears it once the event ends.
     */
    private boolean live = false;
    private String itemKey = null;
    private String imageUrl = null;
    private String titleText = null;
    private String subtitleText = null;
    private String timeText = null;
    private Bitmap posterBitmap = null;
    private Bitmap fallbackBitmap = null;
    private DmEvent event = null;
    private DmChannel channel = null;
    /**
     * Created when the cell is constructed; image results are posted through it so the fields are
     * changed by the handler's looper.
     */
    private final Handler handler = new Handler();
    private final Rect imageRect = new Rect();
    private final Rect titleRect = new Rect();
    private final Rect subtitleRect = new Rect();
    private final Rect progressRect = new Rect();
    private final Rect drawRect = new Rect();
    private final TextMeasurer paint = new TextMeasurer();
    /**
     * Image results are applied only if the URL still matches the cell's current image, so a load
     * started before a rebind cannot overwrite the new event's poster.
     */
    private final ImageCallback imageLoadCallback = new ImageCallback() {
      @Override
      public void onImageLoaded(Object token, final String url, final Bitmap image) {
        // The dominant color is computed from the bitmap in the callback itself, before posting.
        final int color = ColorUtils.getDominantColor(image);
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (TextUtils.equals(url, imageUrl)) {
              posterBitmap = image;
              // The background is the dominant color at alpha 50 of 255, about 20% opacity.
              backgroundColor =
                  Color.argb(50, Color.red(color), Color.green(color),
                      Color.blue(color));
              if (posterFits())
                imageRect.set(getPaddingStart(), getPaddingTop(),
                    posterBitmap.getWidth(), posterBitmap.getHeight());
              BidiUtils.offsetMirrored(imageRect, getPixelWidth());
              // The tint is cached under the event id for the next time a cell is bound to this
              // event.
              colorCache.put(event.id, backgroundColor);
              invalidate();
            }
          }
        });
      }

      @Override
      public void onImageFailed(Object token, final String url, final Exception exception) {
        if (exception != null)
          ErrorLogger.logException(exception);
        handler.post(new Runnable() {
          @Override
          public void run() {
            fallbackBitmap = ClientUiCommon.posterPlaceholder;
            if (posterFits())
              imageRect.set(getPaddingStart(), getPaddingTop(),
                  ClientUiCommon.posterWidth, ClientUiCommon.posterHeight);
            BidiUtils.offsetMirrored(imageRect, getPixelWidth());
            invalidate();
          }
        });
      }
    };
    /**
     * Each minute tick is handed to TaskRunner.post, and onMinuteTick then redraws a live cell.
     */
    private final TimeTicker.TickListener minuteTickListener = new TimeTicker.TickListener() {
      @Override
      public void onTick(final TimeTicker.TickUnit unit, final long millis) {
        TaskRunner.post(new Task() {
          @Override
          public void execute() {
            onMinuteTick(unit, millis);
          }
        });
      }
    };

    /**
     * Paint set up for text; the start padding of one item spacing separates neighbouring cells.
     */
    public EventCellView(final Context context) {
      super(context);
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setHinting(1);
      paint.setSubpixelText(true);
      paint.setTextAlignRelative(Paint.Align.LEFT);
      setPaddingRelative(ClientUiCommon.itemSpacing, 0, 0, 0);
    }

    /**
     * Redraws only when the value changes.
     */
    public void setTextAlpha(final float alpha) {
      if (this.alpha != alpha) {
        this.alpha = alpha;
        invalidate();
      }
    }

    /** The poster shows only in a cell at least as wide as the poster. */
    private boolean posterFits() {
      return getPixelWidth() - (getPaddingStart() + getPaddingEnd()) >= ClientUiCommon.posterWidth;
    }

    /**
     * Clears the previous state, lays out poster, title, subtitle and progress rectangles stacked
     * from the top, starts the poster load, formats the texts to fit their widths, and starts
     * minute ticks for an on-air event.
     */
    public void bind(final DmChannel channel, final DmEvent event) {
      clearState();
      this.channel = channel;
      this.event = event;
      imageRect.left = getPaddingStart();
      imageRect.top = getPaddingTop();
      imageRect.right = imageRect.left + ClientUiCommon.posterWidth;
      imageRect.bottom = imageRect.top + ClientUiCommon.posterHeight;
      titleRect.left = imageRect.left;
      titleRect.top = imageRect.bottom + ClientUiCommon.itemSpacing;
      // The title and subtitle end three item spacings before the cell's end padding.
      titleRect.right =
          getPixelWidth() - getPaddingEnd() - ClientUiCommon.itemSpacing * 3;
      titleRect.bottom = titleRect.top + ClientUiCommon.titleLineHeight;
      subtitleRect.left = imageRect.left;
      subtitleRect.top = titleRect.bottom + ClientUiCommon.itemSpacing;
      subtitleRect.right = titleRect.right;
      subtitleRect.bottom = subtitleRect.top + ClientUiCommon.subtitleLineHeight;

      // The progress bar sits under the subtitle and is as wide as the poster.
      progressRect.left = imageRect.left;
      progressRect.top = subtitleRect.bottom + ClientUiCommon.itemSpacing;
      progressRect.right = imageRect.right;
      progressRect.bottom = progressRect.top + ClientUiCommon.progressBarHeight;

      // no poster when the cell is narrower than the poster
      if (!posterFits())
        imageRect.right = imageRect.left;

      if (event != null) {
        // A tint cached from an earlier poster load of this event is used right away.
        final Integer color = colorCache.get(event.id);
        if (color != null)
          backgroundColor = color;
        final DmImage image = EventTextFormatter.getEventImage(event, false);
        if (image != null && !TextUtils.isEmpty(image.url)) {
          imageUrl = image.url;
          // The poster is requested at poster height with width 0; results arrive in
          // imageLoadCallback.
          ImageLoader.getInstance().load(this, imageUrl, 0,
              ClientUiCommon.posterHeight, imageLoadCallback);
        }
        setTitleStyle();
        // Title and genre are fitted to the measured widths, each with its own text style set on
        // the shared paint first.
        titleText =
            EventTextFormatter.getEventTitle(event, false, paint,
                titleRect.width());
        applyDescriptionStyle();
        subtitleText =
            EventTextFormatter.getFirstGenre(event, paint,
                subtitleRect.width());
        final String season = EventTextFormatter.getSeasonEpisode(event);
        // The subtitle joins season/episode and genre with a " - " separator, each piece wrapped
        // for bidirectional text.
        subtitleText =
            IoUtils.join(BidiUtils.wrapRtlEmbed(" - "), new String[]{
                BidiUtils.wrapRtlEmbed(season),
                BidiUtils.wrapRtlEmbed(subtitleText)});
        timeText =
            EventTextFormatter.getRecordingIcon(this.channel, event, null, -1, true);
        // Only on-air events register for minute ticks; clearState removes the listener again on
        // rebind.
        if (AppCache.isOnAir(event)) {
          live = true;
          TimeTicker.getInstance().addListener(TimeTicker.TickUnit.MINUTE,
              minuteTickListener);
        }
      }

      layoutRects();
      invalidate();
    }

    public DmChannel getChannel() {
      return channel;
    }

    public DmEvent getEvent() {
      return event;
    }

    /**
     * A live cell removes and re-adds its tick listener when attached, so a cell detached and
     * attached again is registered exactly once.
     */
    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (live) {
        TimeTicker.getInstance().removeListener(TimeTicker.TickUnit.MINUTE, minuteTickListener);
        TimeTicker.getInstance().addListener(TimeTicker.TickUnit.MINUTE, minuteTickListener);
      }
    }

    /**
     * Detached cells stop receiving ticks.
     */
    @Override
    protected void onDetachedFromWindow() {
      TimeTicker.getInstance().removeListener(TimeTicker.TickUnit.MINUTE, minuteTickListener);
      super.onDetachedFromWindow();
    }

    /**
     * In right-to-left layouts the title and subtitle rectangles are mirrored within the cell
     * width.
     */
    private void layoutRects() {
      BidiUtils.offsetMirrored(subtitleRect, getPixelWidth());
      BidiUtils.offsetMirrored(titleRect, getPixelWidth());
    }

    /**
     * Cancels this cell's image loads and tick listener and resets every per-event field, so a
     * recycled cell shows nothing of its previous event.
     */
    private void clearState() {
      ImageLoader.getInstance().cancel(this);
      TimeTicker.getInstance().removeListener(TimeTicker.TickUnit.MINUTE,
          minuteTickListener);
      event = null;
      channel = null;
      live = false;
      progressCap = 1.0f;
      alpha = 1.0f;
      backgroundColor = 0;
      imageUrl = null;
      titleText = null;
      subtitleText = null;
      timeText = null;
      if (posterBitmap != null)
        posterBitmap = null;
      imageRect.setEmpty();
      titleRect.setEmpty();
      subtitleRect.setEmpty();
    }

    /**
     * Only the second argument is kept, as the pixel offset returned by getPixelOffset.
     */
    @Override
    public void setPixelPlacement(final int top, final int right) {
      positionEnd = right;
    }

    @Override
    public int getPixelWidth() {
      return visualEnd - visualStart;
    }

    @Override
    public int getPixelOffset() {
      return positionEnd;
    }

    @Override
    public void setEventId(final String id) {
      itemKey = id;
    }

    @Override
    public String getEventId() {
      return itemKey;
    }

    /**
     * The visual range set by the grid defines the cell width used when bind lays out the
     * rectangles.
     */
    @Override
    public void setEventRange(final int startX, final int endX) {
      visualStart = startX;
      visualEnd = endX;
    }

    @Override
    public int getEventStart() {
      return visualStart;
    }

    @Override
    public int getEventEnd() {
      return visualEnd;
    }

    @Override
    public void setEventTimes(final long startTime, final long endTime) {
      this.startTime = startTime;
      this.endTime = endTime;
    }

    @Override
    public long getEventStartTime() {
      return startTime;
    }

    @Override
    public long getEventEndTime() {
      return endTime;
    }

    /**
     * The tinted background spans the full cell width but only the poster's height; poster, titles
     * and progress are drawn over it in that order.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
      drawRect.set(getPaddingStart(), imageRect.top, getWidth()
          - getPaddingEnd(), imageRect.bottom);
      paint.setColor(backgroundColor);
      canvas.drawRect(drawRect, paint);
      drawPoster(canvas);
      drawTitles(canvas);
      drawProgress(canvas);
    }

    /**
     * The poster is preferred; the placeholder is drawn only without a poster, and neither is
     * drawn when the poster rectangle was collapsed for a narrow cell.
     */
    protected void drawPoster(final Canvas canvas) {
      if (!imageRect.isEmpty() && posterBitmap != null) {
        paint.setAlpha((int) (alpha * 255.0f));
        canvas.drawBitmap(posterBitmap, null, imageRect, paint);
        paint.setAlpha(255);
      } else if (!imageRect.isEmpty() && fallbackBitmap != null) {
        paint.setAlpha((int) (alpha * 255.0f));
        canvas.drawBitmap(fallbackBitmap, null, imageRect, paint);
        paint.setAlpha(255);
      }
    }

    /**
     * Each text is drawn on a baseline its descent above the rectangle's bottom; the time text
     * comes first and the subtitle starts after it.
     */
    private void drawTitles(final Canvas canvas) {
      if (!TextUtils.isEmpty(titleText) && !titleRect.isEmpty()) {
        setTitleStyle();
        canvas.drawText(titleText, BidiUtils.getStart(titleRect),
            titleRect.bottom - paint.descent(), paint);
      }
      if (!subtitleRect.isEmpty()) {
        int x = 0;
        if (!TextUtils.isEmpty(timeText)) {
          applyTimeStyle();
          canvas.drawText(timeText, BidiUtils.getStart(subtitleRect),
              subtitleRect.bottom - paint.descent(), paint);
          // The subtitle is shifted by the time text's width plus one spacing, e.g. 24 + 8 = 32
          // px.
          x = (int) (0 + (paint.measureText(timeText) + ClientUiCommon.itemSpacing));
        }
        if (!TextUtils.isEmpty(subtitleText)) {
          applyDescriptionStyle();
          canvas.drawText(subtitleText, BidiUtils.getOffsetStart(subtitleRect, x),
              subtitleRect.bottom - paint.descent(), paint);
        }
      }
    }

    /**
     * Draws the bar track in the background color on a canvas mirrored around half the cell width,
     * then the elapsed part in the accent color while the event is live.
     */
    private void drawProgress(final Canvas canvas) {
      if (!progressRect.isEmpty()) {
        applyLiveColor();
        int restoreCnt = canvas.save();
        BidiUtils.mirrorCanvas(canvas, getPixelWidth() / 2);
        canvas.drawRect(progressRect, paint);
        canvas.restoreToCount(restoreCnt);
        if (live) {
          // An event that has ended stops the ticks; the current frame is still drawn.
          if (!AppCache.isOnAir(event)) {
            live = false;
            TimeTicker.getInstance().removeListener(TimeTicker.TickUnit.MINUTE,
                minuteTickListener);
          }
          // Elapsed share of the duration, capped at progressCap: started 20:00, 60 minutes long,
          // now 20:15 gives 0.25, so a 200 px bar fills 50 px.
          float progress =
              Math.min((float) (Clock.getInstance().now() - event.startTime) / event.duration,
                  progressCap);
          drawRect.set(progressRect);
          BidiUtils.offsetMirrored(drawRect, getPixelWidth());
          final Rect rect = drawRect;
          final int left = drawRect.left;
          // The filled width is clamped between 0 and the bar width, so an event checked before
          // its start or after its end never overdraws.
          rect.right =
              (int) Math.max(0.0f, Math.min(progressRect.width(), progress * progressRect.width())) + left;
          applyFutureColor();
          canvas.drawRect(drawRect, paint);
        }
      }
    }

    /**
     * Ticks redraw only live cells; drawProgress recomputes the fraction from the clock.
     */
    private void onMinuteTick(final TimeTicker.TickUnit unit, final long time) {
      if (live)
        invalidate();
    }

    private void applyLiveColor() {
      paint.setColor(ClientUiCommon.progressColors.getBackgroundColor());
    }

    private void applyFutureColor() {
      paint.setColor(ClientUiCommon.progressColors.getAccentColor());
    }

    /**
     * Text sizes are taken as pixel values through TypedValue, so no density scaling is applied.
     */
    private void applyDescriptionStyle() {
      paint.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.subtitleFont));
      paint.setTextSize(
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.subtitleTextSize,
              ClientUiCommon.getDisplayMetrics()));
      paint.setColor(ClientUiCommon.primaryTextColor.getColor());
    }

    private void setTitleStyle() {
      paint.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.titleFont));
      paint.setTextSize(
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.titleTextSize,
              ClientUiCommon.getDisplayMetrics()));
      paint.setColor(ClientUiCommon.primaryTextColor.getColor());
    }

    private void applyTimeStyle() {
      paint.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.timeFont));
      paint.setTextSize(
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.timeTextSize,
              ClientUiCommon.getDisplayMetrics()));
      // Two specific icon glyphs are drawn in red and a third in the primary text color; any other
      // time text keeps the color left on the paint.
      if (timeText.equals("\ue002") || timeText.equals("\ue003"))
        paint.setColor(Color.RED);
      else if (timeText.equals("\ue024"))
        paint.setColor(ClientUiCommon.primaryTextColor.getColor());
    }

    /**
     * Writes nothing for this cell when the screen is exported.
     */
    @Override
    public void export(final JsonGenerator gen, final Rect clip) {
    }
  }

  /**
   * Grid channel cell holding the row's channel and its pixel range; it draws nothing itself.
   */
  private static class ChannelCellView extends View implements ChannelItem {
    private DmChannel channel;
    private int rowIndex = 0;
    private int cellBottom = 0;
    private int cellStart = 0;
    private int cellEnd = 0;

    public ChannelCellView(final Context context) {
      super(context);
    }

    public void setChannel(final DmChannel ch) {
      channel = ch;
    }

    public DmChannel getChannel() {
      return channel;
    }

    /**
     * Only the first argument is kept, as the pixel offset returned by getPixelOffset.
     */
    @Override
    public void setPixelPlacement(final int bottom, final int offsetX) {
      cellBottom = bottom;
    }

    @Override
    public int getPixelOffset() {
      return cellBottom;
    }

    @Override
    public int getPixelWidth() {
      return cellEnd - cellStart;
    }

    @Override
    public void setChannelIndex(final int idx) {
      rowIndex = idx;
    }

    @Override
    public int getChannelIndex() {
      return rowIndex;
    }

    @Override
    public void setChannelRange(final int start, final int end) {
      cellStart = start;
      cellEnd = end;
    }

    @Override
    public int getChannelStart() {
      return cellStart;
    }

    @Override
    public int getChannelEnd() {
      return cellEnd;
    }
  }

  /**
   * Text view used for the header labels and for the grid's half-hour slot labels, styled with the
   * time label font and size.
   */
  private class TimeLabelView extends StyledTextView implements SlotItem {
    private int slotIndex = 0;
    private int textPaddingStart = 0;
    private int textLeft = 0;
    private int textRight = 0;

    public TimeLabelView(final Context context) {
      super(context);
      setIncludeFontPadding(false);
      setPaddingRelative(0, 0, 0, 0);
      setGravity(Gravity.START | Gravity.TOP);
      setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.timeLabelFont));
      setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.timeLabelTextSize);
      setTextColor(ClientUiCommon.primaryTextColor.getColor());
      setUiTextCase(ClientUiCommon.textCase);
    }

    public void setLabelText(final String text) {
      setText(text);
      invalidate();
    }

    /**
     * Only the second argument is kept, as the pixel offset returned by getPixelOffset.
     */
    @Override
    public void setPixelPlacement(final int offsetX, final int paddingStart) {
      textPaddingStart = paddingStart;
    }

    @Override
    public int getPixelWidth() {
      return textRight - textLeft;
    }

    @Override
    public int getPixelOffset() {
      return textPaddingStart;
    }

    @Override
    public void setSlotIndex(final int idx) {
      slotIndex = idx;
    }

    @Override
    public int getSlotIndex() {
      return slotIndex;
    }

    @Override
    public void setSlotRange(final int startX, final int endX) {
      textLeft = startX;
      textRight = endX;
    }

    @Override
    public int getSlotStart() {
      return textLeft;
    }

    @Override
    public int getSlotEnd() {
      return textRight;
    }
  }

  /**
   * Grid view whose export writes nothing.
   */
  static class GuideGrid extends EpgGrid implements Exportable {
    public GuideGrid(final Context context) {
      super(context);
    }

    @Override
    public void export(final JsonGenerator gen, final Rect clip) {
    }
  }

  /**
   * Listens to the grid and keeps the three vertical columns in step with it.
   */
  private class GridScrollListener extends ItemListenerAdapter {
    protected final ScrollerHost[] targets;

    public GridScrollListener(final ScrollerHost... targets) {
      this.targets = targets;
    }

    /**
     * While the grid is being dragged, the side scrollers are frozen and block results are queued;
     * onVisibleRangeChanged undoes both.
     */
    @Override
    public void onGridUpdated(final EpgGrid grid) {
      for (final ScrollerHost s : targets)
        s.setScrollerIsScrollingEnabled(false);
      ((GuideGridAdapter) gridView.getGridAdapter()).setPaused(true);
    }

    /**
     * Each change of the visible time slot may move the day tab highlight.
     */
    @Override
    public void onVisibleSlotChanged(final EpgGrid view, final int offsetY) {
      super.onVisibleSlotChanged(view, offsetY);
      updateSelectedDay();
    }

    /**
     * The grid's vertical offset is copied to each target column.
     */
    @Override
    public void onVisibleChannelChanged(final EpgGrid grid, final int offsetY) {
      for (final ScrollerHost s : targets)
        s.syncScrollTo(0, offsetY);
    }

    @Override
    public void onVisibleRangeChanged(final EpgGrid grid, final int start, final int end) {
      for (final ScrollerHost s : targets)
        s.setScrollerIsScrollingEnabled(true);
      ((GuideGridAdapter) gridView.getGridAdapter()).setPaused(false);
      // Once the grid's range settles, missing blocks for the new view are requested.
      notifyGridVisibleRange();
    }
  }

  /**
   * Scroll listener for a vertical column: besides syncing the linked columns, it moves the grid
   * and pauses grid block results while the column scrolls.
   */
  private class ScrollerSyncListener extends LinkedScrollListener {
    private final EpgGrid grid;

    public ScrollerSyncListener(final EpgGrid grid, final ScrollerHost... targets) {
      super(targets);
      this.grid = grid;
    }

    @Override
    public void onScrollStarted(final ScrollerHost view) {
      // Block results that finish during the scroll are queued instead of triggering layouts.
      super.onScrollStarted(view);
      ((GuideGridAdapter) grid.getGridAdapter()).setPaused(true);
    }

    @Override
    public void onScrolled(final ScrollerHost view, final int offsetY) {
      super.onScrolled(view, offsetY);
      // The grid follows every scroll step with the same vertical offset.
      grid.scrollGridTo(0, offsetY);
    }

    @Override
    public void onScrollEnded(final ScrollerHost view, final int start, final int end) {
      // Queued blocks are applied, then blocks for the new rows are requested.
      super.onScrollEnded(view, start, end);
      ((GuideGridAdapter) grid.getGridAdapter()).setPaused(false);
      notifyGridVisibleRange();
    }
  }

  /**
   * Catch-up column adapter: one CatchupRowView per channel, events fetched through the loader for
   * a group of seven channels when a row without events is bound.
   */
  private class ChannelPagingAdapter extends ScrollerAdapter {
    private final List<DmChannel> source;
    private final ChannelEventsLoader loader;
    private final List<DmChannel> channels;
    private final List<DmChannel> pendingChannels;
    private final Map<DmChannel, List<DmEvent>> eventsByChannel;
    private final List<Integer> loadedIndexes;
    private final ChannelEventsCallback loadCallback;

    /**
     * The item count is fixed to the channel count at construction.
     */
    public ChannelPagingAdapter(final List<DmChannel> source, final ChannelEventsLoader loader) {
      channels = new ArrayList<DmChannel>();
      pendingChannels = new ArrayList<DmChannel>();
      eventsByChannel = new HashMap<DmChannel, List<DmEvent>>();
      loadedIndexes = new ArrayList<Integer>();
      loadCallback = new ChannelEventsCallback() {
        @Override
        public void onLoaded(final Object data, final boolean shouldCreate,
            final Object id, final int position) {
          onChannelsFetched(data, null, shouldCreate, id, position);
        }

        @Override
        public void onFailed(final Exception error, final boolean shouldCreate,
            final Object id, final int position) {
          onChannelsFetched(null, error, shouldCreate, id, position);
        }
      };
      this.source = source;
      this.loader = loader;
      itemCount = source.size();
    }

    /**
     * The recycled row's channel is removed from the list of fetched channels; the stored events
     * stay in eventsByChannel.
     */
    @Override
    public boolean recycleItem(final ScrollerViewHolder holder, final int position) {
      final DmChannel channel = channelAt(getActualPosition(position), position);
      return channels.remove(channel);
    }

    /**
     * The visible range comes from the base adapter's own computation; the passed range is
     * ignored.
     */
    @Override
    protected void computeVisibleRange(final int startRange, final int endRange,
        final int[] outRange) {
      fillVisibleRange(outRange);
    }

    /**
     * A row view is created only for an item type inside the channel list; other types get no
     * view.
     */
    @Override
    protected ScrollerViewHolder createItemView(final Context context, final int viewType,
        final int position) {
      return viewType >= 0 && viewType < channelList.items.size() ? new CatchupRowView(context) : null;
    }

    /**
     * A row with stored events is bound at once; otherwise its group is requested once and the row
     * shows the empty label until the refresh after loading.
     */
    @Override
    protected void bindItemView(final Context context,
        final ScrollerViewHolder holder, final int viewType, final int position) {
      final CatchupRowView view = (CatchupRowView) holder;
      final DmChannel channel = channelAt(viewType, position);
      List<DmEvent> events = eventsByChannel.get(channel);
      if (events == null) {
        // Example: item 17 belongs to the group starting at 17 - 3 = 14, which is requested with a
        // count of 7.
        final int startIndex = viewType - viewType % VISIBLE_DAYS;
        final DmChannel start = source.get(startIndex);
        if (!pendingChannels.contains(start)) {
          pendingChannels.add(start);
          loader.loadEvents(false, start, VISIBLE_DAYS, loadCallback);
        }
        view.bind(null, null);
      } else {
        view.bind(channel, events);
      }
    }

    /**
     * Returns the source channel at the index, or null outside the list.
     */
    private DmChannel channelAt(final int handlePosition,
        final int position) {
      if (handlePosition >= 0 && handlePosition < source.size())
        return source.get(handlePosition);
      else
        return null;
    }

    /**
     * Clears the pending group, stores every fetched channel's events under that channel, and asks
     * the loader to refresh the column; after an error the group is only unmarked, so the next
     * bind requests it again.
     */
    protected void onChannelsFetched(final Object data,
        final Exception error, final boolean shouldCreate, final Object id,
        final int position) {
      pendingChannels.remove(id);
      if (error != null) {
        ErrorLogger.logException(error);
        return;
      }
      final DmChannelList channelList = (DmChannelList) data;
      channels.addAll(channelList.items);
      for (final DmChannel c : channelList.items)
        eventsByChannel.put(c, c.events.items);
      loader.onEventsLoaded(shouldCreate, id, position);
    }
  }

  /**
   * One catch-up row: a horizontal event scroller for the channel's past events, or a
   * no-information label when there are none; also reports its visible area and touch callback to
   * the column.
   */
  private class CatchupRowView extends RelativeLayout implements ScrollerViewHolder {
    private int scrollerItemId;
    private OnClickListener clickListener;
    private int itemWidth;
    private int itemHeight;
    private int eventWidth;
    private int eventHeight;
    private int eventMargin;
    private int emptyHeight;
    private StyledTextView emptyLabel;
    private ScrollerView eventScroller;
    private final ScrollerClickListener cellClickListener;

    public CatchupRowView(final Context context) {
      super(context);
      scrollerItemId = -1;
      clickListener = null;
      // The row is as wide as the catch-up column and one event item high.
      itemWidth = catchupWidth;
      itemHeight = ClientUiCommon.eventItemHeight;
      eventWidth = ClientUiCommon.eventItemWidth;
      eventHeight = ClientUiCommon.eventItemHeight;
      eventMargin = ClientUiCommon.itemSpacing;
      emptyHeight = ClientUiCommon.posterHeight;
      emptyLabel = null;
      eventScroller = null;
      // A see-all cell opens the channel's full catch-up list; any other cell with an event opens
      // the action menu for it.
      cellClickListener = new ScrollerClickListener() {
        @Override
        public void onClick(final ScrollerHost scroller, final View v, final Object data) {
          final EventScrollerItem cell = (EventScrollerItem) v;
          final DmEvent event = cell.getEventScrollerItemEvent();
          final DmChannel channel = cell.getEventScrollerItemChannel();
          if (cell.getEventScrollerItemDisplayType() == EventScrollerDisplayType.CATCHUP_GUIDE_SEE_ALL) {
            openCatchup(channel);
          } else if (event != null) {
            try {
              hostActivity.getNavigationStack().push(
                  ActionMenuScreen.class,
                  Arrays.asList(new Serializable[]{channel, event}));
            } catch (Exception e) {
              ErrorLogger.logException(e);
            }
          }
        }
      };
      // The empty label is a single line, end-aligned and vertically centered in poster height.
      emptyLabel = new StyledTextView(context);
      emptyLabel.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, emptyHeight));
      emptyLabel.setMaxLines(1);
      emptyLabel.setIncludeFontPadding(false);
      emptyLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
      emptyLabel.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.emptyLabelFont));
      emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.emptyLabelTextSize);
      emptyLabel.setTextColor(ClientUiCommon.primaryTextColor.getColor());
      emptyLabel.setUiTextCase(ClientUiCommon.textCase);
      emptyLabel.setText(EventTextFormatter.getString(
          com.vodafone.pearlandroid.R.string.DIC_TIMELINE_CATCHUP_NO_INFORMATION).toUpperCase());
      addView(emptyLabel);
      eventScroller = new ScrollerView(context);
      eventScroller.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
      eventScroller.setScrollerIsHorizontal(true);
      eventScroller.setScrollerIsScrollingEnabled(true);
      eventScroller.setScrollerClickListener(cellClickListener);
      eventScroller.setEventScrollerDisplayType(EventScrollerDisplayType.CATCHUP_GUIDE);
      eventScroller.setScrollerItemDimensions(eventWidth, eventHeight);
      eventScroller.setItemMargins(eventMargin, 0, 0, 0);
      addView(eventScroller);
      // Both children stay hidden until the first bind chooses one.
      emptyLabel.setVisibility(View.GONE);
      eventScroller.setVisibility(View.GONE);
    }

    /**
     * Null or empty events show the empty label; otherwise a new adapter is set on each bind.
     */
    public void bind(final DmChannel channel, final List<DmEvent> events) {
      if (events == null || events.isEmpty()) {
        emptyLabel.setVisibility(View.VISIBLE);
        eventScroller.setVisibility(View.GONE);
      } else {
        emptyLabel.setVisibility(View.GONE);
        eventScroller.setVisibility(View.VISIBLE);
        final CatchupEventsAdapter adapter = new CatchupEventsAdapter(channel, events);
        // start scrolled to the end, where the latest events are
        final int x =
            (getScrollerItemWidth() - eventWidth - eventMargin) * rtlSign;
        // Item -1 is the last event; the x offset is the row width minus one event and its margin,
        // e.g. (1500 - 300 - 8) = 1192 px, mirrored in right-to-left layouts.
        final ScrollerPosition position = new ScrollerPosition(-1, x);
        eventScroller.setScrollerAdapter(adapter, position);
      }
      invalidate();
    }

    /**
     * Only a visible inner scroller offers its callback to the column's drag forwarding.
     */
    public Callback getTouchCallback() {
      return eventScroller.getVisibility() == View.VISIBLE
          ? eventScroller.getScrollerTouchHandler().getCallback() : null;
    }

    /**
     * A hidden inner scroller leaves the rect unchanged.
     */
    public void getScrollerVisibleRect(final Rect out) {
      if (eventScroller.getVisibility() == View.VISIBLE)
        eventScroller.getGlobalVisibleRect(out);
    }

    @Override
    public void setScrollerItemId(final int id) {
      scrollerItemId = id;
    }

    @Override
    public int getScrollerItemId() {
      return scrollerItemId;
    }

    @Override
    public void setItemSize(final int width, final int height) {
      itemWidth = width;
      itemHeight = height;
    }

    /**
     * The scroller sizes rows from the stored item size plus padding.
     */
    @Override
    public int getScrollerItemWidth() {
      return itemWidth + getPaddingStart() + getPaddingEnd();
    }

    @Override
    public int getScrollerItemHeight() {
      return itemHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public OnClickListener getOnClickListener() {
      return clickListener;
    }

    /**
     * The listener is kept for getOnClickListener and also set on the view.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
      clickListener = l;
      super.setOnClickListener(l);
    }

    @Override
    public void onRecycle() {
    }

    /**
     * Pushes the full-content screen for this channel's catch-up events with back, crumb trail and
     * search actions and the guide section selected.
     */
    private void openCatchup(final DmChannel channel) {
      final FullContentScreen.FullContentType type = FullContentScreen.FullContentType.TV_CATCHUP_CHANNEL_EVENTS;
      final String title =
          EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_GUIDE_CATCHUP).toUpperCase();
      final NavigationBarAction[] actions = {
          NavigationBarAction.BACK,
          NavigationBarAction.CRUMBTRAIL,
          NavigationBarAction.SEARCH};
      final CrumbTrail section = new CrumbTrail(actions, title);
      section.selectedItem =
          TvGuideScreen.this.navigationBar.getNavigationBarContentsMainSectionsSelected();
      try {
        TvGuideScreen.this.hostActivity.getNavigationStack().push(
            FullContentScreen.class,
            Arrays.asList(new Serializable[]{section, type, channel}));
      } catch (Exception e) {
        ErrorLogger.logException(e);
      }
    }
  }

  /**
   * Event list adapter for one catch-up row, with every item bound to the same channel.
   */
  private static class CatchupEventsAdapter extends EventListAdapter {
    private DmChannel channel = null;

    public CatchupEventsAdapter(DmChannel channel, List<DmEvent> events) {
      super(events);
      this.channel = channel;
    }

    @Override
    protected DmChannel getItemChannel(int index, int position) {
      return channel;
    }

    // a full page gets a "see all" item in front
    @Override
    protected void bindItemView(Context context, ScrollerViewHolder holder, int index, int position) {
      // With exactly 11 items, item 0 becomes a see-all cell that carries the channel but no
      // event.
      EventScrollerItem item = (EventScrollerItem) holder;
      if (itemCount == 11 && index == 0) {
        item.setTag(null);
        item.bind(channel, null,
            EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_FILTER_SEE_ALL).toUpperCase(),
            EventScrollerDisplayType.CATCHUP_GUIDE_SEE_ALL, null);
      } else {
        super.bindItemView(context, holder, index, position);
      }
    }

    // negative positions count back from the end
    @Override
    protected int getActualPosition(int position) {
      // Example with 10 items: -1 maps to 9 and -10 to 0; -11 and all non-negative positions map
      // to Integer.MIN_VALUE.
      return itemCount > 0 && position < 0 && -position <= itemCount ? itemCount + position : Integer.MIN_VALUE;
    }
  }

  /**
   * Preview column adapter: one PreviewRowView per channel, with events fetched for groups of
   * seven channels as for the catch-up column, but requested with the live flag set.
   */
  private class GuidePreviewAdapter extends ScrollerAdapter {
    private final List<DmChannel> source;
    private final ChannelEventsLoader loader;
    private final List<DmChannel> channels;
    private final List<DmChannel> pendingChannels;
    private final Map<DmChannel, List<DmEvent>> eventsByChannel;
    private final List<Integer> loadedIndexes;
    private final ChannelEventsCallback loadCallback;

    public GuidePreviewAdapter(final List<DmChannel> source, final ChannelEventsLoader loader) {
      channels = new ArrayList<DmChannel>();
      pendingChannels = new ArrayList<DmChannel>();
      eventsByChannel = new HashMap<DmChannel, List<DmEvent>>();
      loadedIndexes = new ArrayList<Integer>();
      loadCallback = new ChannelEventsCallback() {
        @Override
        public void onLoaded(final Object data, final boolean shouldCreate,
            final Object id, final int position) {
          onChannelsFetched(data, null, shouldCreate, id, position);
        }

        @Override
        public void onFailed(final Exception error, final boolean shouldCreate,
            final Object id, final int position) {
          onChannelsFetched(null, error, shouldCreate, id, position);
        }
      };
      this.source = source;
      this.loader = loader;
      itemCount = source.size();
    }

    /**
     * Resetting the adapter does nothing.
     */
    @Override
    public void reset() {
    }

    @Override
    public boolean recycleItem(final ScrollerViewHolder holder, final int position) {
      final DmChannel channel = channelAt(getActualPosition(position), position);
      return channels.remove(channel);
    }

    @Override
    protected ScrollerViewHolder createItemView(final Context context, final int viewType,
        final int position) {
      return new PreviewRowView(context);
    }

    @Override
    protected void computeVisibleRange(final int startRange, final int endRange,
        final int[] outRange) {
      fillVisibleRange(outRange);
    }

    @Override
    protected void bindItemView(final Context context,
        final ScrollerViewHolder holder, final int viewType, final int position) {
      // Rows without stored events request their group once and show cleared cells until the
      // refresh; the channel is set as the row's tag in both cases.
      final PreviewRowView view = (PreviewRowView) holder;
      final DmChannel channel = channelAt(viewType, position);
      final List<DmEvent> events = eventsByChannel.get(channel);
      if (events == null) {
        // Same group rounding as the catch-up adapter: item 10 belongs to the group starting at 7.
        final int startIndex = viewType - viewType % VISIBLE_DAYS;
        final DmChannel start = source.get(startIndex);
        if (!pendingChannels.contains(start)) {
          pendingChannels.add(start);
          loader.loadEvents(true, start, VISIBLE_DAYS, loadCallback);
        }
        view.bind(channel, null);
        view.setTag(channel);
      } else {
        view.bind(channel, events);
        view.setTag(channel);
      }
    }

    /**
     * Maps the item type straight to the source list index.
     */
    private DmChannel channelAt(final int handlePosition,
        final int position) {
      return source.get(handlePosition);
    }

    /**
     * Same handling as the catch-up adapter: the pending mark is cleared, events are stored per
     * channel, then the column refreshes.
     */
    protected void onChannelsFetched(final Object data,
        final Exception error, final boolean shouldCreate, final Object id,
        final int position) {
      pendingChannels.remove(id);
      if (error != null) {
        ErrorLogger.logException(error);
        return;
      }
      final DmChannelList channelList = (DmChannelList) data;
      channels.addAll(channelList.items);
      for (final DmChannel c : channelList.items)
        eventsByChannel.put(c, c.events.items);
      loader.onEventsLoaded(shouldCreate, id, position);
    }
  }

  /**
   * One preview row with three fixed event cells placed at the same offsets as the now/next/later
   * labels.
   */
  private class PreviewRowView extends RelativeLayout implements ScrollerViewHolder {
    private int scrollerItemId;
    private int itemWidth;
    private int itemHeight;
    private OnClickListener clickListener;
    private EventScrollerItem firstCell;
    private EventScrollerItem secondCell;
    private EventScrollerItem thirdCell;
    private final OnClickListener cellClickListener;
    private final int cellWidth;
    private final int cellHeight;

    public PreviewRowView(final Context context) {
      super(context);
      scrollerItemId = 0;
      itemWidth = 0;
      itemHeight = 0;
      clickListener = null;
      firstCell = null;
      secondCell = null;
      thirdCell = null;
      cellClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Cell taps act only while the preview is in focus; on-air events also start playback
          // before the action menu is pushed.
          if (!isPreviewVisible())
            return;
          final EventScrollerItem cell = (EventScrollerItem) v;
          final DmChannel channel = cell.getEventScrollerItemChannel();
          final DmEvent event = cell.getEventScrollerItemEvent();
          if (event != null) {
            if (AppCache.isOnAir(event))
              PlaybackController.getInstance().playChannel(channel, event);
            try {
              hostActivity.getNavigationStack().push(
                  ActionMenuScreen.class,
                  Arrays.asList(new Serializable[]{channel, event}));
            } catch (Exception e) {
              ErrorLogger.logException(e);
            }
          }
        }
      };
      cellWidth = ClientUiCommon.eventItemWidth;
      cellHeight = ClientUiCommon.eventItemHeight;
      firstCell = new EventScrollerItem(context);
      final RelativeLayout.LayoutParams lp =
          new RelativeLayout.LayoutParams(cellWidth, cellHeight);
      lp.setMarginStart(0);
      firstCell.setLayoutParams(lp);
      addView(firstCell);
      // Second cell starts at one cell width plus one spacing, the third at twice that, e.g. 308
      // and 616 px for 300 px cells and 8 px spacing.
      int x = ClientUiCommon.itemSpacing + cellWidth + 0;
      secondCell = new EventScrollerItem(context);
      final RelativeLayout.LayoutParams lp2 =
          new RelativeLayout.LayoutParams(cellWidth, cellHeight);
      lp2.setMarginStart(x);
      secondCell.setLayoutParams(lp2);
      addView(secondCell);
      x += ClientUiCommon.itemSpacing + cellWidth;
      thirdCell = new EventScrollerItem(context);
      final RelativeLayout.LayoutParams lp3 =
          new RelativeLayout.LayoutParams(cellWidth, cellHeight);
      lp3.setMarginStart(x);
      thirdCell.setLayoutParams(lp3);
      addView(thirdCell);
    }

    /**
     * Binds up to the first three events in order; cells beyond the available events stay cleared.
     */
    public void bind(final DmChannel channel, final List<DmEvent> events) {
      clearCells();
      if (events == null || events.isEmpty()) {
        invalidate();
      } else {
        if (!events.isEmpty()) {
          firstCell.setItemSize(cellWidth, cellHeight);
          firstCell.bind(channel, events.get(0), null,
              EventScrollerDisplayType.LIVE_CONTENT_GUIDE, null);
          firstCell.setOnClickListener(cellClickListener);
        }
        if (events.size() > 1) {
          secondCell.setItemSize(cellWidth, cellHeight);
          secondCell.bind(channel, events.get(1), null,
              EventScrollerDisplayType.LIVE_CONTENT_GUIDE, null);
          secondCell.setOnClickListener(cellClickListener);
        }
        if (events.size() > 2) {
          thirdCell.setItemSize(cellWidth, cellHeight);
          thirdCell.bind(channel, events.get(2), null,
              EventScrollerDisplayType.LIVE_CONTENT_GUIDE, null);
          thirdCell.setOnClickListener(cellClickListener);
        }
        invalidate();
      }
    }

    /**
     * Recycles the three cells and sets the cell listener on them again, since the listener must
     * stay on the cells for taps to work.
     */
    private void clearCells() {
      firstCell.onRecycle();
      firstCell.setOnClickListener(cellClickListener);
      secondCell.onRecycle();
      secondCell.setOnClickListener(cellClickListener);
      thirdCell.onRecycle();
      thirdCell.setOnClickListener(cellClickListener);
    }

    @Override
    public void setScrollerItemId(final int id) {
      scrollerItemId = id;
    }

    @Override
    public int getScrollerItemId() {
      return scrollerItemId;
    }

    @Override
    public void setItemSize(final int width, final int height) {
      itemWidth = width;
      itemHeight = height;
    }

    @Override
    public int getScrollerItemWidth() {
      return itemWidth + getPaddingStart() + getPaddingEnd();
    }

    @Override
    public int getScrollerItemHeight() {
      return itemHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public OnClickListener getOnClickListener() {
      return clickListener;
    }

    /**
     * The listener is set on the view and kept for getOnClickListener.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
      super.setOnClickListener(l);
      clickListener = l;
    }

    /**
     * Recycling clears the row listener and the three cells.
     */
    @Override
    public void onRecycle() {
      setOnClickListener(null);
      clearCells();
    }
  }

  /**
   * Vertical column scroller that keeps extra items cached beyond its visible area.
   */
  static class ChannelScroller extends ScrollerHost {
    public ChannelScroller(Context context) {
      super(context);
    }

    // keep half a screen of items cached along the scroll axis
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // On a layout change the cache margin is half the size along the scroll axis, e.g. 400 px
      // for an 800 px tall column.
      if (changed) {
        setScrollerCacheMargin((scrollerIsHorizontal ? right - left : bottom - top) / 2);
      }
      super.onLayout(changed, left, top, right, bottom);
    }
  }

  /**
   * A view moved by the shared drag callback, with its width and its positions at the grid,
   * preview and catch-up stops.
   */
  class SyncItem {
    public final View view;
    public final int endOffset;
    public final int startX;
    public final int midX;
    public final int endX;

    public SyncItem(final View view, final int endOffset, final int startX,
        final int midX, final int endX) {
      this.view = view;
      this.endOffset = endOffset;
      this.startX = startX;
      this.midX = midX;
      this.endX = endX;
    }

    /**
     * The base scale of 1 moves the view by exactly the anchor's offset.
     */
    public float getScale(final int x, final int offset) {
      return 1.0f;
    }
  }

  /*package*/ class SyncTouchCallback extends DefaultCallback {
    /**
     * Every column item moved along with the anchor during a drag and snapped to its stop on
     * release.
     */
    final List<SyncItem> items = new ArrayList<SyncItem>();
    private final View anchorView;
    /**
     * The anchor's translation at the grid, preview and catch-up stops; drags are clamped between
     * the smallest and largest of them.
     */
    private final int leftLimit;
    private final int centerPoint;
    private final int rightLimit;

    public SyncTouchCallback(final View anchorView, final int leftLimit,
        final int centerPoint, final int rightLimit) {
      this.anchorView = anchorView;
      this.leftLimit = leftLimit;
      this.centerPoint = centerPoint;
      this.rightLimit = rightLimit;
    }

    public void addItem(final SyncItem item) {
      items.add(item);
    }

    /**
     * Drags in either direction and snapping are accepted.
     */
    @Override
    public boolean canDragVertically() {
      return true;
    }

    @Override
    public boolean canDragHorizontally() {
      return true;
    }

    @Override
    public boolean canSnap() {
      return true;
    }

    @Override
    public void onTouchDown(final View view, final TouchHandler handler, final int x, final int y) {
    }

    // moves the anchor within its limits and the other columns along with it
    @Override
    public int onDragX(final View view, final TouchHandler handler, final int delta) {
      int translate = (int) anchorView.getTranslationX();
      // Clamp example: translation 100 with limits 0 and 2100 and a delta of -150 gives an applied
      // delta of -100.
      final int minLimit = Math.min(leftLimit, rightLimit);
      final int maxLimit = Math.max(leftLimit, rightLimit);
      int actualDelta = delta;
      if (translate + delta < minLimit)
        actualDelta = minLimit - translate;
      else if (translate + delta > maxLimit)
        actualDelta = maxLimit - translate;
      if (actualDelta != 0) {
        anchorView.setTranslationX(translate + actualDelta);
        // The translation is re-read relative to the preview stop: at the grid stop it is
        // -previewWidth, at the preview stop 0.
        translate =
            (int) (anchorView.getX() - (anchorView.getLeft() + centerPoint));
        // Progress is 1 at the grid stop and 0 at the preview stop; at the catch-up stop it is
        // -catchupShift / previewWidth, e.g. -1200 / 900 = -1.33.
        final float progress = (float) translate / (leftLimit - centerPoint);
        for (final SyncItem item : items) {
          // Each item sits at its preview position plus the scaled shift, e.g. a view whose
          // preview stop is 900 moves to 0 when the shift is -900.
          final float x =
              translate * item.getScale((int) anchorView.getX(), translate) + item.midX;
          item.view.setTranslationX(x);
        }
        onScrollProgress(progress);
      }
      // Returning the applied delta tells the touch handler how much of the drag was used.
      return actualDelta;
    }

    /**
     * Hook for subclasses to react to column focus, with the progress values described at onDragX.
     */
    protected void onScrollProgress(final float progress) {
    }

    /**
     * When the anchor is more than 10 px from every stop, it animates to the nearest one over 300
     * ms and reports true; within 10 px of a stop nothing is animated.
     */
    @Override
    public boolean onSettle(final View view, final TouchHandler handler) {
      boolean result = false;
      if (anchorView != null) {
        final int pos = (int) anchorView.getTranslationX();
        final int distA = Math.abs(pos - leftLimit);
        final int distB = Math.abs(pos - centerPoint);
        final int distC;
        if (isCompact) {
          distC = Integer.MAX_VALUE;
        } else {
          distC = Math.abs(pos - rightLimit);
        }
        // Example: at 500 with stops 0, 900 and 2100 the distances are 500, 400 and 1600, so the
        // anchor scrolls 400 px to the preview stop.
        if (distA > 10 && distB > 10 && distC > 10) {
          final int minDist = Math.min(Math.min(distA, distB), distC);
          int duration;
          // The value called duration is the distance to scroll, passed to smoothScrollBy as the x
          // amount.
          if (minDist == distA)
            duration = leftLimit - pos;
          else if (minDist == distC)
            duration = rightLimit - pos;
          else
            duration = centerPoint - pos;
          handler.smoothScrollBy(view, duration, 0, 300L);
          result = true;
        }
      }
      return result;
    }

    /**
     * On release everything jumps to the nearest stop and reports progress 1 for the grid, -2 for
     * the catch-up column and 0 for the preview.
     */
    @Override
    public void onTouchUp(final View view, final TouchHandler handler) {
      final int pos = (int) anchorView.getTranslationX();
      final int distA = Math.abs(pos - leftLimit);
      final int distB = Math.abs(pos - centerPoint);
      final int distC;
      if (isCompact) {
        distC = Integer.MAX_VALUE;
      } else {
        distC = Math.abs(pos - rightLimit);
      }
      final int minDist = Math.min(Math.min(distA, distB), distC);
      // Ties go first to the grid stop and then to the catch-up stop before the preview.
      if (minDist == distA) {
        anchorView.setTranslationX(leftLimit);
        for (final SyncItem item : items)
          item.view.setTranslationX(item.startX);
        onScrollProgress(1.0f);
      } else if (minDist == distC) {
        anchorView.setTranslationX(rightLimit);
        for (final SyncItem item : items)
          item.view.setTranslationX(item.endX);
        onScrollProgress(-2.0f);
      } else {
        anchorView.setTranslationX(centerPoint);
        for (final SyncItem item : items)
          item.view.setTranslationX(item.midX);
        onScrollProgress(0.0f);
      }
    }
  }

  // routes touches to the column's own handler until it declines, then to the shared handler
  private static class TouchHandlerChain implements Callback {
    /**
     * fallbackUsed becomes true once the shared callback has taken over the current gesture;
     * handledByActive becomes true once the column's own callback has moved it.
     */
    private boolean fallbackUsed;
    private boolean handledByActive;
    private final Callback activeHandler;
    private final Callback fallbackHandler;

    /**
     * The first argument is the column's own callback and the second the shared callback; the
     * field names are the other way round.
     */
    public TouchHandlerChain(final Callback fallbackHandler,
        final Callback activeHandler) {
      fallbackUsed = false;
      handledByActive = false;
      this.activeHandler = activeHandler;
      this.fallbackHandler = fallbackHandler;
    }

    /**
     * Before the shared callback takes over, the column's own callback receives deltas and fling
     * events.
     */
    protected Callback currentHandler() {
      return fallbackUsed ? activeHandler : fallbackHandler;
    }

    @Override
    public int adjustDeltaX(final int delta) {
      return currentHandler().adjustDeltaX(delta);
    }

    @Override
    public int adjustDeltaY(final int delta) {
      return currentHandler().adjustDeltaY(delta);
    }

    /**
     * Drag and fling support is the union of both callbacks.
     */
    @Override
    public boolean canDragVertically() {
      return activeHandler.canDragVertically()
          || fallbackHandler.canDragVertically();
    }

    @Override
    public boolean canFling() {
      return activeHandler.canFling()
          || fallbackHandler.canFling();
    }

    @Override
    public boolean canDragHorizontally() {
      return activeHandler.canDragHorizontally()
          || fallbackHandler.canDragHorizontally();
    }

    @Override
    public boolean isDragging() {
      return currentHandler().isDragging();
    }

    @Override
    public boolean isFlinging() {
      return currentHandler().isFlinging();
    }

    @Override
    public boolean canSnap() {
      return currentHandler().canSnap();
    }

    @Override
    public void onTouchCancel(final View view, final TouchHandler touch) {
      currentHandler().onTouchCancel(view, touch);
    }

    /**
     * Each new touch resets both flags and notifies both callbacks.
     */
    @Override
    public void onTouchDown(final View view, final TouchHandler touch, final int x, final int y) {
      fallbackUsed = false;
      handledByActive = false;
      fallbackHandler.onTouchDown(view, touch, x, y);
      activeHandler.onTouchDown(view, touch, x, y);
    }

    /**
     * The column's own callback gets the delta first, while the column sits at translation 0; if
     * it moves nothing and has not moved this gesture, the shared callback takes the delta and
     * keeps it for the rest of the gesture.
     */
    @Override
    public int onDragX(final View view, final TouchHandler touch, final int delta) {
      int distance;
      if (!fallbackUsed && fallbackHandler.canDragHorizontally() && view.getTranslationX() == 0.0f) {
        distance = fallbackHandler.onDragX(view, touch, delta);
      } else {
        distance = 0;
      }
      if (!handledByActive && distance == 0) {
        fallbackUsed = true;
        distance = activeHandler.onDragX(view, touch, delta);
      } else {
        // Once the column's own callback has moved, the shared callback is not used for the rest
        // of this gesture.
        handledByActive = true;
      }
      return distance;
    }

    /**
     * Vertical drags pass only while the column is at rest, so a shifted column does not scroll
     * vertically.
     */
    @Override
    public int onDragY(final View view, final TouchHandler touch, final int delta) {
      return isAtRest(view) ? currentHandler().onDragY(view, touch, delta) : 0;
    }

    /**
     * Both callbacks see the release and the chain is reset for the next touch.
     */
    @Override
    public void onTouchUp(final View view, final TouchHandler touch) {
      fallbackUsed = false;
      handledByActive = false;
      activeHandler.onTouchUp(view, touch);
      fallbackHandler.onTouchUp(view, touch);
    }

    /**
     * Fling events also require the column to be at rest.
     */
    @Override
    public void onFling(final View view, final TouchHandler touch, final int velocityX,
        final int velocityY) {
      if (isAtRest(view))
        currentHandler().onFling(view, touch, velocityX, velocityY);
    }

    @Override
    public float onFlingProgress(final View view, final TouchHandler touch,
        final float fraction, final int x, final int y) {
      return isAtRest(view) ? currentHandler().onFlingProgress(view, touch, fraction, x, y) : 0.0f;
    }

    @Override
    public void onFlingUpdate(final View view, final TouchHandler touch,
        final float fraction, final int x, final int y) {
      if (isAtRest(view))
        currentHandler().onFlingUpdate(view, touch, fraction, x, y);
    }

    @Override
    public boolean onFlingStart(final View view, final TouchHandler touch) {
      return currentHandler().onFlingStart(view, touch);
    }

    @Override
    public boolean onSettle(final View view, final TouchHandler touch) {
      return currentHandler().onSettle(view, touch);
    }

    @Override
    public void onScrollAnimationStart(final View view, final TouchHandler touch, final int x,
        final int y) {
      currentHandler().onScrollAnimationStart(view, touch, x, y);
    }

    @Override
    public void onScrollAnimationEnd(final View view, final TouchHandler touch, final int x,
        final int y) {
      currentHandler().onScrollAnimationEnd(view, touch, x, y);
    }

    /**
     * Vertical when |dy / dx| is above 0.5, or |dy| above 0.5 when dx is 0: dx 10 and dy 7 give
     * 0.7.
     */
    @Override
    public boolean isVerticalGesture(final View view, final TouchHandler touch, final int dx,
        final int dy) {
      return Math.abs(dx != 0 ? (float) dy / dx : dy) > 0.5f;
    }

    /**
     * Horizontal when dx is not 0 and |dy / dx| is below 1; slopes between 0.5 and 1, like 0.7,
     * count as both.
     */
    @Override
    public boolean isHorizontalGesture(final View view, final TouchHandler touch, final int dx,
        final int dy) {
      final float slope = Math.abs(dx != 0 ? (float) dy / dx : dy);
      return dx != 0 && slope < 1.0f;
    }

    /**
     * A column is at rest when its translation is 0.
     */
    protected boolean isAtRest(final View view) {
      return view.getTranslationX() == 0.0f;
    }
  }

  private interface ScrollCallback {
    void scrollTo(View view, int startX, int startY, int duration);
  }
}
