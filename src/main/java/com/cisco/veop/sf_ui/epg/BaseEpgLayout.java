package com.cisco.veop.sf_ui.epg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_ui.epg.EpgContracts.ChannelItem;
import com.cisco.veop.sf_ui.epg.EpgContracts.EventItem;
import com.cisco.veop.sf_ui.epg.EpgContracts.SlotItem;
import com.cisco.veop.sf_ui.epg.EpgHostView.EpgHost;
import com.cisco.veop.sf_ui.utils.IntRange;
import com.cisco.veop.sf_ui.utils.TimeRange;

import java.util.Comparator;
import java.util.List;

/**
 * Base data model that binds channels, time slots and events to the item views
 * of an {@link EpgGrid}.
 * <p>Subclasses create the item views and fill them with data.
 */
public abstract class BaseEpgLayout implements EpgContracts.EpgRenderer {
    /**
     * The static comparator used to sort events by their start time.
     */
    protected static final Comparator<DmEvent> startTimeComparator = new Comparator<DmEvent>() {
        // Orders events by ascending start time, earliest first.
        @Override
        public int compare(DmEvent object1, DmEvent object2) {
            return compareStartTimes(object1, object2);
        }

        public int compareStartTimes(DmEvent event1, DmEvent event2) {
            return Long.compare(event1.getStartTime(), event2.getStartTime());
        }
    };
    /**
     * The number of available channels to render.
     */
    protected int channelCount = 0;
    /**
     * The start offset set with the slot layout.
     */
    protected int startOffset = 0;
    /**
     * The end offset set with the slot layout.
     */
    protected int endOffset = 0;
    /**
     * The pixel size of each channel slot.
     */
    protected int slotWidth = 0;
    /**
     * The pixel width of the grid view.
     */
    protected int width = 0;
    /**
     * The pixel per second scale used for rendering the grid content.
     */
    protected double pixelsPerSecond = 0.06;
    /**
     * Indexed by the resolved channel index. The constructor reads its size once into
     * channelCount, so later changes to the list don't affect index resolution.
     */
    protected List<DmChannel> channels = null;
    /**
     * Whether to wrap around the channel list on scrolling.
     * <p>
     * Without wrapping, no channels are resolved beyond the first and the last one.
     */
    protected boolean wrapAround = true;
    /**
     * Whether to mirror X values before updating layout items.
     */
    protected boolean mirrored = false;
    /**
     * The time in ms at the "0" location of the horizontal (time axis) coordinate system.
     *
     * @see #setOptions(boolean, boolean)
     */
    protected long originTime = 0;
    /**
     * The latest time to show.
     */
    protected long visibleEnd = 0;
    // general, reusable objects
    private final IntRange pixelRange = new IntRange();
    /**
     * Scratch objects reused on every bind call to avoid allocation. Because they are shared, bind
     * calls must not run concurrently or nested.
     */
    private final TimeRange timeRange = new TimeRange();
    /**
     * First holds the index pair from toIndexRange. createChannelView or createSlotView then
     * overwrites element 0 with the index the reused view currently holds.
     */
    private final int[] indexRange = new int[2];
    /**
     * createEventView sets element 0 to the id the reused event view currently shows.
     */
    private final String[] idBuffer = new String[1];

    /**
     * Constructs a new EPG layout controller.
     *
     * @param channels     The channel list to bind to the grid.
     * @param originTime   The time corresponding to pixel position zero in the time axis.
     * @param visibleEnd   The latest time to show.
     */
    public BaseEpgLayout(List<DmChannel> channels, long originTime, long visibleEnd) {
        this.channels = channels;
        this.originTime = originTime;
        this.visibleEnd = visibleEnd;
        // A null list yields zero channels, so resolveChannelIndex returns Integer.MIN_VALUE for
        // every index.
        this.channelCount = channels != null ? channels.size() : 0;
    }

    /**
     * Called before a grid's update to offer the layout the chance at cleaning up
     * or initializing things before the data-driven binding and view creation happens.
     */
    @Override
    public void reset() {
    }

