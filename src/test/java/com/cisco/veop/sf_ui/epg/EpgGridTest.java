/*
 * Lays out EpgGrid and ScrollerHost under Robolectric at fixed sizes and checks where their
 * children land, before and after scrolling and with wrapping on. Cell stands in for every kind of
 * item view and records the indices and ranges the layout assigns. Layout is a BaseEpgLayout that
 * reuses recycled Cells from the host and hands back each channel's own event list. The grid
 * helper fixes item sizes, scroll scales and an exact 1000 by 250 px measure and layout, so every
 * pixel position asserted follows from those numbers.
 */
package com.cisco.veop.sf_ui.epg;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerPosition;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;
import com.cisco.veop.sf_ui.utils.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpgGridTest {
    /**
     * Epoch milliseconds used as the grid's start time; every event time is an offset from it.
     */
    private static final long ORIGIN = 1700000000000L;
    /**
     * Thirty minutes in milliseconds.
     */
    private static final long HALF_HOUR = 1800000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Slot, channel and event view at once; it keeps what the layout sets. */
    static class Cell extends View implements EpgContracts.SlotItem, EpgContracts.ChannelItem, EpgContracts.EventItem, ScrollerViewHolder {
        /**
         * All item roles share index, start and end, so whichever setter the layout calls last
         * wins.
         */
        int index, start, end;
        String id;
        Cell(Context context) { super(context); }
        public void setPixelPlacement(int offset, int width) { }
        public int getPixelOffset() { return 0; }
        public int getPixelWidth() { return end - start; }
        public int getSlotIndex() { return index; }
        public void setSlotIndex(int i) { index = i; }
        public void setSlotRange(int s, int e) { start = s; end = e; }
        public int getSlotStart() { return start; }
        public int getSlotEnd() { return end; }
        public void setChannelIndex(int i) { index = i; }
        public void setChannelRange(int s, int e) { start = s; end = e; }
        public int getChannelStart() { return start; }
        public int getChannelEnd() { return end; }
        public int getChannelIndex() { return index; }
        public void setEventTimes(long s, long e) { }
        public void setEventId(String i) { id = i; }
        public void setEventRange(int s, int e) { start = s; end = e; }
        public String getEventId() { return id; }
        public int getEventStart() { return start; }
        public int getEventEnd() { return end; }
        public long getEventStartTime() { return 0; }
        public long getEventEndTime() { return 0; }
        public void setScrollerItemId(int i) { index = i; }
        public int getScrollerItemId() { return index; }
        public void setItemSize(int w, int h) { }
        public int getScrollerItemWidth() { return 0; }
        public int getScrollerItemHeight() { return 0; }
        public OnClickListener getOnClickListener() { return null; }
        public void onRecycle() { }
    }

    static class Layout extends BaseEpgLayout {
        /**
         * The grid spans eight half-hours, four hours, from ORIGIN.
         */
        Layout(List<DmChannel> channels) { super(channels, ORIGIN, ORIGIN + 8 * HALF_HOUR); }
        /**
         * Reuses a Cell from the host's recycled pool under key, or builds a new one. out[0] holds
         * the caller's default unless obtainRecycled changes it; it is passed to removeRecycled
         * when a Cell is reused and is copied into result by the callers.
         */
        private Cell obtain(Context context, EpgHostView.EpgHost host, Object key, Object[] out) {
            Cell cell = (Cell) host.obtainRecycled(key, out);
            if (cell != null)
                host.removeRecycled(out[0]);
            return cell != null ? cell : new Cell(context);
        }
        protected EpgContracts.SlotItem createSlotView(Context c, EpgHostView.EpgHost host, int index, int[] result) {
            // Integer.MIN_VALUE is what result[0] reports when nothing changes out. The cast below
            // requires any value placed there to be an Integer.
            Object[] out = {Integer.MIN_VALUE};
            Cell cell = obtain(c, host, index, out);
            result[0] = (Integer) out[0];
            return cell;
        }
        protected EpgContracts.ChannelItem createChannelView(Context c, EpgHostView.EpgHost host, int index, int[] result) {
            // Channels use the same Cell type and the same integer-keyed lookup as slots.
            return (Cell) createSlotView(c, host, index, result);
        }
        protected EpgContracts.EventItem createEventView(Context c, EpgHostView.EpgHost host, String id, String[] result) {
            // Events are keyed by id, so the default here is null rather than an integer.
            Object[] out = {null};
            Cell cell = obtain(c, host, id, out);
            result[0] = (String) out[0];
            return cell;
        }
        /**
         * Binding does nothing, because the tests check geometry only, never content.
         */
        protected void bindSlotView(EpgContracts.SlotItem item, long time) { }
        protected void bindChannelView(EpgContracts.ChannelItem item, DmChannel channel) { }
        protected void bindEventView(EpgContracts.EventItem item, DmChannel channel, DmEvent event) { }
        /**
         * Ignores range and returns the channel's whole event list.
         */
        protected List<DmEvent> getEventsForChannel(int index, TimeRange range) { return channels.get(index).events.items; }
    }

    /**
     * A channel holding exactly one event, whose id is the channel id plus "-event", at the given
     * start and duration.
     */
    private static DmChannel channel(String id, long start, long duration) {
        DmChannel channel = new DmChannel();
        channel.id = id;
        DmEvent event = new DmEvent();
        event.id = id + "-event";
        event.startTime = start;
        event.duration = duration;
        channel.events.items.add(event);
        return channel;
    }

    private EpgGrid grid(List<DmChannel> channels, boolean cyclic) {
        EpgGrid grid = new EpgGrid(context);
        // Judging by the asserted tops, this gives a 50 px slot row and 100 px channel rows.
        grid.setGridItemsSize(50, 0, 100);
        grid.setGridScrollScales(1.0f, 3.0f, 1.0f);
        grid.setGridIsCyclic(cyclic);
        grid.setGridAdapter(new Layout(channels), 0, 0);
        // EXACTLY specs pin the grid at 1000 by 250 px, which every pixel assertion depends on.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 250);
        return grid;
    }

    @Test
    public void eventsSitAtTheirTimesInTheirChannelsRowAndMoveWithTheTimeScroll() {
        List<DmChannel> channels = new ArrayList<>();
        // Channel a's event begins 30 minutes in and lasts 60, so at 500 px per half hour it spans
        // 500 to 1500 px. Channel b's event sits at 0 px in the second row, at 50 + 100 = 150.
        channels.add(channel("a", ORIGIN + HALF_HOUR, 2 * HALF_HOUR));
        channels.add(channel("b", ORIGIN, HALF_HOUR));
        EpgGrid grid = grid(channels, false);

        // One hour fills the 1000 px, so half an hour is 500 px; rows start under the 50 px slot row.
        View first = grid.getGridEventItemViews(grid.getGridChannelItemViews().get(0)).get(0);
        View second = grid.getGridEventItemViews(grid.getGridChannelItemViews().get(1)).get(0);
        assertEquals(500, first.getLeft());
        assertEquals(1500, first.getRight());
        assertEquals(50, first.getTop());
        assertEquals(0, second.getLeft());
        assertEquals(150, second.getTop());

        // A 250 px time scroll shifts every event left by 250, so a's event moves from 500 to 250.
        grid.scrollGridTo(250, 0);
        assertEquals(250, grid.getGridEventItemViews(grid.getGridChannelItemViews().get(0)).get(0).getLeft());
    }

    @Test
    public void aCyclicGridWrapsPastItsLastChannel() {
        List<DmChannel> channels = new ArrayList<>();
        for (String id : new String[]{"a", "b", "c"})
            channels.add(channel(id, ORIGIN, HALF_HOUR));
        EpgGrid grid = grid(channels, true);

        // Three 100 px rows repeat every 300 px. Below the 50 px slot row, the 200 px of view then
        // covers content 250 to 450. That is index 2 (200–300), index 0 (300–400) and index 1
        // (400–450) after wrapping.
        grid.scrollGridTo(0, 250);

        assertEquals(2, grid.getGridFirstVisibleChannel().getChannelIndex());
        assertEquals(1, grid.getGridLastVisibleChannel().getChannelIndex());
    }

    @Test
    public void aCyclicScrollerWrapsItsItemsAndReportsTheFirstVisible() {
        // A vertical, wrapping scroller with three 100 px items in a 100 by 250 px view.
        ScrollerHost scroller = new ScrollerHost(context);
        scroller.setScrollerIsVertical(true);
        scroller.setScrollerIsCyclic(true);
        scroller.setScrollerItemDimensions(100, 100);
        scroller.setScrollerAdapter(new ScrollerAdapter() {
            { itemCount = 3; }
            protected ScrollerViewHolder createItemView(Context c, int index, int position) { return new Cell(c); }
            // Stores the adapter index in the Cell, which the assertions read back from the
            // children.
            protected void bindItemView(Context c, ScrollerViewHolder holder, int index, int position) { holder.setScrollerItemId(index); }
        }, new ScrollerPosition(2, 0));
        scroller.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        scroller.layout(0, 0, 100, 250);

        assertEquals(2, ((Cell) scroller.getChildAt(0)).index);
        assertEquals(0, ((Cell) scroller.getChildAt(1)).index);
        assertEquals(100, scroller.getChildAt(1).getTop());

        // All 150 px are consumed. Item 0, which was at 100, now starts 50 px above the view, so
        // it is the first visible item with offset -50.
        assertEquals(150, scroller.scrollContentBy(150));
        ScrollerPosition first = scroller.getScrollerFirstVisibleItemState();
        assertEquals(0, first.itemIndex);
        assertEquals(-50, first.offset);
    }
}
