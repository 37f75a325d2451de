/*
 * Shows a dimmed overlay over the playing video with a vertical, cyclic scroller of channels,
 * positioned on the channel that is currently playing. On first init it registers for channel-pair
 * updates and asks AppCache for the zap list. onDataLoaded takes the channel list from the screen
 * data and posts showChannels to the UI handler, which fills the shared channels list and installs
 * a ChannelAdapter. A seven-second timer pushes FullscreenScreen; show, uncover, resume and
 * playback-stopped restart it, while cover, pause, disappear, detach and playback-started cancel
 * it. Clicking a channel plays it and opens the timeline; a single tap or a landscape-to-portrait
 * turn leaves for another screen.
 */
package com.cisco.veop.client.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.OrientationManager;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.MenuModel;
import com.cisco.veop.client.widgets.NavigationBar;
import com.cisco.veop.client.widgets.adapters.ChannelPagerAdapter;
import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.epg.ScrollerHost;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerClickListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerPosition;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;
import com.cisco.veop.sf_ui.epg.TouchGestureDetector;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.fasterxml.jackson.core.JsonGenerator;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ZapListScreen2 extends BaseScreen
{
    /**
     * Forwards AppCache pair replacements to onChannelsChanged; registered in initOnce and removed
     * in onDetach.
     */
    private final AppCache.PairListListener channelListener = new AppCache.PairListListener()
    {
        @Override
        public void onPairsChanged(List<Pair<DmChannel, DmChannel>> pairs)
        {
            ZapListScreen2.this.onChannelsChanged(pairs);
        }
    };

    /**
     * Registered in onShown and removed in onWillDisappear, both only when the layout is not
     * horizontal.
     */
    private final OrientationManager.Listener orientationListener = new OrientationManager.Listener()
    {
        @Override
        public void onOrientationChange(OrientationManager.OrientationChange orientationChange)
        {
            ZapListScreen2.this.onOrientationChanged(orientationChange);
        }
    };

    /**
     * Added in onShown and removed in both onWillDisappear and onDetach.
     */
    private final EventBus.Listener eventBusListener = new PlaybackListener();
    /**
     * Runs once ZAP_TIMEOUT_MS passes without a cancel, and pushes FullscreenScreen the same way a
     * single tap does; a failed push is only logged.
     */
    private final Runnable autoFullscreenRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                hostActivity.getNavigationStack().push(2, FullscreenScreen.class, null);
            }

            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
    };

    /**
     * Layout values are read once from ClientUiCommon in the constructor and not recomputed
     * afterwards.
     */
    private final int screenWidth;
    private final int screenHeight;
    private final int itemWidth;
    private final int itemSpacing;
    private final int scrollerWidth;
    private final int scrollerHeight;
    private final int scrollerLeft;
    private final int scrollerTop;
    private final int scrollerPadding;
    /**
     * The ChannelAdapter is built over this list's items, and onChannelsChanged replaces entries
     * in that same list.
     */
    private final DmChannelList channels = new DmChannelList();

    private ScrollerView eventScroller = null;

    /**
     * Seven seconds without a restart before the screen switches to fullscreen.
     */
    private static final long ZAP_TIMEOUT_MS = 7000;

    public ZapListScreen2(Context context, StackBase.ScreenDescriptor stackEntry)
    {
        super(context, stackEntry);

        screenWidth = ClientUiCommon.screenWidth;
        screenHeight = ClientUiCommon.screenHeight;
        itemWidth = ClientUiCommon.ITEM_WIDTH;
        itemSpacing = ClientUiCommon.ITEM_SPACING;
        scrollerWidth = itemWidth;
        // The scroller fills the screen height minus the navigation bar.
        scrollerHeight = screenHeight - ClientUiCommon.navigationBarHeight;
        scrollerLeft = ClientUiCommon.LEFT_MARGIN;
        // In a horizontal layout the scroller starts below the navigation bar; otherwise it starts
        // at the top.
        scrollerTop = ClientUiCommon.isHorizontal() ? ClientUiCommon.navigationBarHeight : 0;
        // Splits the height left after five spacings into five slots and halves it for top and
        // bottom padding, with integer division; e.g. height 1000 and spacing 100 give (1000 -
        // 500) / 5 / 2 = 50.
        scrollerPadding = (scrollerHeight - itemSpacing * 5) / 5 / 2;

        // Touches on the screen view itself go to FullscreenTapListener.
        TouchGestureDetector gestureDetector = new TouchGestureDetector(context);
        gestureDetector.setListener(new FullscreenTapListener());
        setOnTouchListener(gestureDetector);

        initNavigationBar(context);
        // setBackground exists only from Jelly Bean on, so older platforms use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            navigationBar.setBackground(null);
        }
        else
        {
            //noinspection deprecation
            navigationBar.setBackgroundDrawable(null);
        }
        // A color of 0 is fully transparent, so the dimmer and video show through the bar.
        navigationBar.setBackgroundColor(0);
        navigationBar.setActions(false, NavigationBar.NavigationBarAction.CLOSE);
        navigationBar.setNavigationBarTextColor(ClientUiCommon.NAV_TEXT_COLOR);

        // Added before the scroller, so it covers the screen behind the scroller.
        View dimmer = new View(context);
        RelativeLayout.LayoutParams dimmerParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        dimmer.setLayoutParams(dimmerParams);
        dimmer.setBackgroundColor(ClientUiCommon.getDimmerColor());
        addView(dimmer);

        eventScroller = new ScrollerView(context)
        {
            // Left empty, so the scroller writes nothing when exported.
            @Override
            public void export(JsonGenerator generator, Rect rect)
            {
            }
        };

        RelativeLayout.LayoutParams scrollerParams = new RelativeLayout.LayoutParams(scrollerWidth, scrollerHeight);
        scrollerParams.setMarginStart(scrollerLeft + ClientUiCommon.DEFAULT_MARGIN);
        scrollerParams.topMargin = scrollerTop;
        eventScroller.setLayoutParams(scrollerParams);
        eventScroller.setScrollerIsVertical(true);
        // A cyclic scroller wraps from the last channel back to the first.
        eventScroller.setScrollerIsCyclic(true);
        eventScroller.setScrollerItemDimensions(itemWidth, itemSpacing);
        eventScroller.setItemMargins(0, scrollerPadding, 0, scrollerPadding);
        eventScroller.setEventScrollerDisplayType(EventScrollerDisplayType.LIVE_CONTENT_ZAPLIST);

        eventScroller.setScrollerClickListener(new ScrollerClickListener()
        {
            @Override
            public void onClick(ScrollerHost scroller, View view, Object scrollerItem)
            {
                // Only the clicked view is used; the scrollerItem argument is ignored.
                onChannelClicked((EventScrollerItem)view);
            }
        });

        addView(eventScroller);

        // Brought to front in this order, so the scroller ends on top of the navigation bar.
        navigationBar.bringToFront();
        eventScroller.bringToFront();
    }

    @Override
    public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transition)
    {
        super.onShow(overlayScreen, transition);

        // Places the video at the top-left corner at the common video size, then locks landscape
        // while the zap list is showing.
        PlaybackController.getInstance().setVideoLayout(
                false,
                0,
                0,
                ClientUiCommon.videoWidth,
                ClientUiCommon.videoHeight);
        PlaybackController.getInstance().lockLandscape();
    }

    @Override
    public void onShown(OverlayScreen overlayScreen, ScreenStack.TransitionType transition)
    {
        super.onShown(overlayScreen, transition);
        EventBus.getInstance().addListener(eventBusListener);

        // The listener is added only when the layout is not horizontal. onWillDisappear checks the same
        // condition, so add and remove stay paired.
        if (!ClientUiCommon.isHorizontal())
        {
            OrientationManager.getInstance().addListener(orientationListener);
        }

        startHideTimer();

        Analytics.trackScreen("TV_ZAPLIST");
    }

    @Override
    public void onWillDisappear()
    {
        // Undoes what onShown registered, with the same horizontal check for the orientation
        // listener.
        EventBus.getInstance().removeListener(eventBusListener);
        cancelHideTimer();

        if (!ClientUiCommon.isHorizontal())
        {
            OrientationManager.getInstance().removeListener(orientationListener);
        }

        super.onWillDisappear();
    }

    @Override
    public void onDetach()
    {
        EventBus.getInstance().removeListener(eventBusListener);
        // Removes the pair listener that initOnce added, so AppCache stops calling into a detached
        // screen.
        AppCache.getInstance().removePairListener(channelListener);
        cancelHideTimer();
    }

    @Override
    public void onScreenUncovered()
    {
        super.onScreenUncovered();
        startHideTimer();
    }

    @Override
    public void onScreenCovered()
    {
        // The timer is cancelled before the base class handles the cover.
        cancelHideTimer();
        super.onScreenCovered();
    }

    @Override
    public String getContentViewName()
    {
        return "zap_list";
    }

    @Override
    public void pauseContent()
    {
        super.pauseContent();
        cancelHideTimer();
    }

    @Override
    public void resumeContent()
    {
        super.resumeContent();
        startHideTimer();
    }

    @Override
    protected void initOnce(Context context)
    {
        // needsDataLoad makes sure the pair listener is registered and the zap list is loaded only
        // once.
        if (needsDataLoad)
        {
            needsDataLoad = false;

            // Prepare views for initial load
            setViewsVisible(false, false, eventScroller);

            AppCache.getInstance().addPairListener(channelListener);
            AppCache.getInstance().loadZapList(null, true, screenDataCallback);
        }
    }

    @Override
    protected void onDataLoaded(final AppCache.ScreenData screenData, Exception error)
    {
        if (error != null)
        {
            ErrorLogger.logException(error);
        }

        else
        {
            try
            {
                // A missing key or null value throws into the catch below, where it is only logged
                // and the scroller stays hidden.
                final DmChannelList zapChannels = (DmChannelList)screenData.values.get("SCREEN_DATA_ZAPLIST_CHANNELS");
                if (zapChannels == null)
                {
                    throw new Exception("nullness check");
                }

                // The views are changed inside a runnable posted to uiHandler, not directly in
                // this callback.
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showChannels(zapChannels);
                    }
                });
            }

            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void onChannelClicked(final EventScrollerItem channelItem)
    {
        if (channelItem != null)
        {
            final DmChannel channel = channelItem.getEventScrollerItemChannel();
            final DmEvent event = channelItem.getEventScrollerItemEvent();
            PlaybackController.getInstance().playChannel(channel, event);
            try
            {
                // Opens the timeline in PLAYER mode for the clicked channel, after playback of
                // that channel has been requested.
                hostActivity.getNavigationStack().push(2, TimelineScreen.class, Arrays.asList((Serializable)TimelineView.ViewMode.PLAYER, channel));
            }

            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
    }

    private void showChannels(DmChannelList channelList)
    {
        Context context = getContext();

        if (context != null)
        {
            // Appends the loaded items and copies the paging fields into the list the adapter
            // uses.
            channels.items.addAll(channelList.items);
            channels.firstIndex = channelList.firstIndex;
            channels.total = channelList.total;

            DmChannel selectedItem = PlaybackController.getInstance().getChannel();

            // Looks up the playing channel by equals; when it is not found (-1), for example when
            // nothing is playing, the first channel is selected.
            int pos = channelList.items.indexOf(selectedItem);
            pos = pos < 0 ? 0 : pos;

            ChannelAdapter adapter = new ChannelAdapter(channels.items, pos);
            // Offsets the selected item toward mid-scroller: height 1000, spacing 100 and padding
            // 50 give (1000 - (100 + 100)) / 2 = 400.
            ScrollerPosition scrollerPos = new ScrollerPosition(pos, (scrollerHeight - (itemSpacing + scrollerPadding * 2)) / 2);
            eventScroller.setScrollerAdapter(adapter, scrollerPos);

            showScroller(context);
        }
    }

    private void showScroller(Context context)
    {
        setViewsVisible(true, true, eventScroller);

        // Clears the loading flag once the scroller is shown.
        isLoading = false;
    }

    private void onChannelsChanged(List<Pair<DmChannel, DmChannel>> channelPairs)
    {
        // The stored list is updated first, then visible items are rebound with each pair's new
        // event.
        AppCache.getInstance().replacePairsInChannelList(channels.items, channelPairs);

        for (Pair<DmChannel, DmChannel> channelPair : channelPairs)
        {
            DmChannel oldChannel = channelPair.first;
            DmChannel newChannel = channelPair.second;

            // Uses each channel's first event, or null when it has none.
            DmEvent oldEvent = !oldChannel.events.items.isEmpty() ? oldChannel.events.items.get(0) : null;
            DmEvent newEvent = !newChannel.events.items.isEmpty() ? newChannel.events.items.get(0) : null;

            refreshItems(oldChannel, oldEvent, newEvent);
        }
    }

    private void refreshItems(DmChannel channel, DmEvent oldEvent, DmEvent newEvent)
    {
        // Only children currently attached to the scroller are checked.
        int childCount = eventScroller.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = eventScroller.getChildAt(i);
            if (child instanceof EventScrollerItem)
            {
                EventScrollerItem item = (EventScrollerItem)child;
                // && binds tighter than ||, so an item matches either by the old event (when one
                // exists) or by the channel.
                if (oldEvent != null && oldEvent.equals(item.getEventScrollerItemEvent())
                        || (channel != null && channel.equals(item.getEventScrollerItemChannel())))
                {
                    // Keeps the item's channel, label, display type and bitmap and swaps in only
                    // the new event.
                    item.bind(item.getEventScrollerItemChannel(), newEvent, item.getEventScrollerItemLabel(), item.getEventScrollerItemDisplayType(), item.getEventScrollerItemDefaultBitmap());
                }
            }
        }
    }

    private void onOrientationChanged(OrientationManager.OrientationChange orientationChange)
    {
        // Only a landscape-to-portrait change is handled; every other change is ignored.
        if (orientationChange == OrientationManager.OrientationChange.LANDSCAPE_TO_PORTRAIT)
        {
            OrientationManager.getInstance().setOrientation(ClientUiCommon.ScreenOrientation.VERTICAL);
            try
            {
                DmEvent currentEvent = PlaybackController.getInstance().getCurrentEvent();
                DmChannel channel = PlaybackController.getInstance().getCurrentChannel();
                // replace, not push, so the zap list is swapped out for the action menu of the
                // current channel and event.
                hostActivity.getNavigationStack().replace(ActionMenuScreen.class, Arrays.asList((Serializable)channel, currentEvent));
            }

            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
    }

    private void startHideTimer()
    {
        // Cancelling first makes a restart begin a fresh seven-second countdown instead of
        // queueing a second run.
        cancelHideTimer();
        scheduleRunnable(autoFullscreenRunnable, ZAP_TIMEOUT_MS);
    }

    private void cancelHideTimer()
    {
        cancelRunnable(autoFullscreenRunnable);
    }

    /**
     * Highlights the channel at selectedIndex, which is fixed when the adapter is built.
     */
    private class ChannelAdapter extends ChannelPagerAdapter
    {
        private final int selectedIndex;

        public ChannelAdapter(List<DmChannel> channels, int selectedIndex)
        {
            super(channels);
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected void bindItemView(Context context, ScrollerViewHolder viewHolder, int channelIndex, int eventIndex)
        {
            EventScrollerItem item = (EventScrollerItem)viewHolder;

            // The channel index Integer.MIN_VALUE + 1 marks a placeholder slot; it is bound empty
            // with no tag.
            if (showPlaceholders && channelIndex == Integer.MIN_VALUE + 1)
            {
                item.setTag(null);
                item.bind(null, null, null, EventScrollerDisplayType.NONE, null);
            }

            else
            {
                DmEvent event = getEvent(channelIndex, eventIndex);
                DmChannel channel = getChannel(channelIndex, eventIndex);
                EventScrollerDisplayType displayType = getDisplayType(event, channelIndex, eventIndex);

                // The padding fields come from the base adapter.
                item.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
                item.setTag(event);
                // The selected channel gets the on-air label, full opacity, doubled title scale
                // and a highlight; the others get no label, 0.8 opacity and normal scale.
                if (channelIndex == selectedIndex)
                {
                    item.bind(channel, event, EventTextFormatter.getString(R.string.DIC_TIMELINE_ON_AIR), displayType, scrollerPadding);
                    item.setAlpha(1);
                    item.setEventScrollerItemTitleScale(2.0f);
                    item.highlight();
                }

                else
                {
                    item.bind(channel, event, "", displayType, scrollerPadding);
                    item.setAlpha(0.8f);
                    item.setEventScrollerItemTitleScale(1.0f);
                }
                item.setDescriptionVisible(true);
                item.setPosterVisible(true);
            }
        }

        @Override
        protected void measureItem(int channelIndex, int eventIndex, int[] meas)
        {
            super.measureItem(channelIndex, eventIndex, meas);
            // Only the selected item's measurement at index 1 is replaced, with twice the item
            // spacing; other items keep the base measurement.
            if (channelIndex == selectedIndex)
            {
                meas[1] = itemSpacing * 2;
            }
        }
    }

    /**
     * A single tap on the screen opens FullscreenScreen; a failed push is logged.
     */
    private class FullscreenTapListener extends TouchGestureDetector.GestureAdapter
    {
        @Override
        public void onSingleTap(View view, int x, int y)
        {
            try
            {
                hostActivity.getNavigationStack().push(2, FullscreenScreen.class, null);
            }

            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
    }

    private class PlaybackListener extends EventBus.EventBusListener
    {
        @Override
        public void onPlaybackStarted(EventBus eventBus)
        {
            // While playback is starting the auto-fullscreen timer is stopped.
            cancelHideTimer();
            super.onPlaybackStarted(eventBus);
        }

        @Override
        public void onPlaybackStopped(EventBus eventBus)
        {
            // When playback stops the seven-second countdown starts again.
            startHideTimer();
            super.onPlaybackStopped(eventBus);
        }
    }
}