    /**
     * Creates views as {@link ChannelItem} implementations and populates them with data
     * for the given channel index range.
     *
     * @param context          The current context.
     * @param host             The host of the created views.
     * @param pixelRange       The range in screen coordinates for the resulting channel views.
     * @param isUpdate         Whether the range is added after previous one
     *                         ({@code true}) or added at the front ({@code false}), relative to
     *                         the previous range passed to this method.
     * @param reusableViews    A reusable list of channel views to amend.
     */
    @Override
    public void bindChannels(Context context, EpgHost host, IntRange pixelRange, boolean isUpdate, List<View> reusableViews) {
        // An empty channel list adds nothing to reusableViews.
        if (channels == null || channels.isEmpty()) return;

        // Works on a copy, so neither the trimming below nor setSlotRange alters the caller's
        // range.
        this.pixelRange.copyFrom(pixelRange);
        // Drops the pixel shared with the neighbouring range so the boundary slot isn't bound
        // twice. With slotWidth 100, the range 0..100 resolves to indexes 0..1; trimmed to 0..99
        // it resolves to 0 only.
        if (!isUpdate) {
            this.pixelRange.setEnd(this.pixelRange.getEnd() - 1);
        }
        else {
            this.pixelRange.setStart(this.pixelRange.getStart() + 1);
        }

        // The bounds are copied into locals because createChannelView overwrites indexRange[0] on
        // each iteration.
        toIndexRange(this.pixelRange, indexRange);
        int startIndex = indexRange[0];
        int endIndex = indexRange[1];
        for (int i = startIndex; i <= endIndex; i++) {
            // Map index to non-negative index range.
            final int channelIndex = resolveChannelIndex(i);
            // Out of the channel range when not wrapping around.
            if (channelIndex == Integer.MIN_VALUE) break;

            final DmChannel channel = channels.get(channelIndex);
            // Create view suitable to hold the respective data.
            ChannelItem channelItem = createChannelView(context, host, channelIndex, indexRange);

            // View holds another channel, data layout and update required.
            if (indexRange[0] != channelIndex) {
                // Lay out as indexed channel.
                setSlotRange(i, this.pixelRange);
                // pixelRange holds the slot of the unresolved index i, so a wrapped channel is
                // placed at its scroll position. With 3 channels and slotWidth 100, i = 4 shows
                // channel 1 at 400..500.
                channelItem.setChannelIndex(channelIndex);
                channelItem.setChannelRange(this.pixelRange.getStart(), this.pixelRange.getEnd());
                // Fill in channel data.
                bindChannelView(channelItem, channel);
            }
            // Update interaction data, always, regardless of view reuse.
            View view = (View) channelItem;
            view.setTag(channel);
            // Collect for updating adapter and eventually the host view.
            reusableViews.add(view);
        }
    }

    /**
     * Creates views as {@link SlotItem} implementations and populates them with data
     * for the given time slot index range.
     *
     * @param context          The current context.
     * @param host             The host of the created views.
     * @param pixelRange       The range in screen coordinates for the resulting slot views.
     * @param isUpdate         Whether the range is added after previous one
     *                         ({@code true}) or added at the front ({@code false}), relative to
     *                         the previous range passed to this method.
     * @param reusableViews    A reusable list of slot views to amend.
     */
    @Override
    public void bindTimeSlots(Context context, EpgHost host, IntRange pixelRange, boolean isUpdate, List<View> reusableViews) {
        // Pixel bounds become absolute ms clamped to originTime..visibleEnd. A range wholly before
        // the origin or past visibleEnd binds nothing.
        setTimeRange(pixelRange.getStart(), pixelRange.getEnd(), originTime, this.timeRange);
        this.timeRange.clampStart(originTime);
        this.timeRange.clampEnd(visibleEnd);
        if (this.timeRange.isEmpty())
            return;

        // Time slots are 30 minutes long.
        int startSlot = (int) ((this.timeRange.getStart() - originTime) / 1800000L);
        // The end slot is inclusive, so a range ending exactly on a 30-minute boundary also binds
        // the slot starting there.
        int endSlot = (int) ((this.timeRange.getEnd() - originTime) / 1800000L);
        // Relative to originTime, which is why setPixelRange below gets an origin of 0.
        long startTime = 1800000L * startSlot;

        for (int slot = startSlot; slot <= endSlot; slot++) {
            // At 0.06 px/s each slot is 1800 s * 0.06 = 108 px wide, so slot 1 spans 108..216
            // (width-216..width-108 when mirrored).
            setPixelRange(startTime, startTime + 1800000L, 0, this.pixelRange);

            // Map index to the 48 slots of a day.
            final int slotIndex = slot % 48;
            // Create view suitable to hold the respective data.
            SlotItem slotItem = createSlotView(context, host, slotIndex, indexRange);

            // View holds another slot or range, data layout and update required.
            if (indexRange[0] != slotIndex
                    || this.pixelRange.getStart() != slotItem.getSlotStart()
                    || this.pixelRange.getEnd() != slotItem.getSlotEnd()) {
                // Lay out as indexed slot.
                slotItem.setSlotIndex(slotIndex);
                // The reuse check above compares these stored bounds, so after a scale change
                // every slot is laid out and bound again even if its index matches.
                slotItem.setSlotRange(this.pixelRange.getStart(), this.pixelRange.getEnd());
                // Fill in slot data.
                bindSlotView(slotItem, originTime + slotIndex * 1800000L);
            }
            // Update interaction data, always, regardless of view reuse.
            View view = (View) slotItem;
            // The tag is the wrapped index 0..47, not the absolute slot number. Slot 50 binds the
            // same start time as slot 2.
            view.setTag(slotIndex);
            // Collect for updating adapter and eventually the host view.
            reusableViews.add(view);
            // Advances in step with slot, so each iteration covers the next 30-minute interval.
            startTime += 1800000L;
        }
    }

    /**
     * Binds event views for one channel, leaving out the part of the pixel range already covered
     * by loadedTimeRange. Only events overlapping what remains get views.
     */
    @Override
    public void bindChannelEvents(Context context, EpgHost host, int channelIndex, IntRange pixelRange, TimeRange loadedTimeRange, boolean isUpdate, List<View> reusableViews) {
        if (channels.isEmpty()) return;

        setTimeRange(pixelRange.getStart(), pixelRange.getEnd(), originTime, this.timeRange);
        this.timeRange.clampStart(originTime);
        this.timeRange.clampEnd(visibleEnd);

        // Restrict the range to the side not loaded yet.
        if (!loadedTimeRange.isEmpty()) {
            // Skip already loaded events.
            if (!isUpdate) {
                // Prepending keeps only the time before the loaded range, ending 1 ms before its
                // start.
                this.timeRange.setEnd(loadedTimeRange.getStart() - 1);
            }
            // Skip already loaded events.
            else {
                // Appending keeps only the time after the loaded range, starting 1 ms after its
                // end.
                this.timeRange.setStart(loadedTimeRange.getEnd() + 1);
            }
        }

        // channelIndex is used as-is, so it must already be resolved into the list's bounds;
        // List.get throws otherwise.
        DmChannel channel = channels.get(channelIndex);
        // Wrap channel events.
        for (DmEvent event : getEventsForChannel(channelIndex, this.timeRange)) {
            // Event end is start plus duration, both in ms.
            long eventStartTime = event.getStartTime();
            long eventEndTime = eventStartTime + event.getDuration();
            // getEventsForChannel returns candidates, so events outside the trimmed range are
            // filtered here.
            if (!this.timeRange.overlaps(eventStartTime, eventEndTime))
                continue;

            // Lay out event as positioned rectangle as seen covered within
            // the time range.
            setPixelRange(Math.max(eventStartTime, originTime), eventEndTime, originTime, this.pixelRange);
            // Create view suitable to hold the respective data.
            EventItem eventItem = createEventView(context, host, event.getId(), idBuffer);
            // View holds another event or range, data layout and update required.
            if (!TextUtils.equals(idBuffer[0], event.getId())
                    || this.pixelRange.getStart() != eventItem.getEventStart()
                    || this.pixelRange.getEnd() != eventItem.getEventEnd()) {
                // Lay out as indexed event.
                eventItem.setEventId(event.getId());
                // An event starting before originTime is clipped to pixel 0 (to width when
                // mirrored).
                eventItem.setEventRange(this.pixelRange.getStart(), this.pixelRange.getEnd());
                // Keeps the unclipped times, while the pixel range above starts no earlier than
                // originTime.
                eventItem.setEventTimes(eventStartTime, eventEndTime);
                // Fill in event data.
                bindEventView(eventItem, channel, event);
            }
            // Update interaction data, always, regardless of view reuse.
            View view = (View) eventItem;
            view.setTag(event);
            // Collect for updating adapter and eventually the host view.
            reusableViews.add(view);
        }
    }

    /**
     * No-op here; the listener is never called unless a subclass overrides this.
     */
    @Override
    public void collectIndexes(List<Integer> slotNumbers, int startOffset, int endOffset, EpgContracts.IndexListener indexListener) {
    }

    /**
     * resolveChannelIndex reads wrapAround; setTimeRange and setPixelRange read mirrored. Setting
     * them doesn't rebind existing views.
     */
    @Override
    public void setOptions(boolean wrapAround, boolean mirrored) {
        this.wrapAround = wrapAround;
        this.mirrored = mirrored;
    }

    @Override
    public void setSlotLayout(int startOffset, int endOffset, int slotWidth) {
        // slotWidth is the divisor in toIndexRange, so it must be non-zero before any channel
        // binding.
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.slotWidth = slotWidth;
    }

    /**
     * Populates internal data structures for scaling to determine geometry
     * data in pixels. These have to be rebuilt on each scale adjustment.
     *
     * @param viewWidth    The pixel width of the grid.
     * @param viewHeight   The pixel height of the grid.
     * @param hoursPerView The size of a view, in hours.
     */
    @Override
    public void setScale(int viewWidth, int viewHeight, float hoursPerView) {
        width = viewWidth;
        // Example: 1080 px over 5 hours gives 1080 / 18000 s = 0.06 px/s, the field's default.
        pixelsPerSecond = (double) viewWidth / (hoursPerView * 60 * 60);
    }

    /**
     * Returns an item-related time in ms relative to the pixel offset.
     * <p>The result has a resolution of whole seconds, like the input of
     * {@link #timeToPixel(long)}.
     *
     * @param locationInPixels The pixel location corresponding to the resolved time in the left
     *                         content edge coordinate system.
     * @return The time corresponding to the pixel location, truncated to whole seconds.
     */
    @Override
    public long pixelToTime(int locationInPixels) {
        // At 0.06 px/s, pixel 100 is 1666.67 s. That rounds to 1666667 ms and truncates to 1666000
        // ms past originTime. Mirroring is not applied here.
        return Math.round(locationInPixels / pixelsPerSecond * 1000) / 1000 * 1000 + originTime;
    }

    /**
     * Returns an item-related position in pixels relative to the time in ms.
     *
     * @param time The resolved time location.
     * @return The corresponding pixel location.
     */
    @Override
    public int timeToPixel(long time) {
        // Times before originTime map to 0. Dividing by 1000L drops sub-second ms before scaling:
        // 90500 ms past origin at 0.06 px/s gives 90 * 0.06 = 5.4, rounded to 5.
        return (int) Math.round((Math.max(originTime, time) - originTime) / 1000L * pixelsPerSecond);
    }

    /**
     * Resolves effective channel index from a potentially out-of-range segment index.
     * <p>When wrapping around, negative indexes count back from the end of the
     * channel list. Having 3 channels: 0: 0; -1: 2; -3: 0; -4: 2.
     *
     * @param startIndex The effective start index for transformation.
     * @return A non-negative index if creation should proceed, the invalid index
     *         {@link Integer#MIN_VALUE} if the index lies outside the channel list.
     */
    protected int resolveChannelIndex(int startIndex) {
        // Pre-evaluation.
        if (channelCount <= 0)
            return Integer.MIN_VALUE;

        // Java's % keeps the dividend's sign, so negative indexes are shifted by one before the
        // modulo. With 3 channels, -3 gives 2 + (-2 % 3) = 0.
        if (wrapAround) // Wrap around the edges of channel list.
            return (startIndex >= 0)
                    ? startIndex % channelCount
                    : channelCount - 1 + ((startIndex + 1) % channelCount);
        else // Use single-range without wrapping range bounds within index.
            return (startIndex >= 0 && startIndex < channelCount) ? startIndex : Integer.MIN_VALUE;
    }

    /**
     * Resolves the index range covered by a pixel range.
     *
     * @param pixelRange The pixel range to resolve.
     * @param result     A reusable index range instance to store the result.
     */
    protected void toIndexRange(IntRange pixelRange, int[] result) {
        // Integer division truncates toward zero, so negative pixels step one index further down:
        // -50 / 100 is 0, corrected to -1.
        result[0] = pixelRange.getStart() / slotWidth;
        if (pixelRange.getStart() < 0)
            result[0]--;
        result[1] = pixelRange.getEnd() / slotWidth;
        if (pixelRange.getEnd() < 0)
            result[1]--;
    }

    /**
     * Sets the pixel range belonging to a slot index.
     *
     * @param slotIndex  The item's index number.
     * @param pixelRange A reusable index range instance to store the result.
     */
    protected void setSlotRange(int slotIndex, IntRange pixelRange) {
        // Index 2 with slotWidth 100 spans 200..300; its end pixel equals index 3's start.
        pixelRange.set(slotIndex * slotWidth, (slotIndex + 1) * slotWidth);
    }

    /**
     * Resolves the time range related to a pixel range using the current
     * scaling settings.
     *
     * @param startTime  The start pixel of the pixel range to resolve.
     * @param endTime    The end pixel of the pixel range to resolve.
     * @param originTime The time value of the range's origin.
     * @param timeRange  A reusable time range instance to store the result.
     */
    protected void setTimeRange(int startTime, int endTime, long originTime, TimeRange timeRange) {
        if (!mirrored) {
            // Seconds are truncated before converting to ms. Pixel 108 at 0.06 px/s is 1800 s,
            // stored as 1800000 ms.
            timeRange.setStart((long) (startTime / pixelsPerSecond) * 1000);
            timeRange.setEnd((long) (endTime / pixelsPerSecond) * 1000);
        } else {
            // Mirrored pixels count from the right edge, so start and end swap. With width 1080,
            // pixels 972..1080 map to 0..1800 s.
            timeRange.setStart((long) ((width - endTime) / pixelsPerSecond) * 1000);
            timeRange.setEnd((long) ((width - startTime) / pixelsPerSecond) * 1000);
        }
        // The ranges above are relative until this offset makes them absolute.
        timeRange.offsetBy(originTime);
    }

    /**
     * Resolves the pixel range related to a time range using the current
     * scaling settings.
     *
     * @param startTime  The start time of the range in milliseconds.
     * @param endTime    The end time of the range in milliseconds.
     * @param originTime The time value of the range's origin.
     * @param pixelRange A reusable pixel range instance to store the result.
     */
    protected void setPixelRange(long startTime, long endTime, long originTime, IntRange pixelRange) {
        if (!mirrored) {
            // Sub-second ms are dropped before scaling, matching timeToPixel.
            pixelRange.setStart((int) Math.round((startTime - originTime) / 1000L * pixelsPerSecond));
            pixelRange.setEnd((int) Math.round((endTime - originTime) / 1000L * pixelsPerSecond));
        } else {
            // Example: width 1080, 0..1800000 ms at 0.06 px/s gives 972..1080.
            pixelRange.setStart(width - (int) Math.round((endTime - originTime) / 1000L * pixelsPerSecond));
            pixelRange.setEnd(width - (int) Math.round((startTime - originTime) / 1000L * pixelsPerSecond));
        }
    }

    /**
     * Creates a view suitable to represent items of the slot specified.
     * <p>The returned item must be a {@link View}.
     *
     * @param context The current context.
     * @param host    The host of the created views.
     * @param index   The slot item index.
     * @param result  A reusable integer array, where the first element must be set
     *                to the view's index.
     * @return An initialized view. May be a reused object.
     */
    protected abstract SlotItem createSlotView(Context context, EpgHost host, int index, int[] result);

    /**
     * Fills slot item data into a view instance as created by
     * {@link #createSlotView(Context, EpgHost, int, int[])}.
     * <p>The slot interval is 30 minutes long, starting at <code>slotStartTime</code>.
     *
     * @param slotItem      The item to fill in.
     * @param slotStartTime The first offset of the slot's time interval.
     */
    protected abstract void bindSlotView(SlotItem slotItem, long slotStartTime);

    /**
     * Creates a view suitable to represent items of the channel specified.
     * <p>The returned item must be a {@link View}.
     *
     * @param context The current context.
     * @param host    The host of the created views.
     * @param index   The channel item index.
     * @param result  A reusable integer array, where the first element must be set
     *                to the view's index.
     * @return An initialized view. May be a reused object.
     */
    protected abstract ChannelItem createChannelView(Context context, EpgHost host, int index, int[] result);

    /**
     * Fills channel item data into a view instance as created by
     * {@link #createChannelView(Context, EpgHost, int, int[])}.
     *
     * @param channelItem The item to fill in.
     * @param channel   An object holding view-related data.
     */
    protected abstract void bindChannelView(ChannelItem channelItem, DmChannel channel);

    /**
     * Creates a view suitable to represent the event with the given id.
     * <p>The returned item must be a {@link View}.
     *
     * @param context    The current context.
     * @param host       The host of the created views.
     * @param eventId    The id of the event to show.
     * @param result     A reusable string array, where the first element must be set
     *                   to the view's id.
     * @return An initialized view. May be a reused object.
     */
    protected abstract EventItem createEventView(Context context, EpgHost host, String eventId, String[] result);

    /**
     * Fills channel event data into a view instance as created by
     * {@link #createEventView(Context, EpgHost, String, String[])}.
     *
     * @param eventItem The item to fill in.
     * @param channel      An object holding channel-related data.
     * @param event     An object holding event-related data.
     */
    protected abstract void bindEventView(EventItem eventItem, DmChannel channel, DmEvent event);

    /**
     * Provides a list of channel events for the indexed channel and given
     * time range.
     *
     * @param channelIndex    The queried channel's index.
     * @param timeRange The time range to filter events to.
     * @return The candidate event list.
     */
    protected abstract List<DmEvent> getEventsForChannel(int channelIndex, TimeRange timeRange);
}
