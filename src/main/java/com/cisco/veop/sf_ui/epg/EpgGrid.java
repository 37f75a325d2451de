package com.cisco.veop.sf_ui.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.cisco.veop.sf_ui.epg.EpgContracts.ChannelItem;
import com.cisco.veop.sf_ui.epg.EpgContracts.EpgRenderer;
import com.cisco.veop.sf_ui.epg.EpgContracts.EventItem;
import com.cisco.veop.sf_ui.epg.EpgContracts.ItemListener;
import com.cisco.veop.sf_ui.epg.EpgContracts.SelectionListener;
import com.cisco.veop.sf_ui.epg.EpgContracts.SlotItem;
import com.cisco.veop.sf_ui.epg.GestureDragger.TouchHandler;
import com.cisco.veop.sf_ui.utils.IntRange;
import com.cisco.veop.sf_ui.utils.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The two-dimensional EPG grid: a row of time slots on top, a column of channels at the start edge
 * and a row of events for each channel, scrolled on both axes.
 * <p>The renderer places every item in content pixels: time along x, channel rows along y. On each
 * layout pass the grid offers its shown item views back for reuse through {@link EpgHostView.EpgHost},
 * lets the renderer bind the visible ranges again and places the views it returns. Views left over
 * stay hidden until a later pass reuses them.
 */
public class EpgGrid extends DraggableLayout implements EpgHostView.EpgHost {
    private EpgRenderer gridAdapter = null;
    private ItemListener scrollListener = null;
    private SelectionListener clickListener = null;
    private boolean cyclic = false;
    private boolean rtl = false;
    private boolean secondaryScrolled = false;
    private boolean rebindAll = false;
    private int slotHeight = 0;
    private int channelWidth = 0;
    private int rowHeight = 0;
    private float minHoursPerView = 1.0f;
    private float maxHoursPerView = 3.0f;
    private float hoursPerView = 1.5f;
    /**
     * The hours per view a pinch started from; scale factors are relative to it.
     */
    private float scaleStartHours = 1.5f;
    /**
     * Content pixels at the start of the time area and at the top of the rows.
     */
    private int gridScrollX = 0;
    private int gridScrollY = 0;
    private View pressedView = null;
    private final List<View> slotViews = new ArrayList<View>();
    private final List<View> channelViews = new ArrayList<View>();
    private final Map<View, List<View>> rowEvents = new HashMap<View, List<View>>();
    private final List<Recycled> slotPool = new ArrayList<Recycled>();
    private final List<Recycled> channelPool = new ArrayList<Recycled>();
    private final List<Recycled> eventPool = new ArrayList<Recycled>();
    /**
     * The pool the renderer draws from during the current bind call.
     */
    private List<Recycled> activePool = null;
    /**
     * Whether the touch going on has dragged or pinched, so its release is no tap.
     */
    private boolean dragged = false;
    private Recycled lastObtained = null;
    private final IntRange timePixels = new IntRange();
    private final IntRange rowPixels = new IntRange();
    private final TimeRange noneLoaded = new TimeRange();

    private static class Recycled {
        final Object key;
        final View view;

        Recycled(Object key, View view) {
            this.key = key;
            this.view = view;
        }
    }

    public EpgGrid(Context context) {
        super(context);
        touchHandler.setCallback(new GridTouchCallback());
    }

    /**
     * A pinch zooms the time axis.
     */
    @Override
    protected GestureDragger.DragHelper createTouchHandler(Context context) {
        return new GestureDragger.DragHelper(context) {
            @Override
            protected void dispatchPinchMove(int centerX, int centerY) {
                // A pinch begins; its release is no tap.
                dragged = true;
                handleItemRelease();
            }

            @Override
            protected void dispatchScaleBegin(float scale, int centerX, int centerY) {
                handleScale(scale, (int) (centerX - getTranslationX()), (int) (centerY - getTranslationY()));
            }

            @Override
            protected void dispatchScale(float scale, int centerX, int centerY) {
                handleScaleEnd(scale, (int) (centerX - getTranslationX()), (int) (centerY - getTranslationY()));
            }
        };
    }

    public void setGridIsCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * In a right-to-left grid time runs from right to left.
     */
    public void setGridIsRtl(boolean rtl) {
        this.rtl = rtl;
    }

    /**
     * A secondary scrolled grid follows {@link #scrollGridTo(int, int)} of the views scrolled with it
     * on the channel axis only and keeps its own time position.
     */
    public void setGridIsSecondaryScrolled(boolean secondaryScrolled) {
        this.secondaryScrolled = secondaryScrolled;
    }

    /**
     * @param slotHeight   The height of the time slot row on top.
     * @param channelWidth The width of the channel column at the start edge.
     * @param rowHeight    The height of each channel row.
     */
    public void setGridItemsSize(int slotHeight, int channelWidth, int rowHeight) {
        this.slotHeight = slotHeight;
        this.channelWidth = channelWidth;
        this.rowHeight = rowHeight;
    }

    public int getGridItemsSizeChannelWidth() {
        return channelWidth;
    }

    /**
     * Sets the hours the time area shows: the least and most a pinch may reach, and the start value.
     */
    public void setGridScrollScales(float minHoursPerView, float maxHoursPerView, float hoursPerView) {
        this.minHoursPerView = minHoursPerView;
        this.maxHoursPerView = maxHoursPerView;
        this.hoursPerView = hoursPerView;
        this.scaleStartHours = hoursPerView;
    }

    public void setGridClickListener(SelectionListener listener) {
        clickListener = listener;
    }

    public void setGridScrollListener(ItemListener listener) {
        scrollListener = listener;
    }

    public TouchHandler getGridTouchHandler() {
        return touchHandler;
    }

    public EpgRenderer getGridAdapter() {
        return gridAdapter;
    }

    /**
     * Shows the renderer's content scrolled to x (time) and y (rows). A new renderer starts with
     * fresh item views.
     */
    public void setGridAdapter(EpgRenderer adapter, int x, int y) {
        if (adapter != gridAdapter) {
            removeAllViewsInLayout();
            slotViews.clear();
            channelViews.clear();
            rowEvents.clear();
            slotPool.clear();
            channelPool.clear();
            eventPool.clear();
            pressedView = null;
        }
        gridAdapter = adapter;
        gridScrollX = x;
        gridScrollY = y;
        layoutContent();
    }

    /**
     * Scrolls without notifying the scroll listener, as views scrolled together call it.
     */
    public void scrollGridTo(int x, int y) {
        if (!secondaryScrolled)
            gridScrollX = x;
        gridScrollY = y;
        layoutContent();
    }

    /**
     * Binds every shown item again, also those whose data seem unchanged.
     */
    public void refresh() {
        rebindAll = true;
        layoutContent();
    }

    /**
     * The content x at the start of the time area.
     */
    public int getGridVisualStartX() {
        return gridScrollX;
    }

    public int getGridScrollY() {
        return gridScrollY;
    }

    public ChannelItem getGridFirstVisibleChannel() {
        for (View view : channelViews) {
            if (((ChannelItem) view).getChannelEnd() > gridScrollY)
                return (ChannelItem) view;
        }
        return null;
    }

    public ChannelItem getGridLastVisibleChannel() {
        for (int i = channelViews.size() - 1; i >= 0; i--) {
            if (((ChannelItem) channelViews.get(i)).getChannelStart() < gridScrollY + getRowsHeight())
                return (ChannelItem) channelViews.get(i);
        }
        return null;
    }

    public List<View> getGridChannelItemViews() {
        return Collections.unmodifiableList(channelViews);
    }

    public List<View> getGridEventItemViews(View channelView) {
        List<View> events = rowEvents.get(channelView);
        return events != null ? Collections.unmodifiableList(events) : Collections.<View>emptyList();
    }

    /**
     * Called after each layout pass has bound and placed the visible items.
     */
    protected void onGridLayoutChanged() {
    }

    @Override
    public Object obtainRecycled(Object key, Object[] outKey) {
        lastObtained = null;
        for (Recycled recycled : activePool) {
            if (Objects.equals(recycled.key, key)) {
                lastObtained = recycled;
                break;
            }
        }
        if (lastObtained == null && !activePool.isEmpty())
            lastObtained = activePool.get(activePool.size() - 1);
        if (lastObtained == null)
            return null;
        outKey[0] = lastObtained.key;
        return lastObtained.view;
    }

    @Override
    public void removeRecycled(Object key) {
        if (lastObtained != null && Objects.equals(lastObtained.key, key)) {
            activePool.remove(lastObtained);
        } else {
            for (int i = 0; i < activePool.size(); i++) {
                if (Objects.equals(activePool.get(i).key, key)) {
                    activePool.remove(i);
                    break;
                }
            }
        }
        lastObtained = null;
    }

    /**
     * Marks the item under the current touch as pressed.
     */
    public void handleItemPress() {
        handleItemRelease();
        MotionEvent event = touchHandler.getMotionEvent();
        if (event != null) {
            // The touch handler sees positions shifted by the translation, see dispatchTouch.
            pressedView = findItemAt((int) (event.getX() - getTranslationX()), (int) (event.getY() - getTranslationY()));
            if (pressedView != null)
                pressedView.setPressed(true);
        }
    }

    /**
     * Reports the pressed item to the click listener.
     */
    public void handleItemClick() {
        View view = pressedView;
        if (view == null || clickListener == null)
            return;
        if (view instanceof EventItem)
            clickListener.onEventSelected(this, (EventItem) view, view.getTag());
        else if (view instanceof ChannelItem)
            clickListener.onChannelSelected(this, (ChannelItem) view, view.getTag());
        else if (view instanceof SlotItem)
            clickListener.onSlotSelected(this, (SlotItem) view, view.getTag());
    }

    public void handleItemRelease() {
        if (pressedView != null)
            pressedView.setPressed(false);
        pressedView = null;
    }

    /**
     * Turns an x in the grid's view into a content x.
     */
    public int resolveOffsetX(int visualOffset) {
        return visualOffset - getTimeLeft() + gridScrollX;
    }

    public int resolveOffsetY(int visualOffset) {
        return visualOffset - slotHeight + gridScrollY;
    }

    /**
     * Scrolls so that content x offsetX is at the start of the time area and row itemIndex on top.
     */
    public void handleItemMove(int offsetX, int itemIndex) {
        scrollAxis(true, offsetX - gridScrollX);
        scrollAxis(false, itemIndex * rowHeight - gridScrollY);
    }

    /**
     * Zooms the time axis by scaleFactor relative to the hours shown when the gesture began, within
     * the scales set, keeping the time under focusX in place.
     *
     * @return The factor applied.
     */
    public float handleScale(float scaleFactor, int focusX, int focusY) {
        if (gridAdapter == null || getWidth() == 0 || !(scaleFactor > 0) || Float.isInfinite(scaleFactor))
            return 1.0f;
        float hours = Math.max(minHoursPerView, Math.min(maxHoursPerView, scaleStartHours / scaleFactor));
        int focus = resolveOffsetX(focusX);
        long focusTime = timeAt(focus);
        hoursPerView = hours;
        gridAdapter.setScale(getTimeWidth(), getRowsHeight(), hoursPerView);
        gridScrollX += pixelAt(focusTime) - focus;
        layoutContent();
        if (scrollListener != null)
            scrollListener.onVisibleSlotChanged(this, gridScrollX);
        return scaleStartHours / hours;
    }

    public void handleScaleEnd(float scaleFactor, int focusX, int focusY) {
        handleScale(scaleFactor, focusX, focusY);
        scaleStartHours = hoursPerView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutContent();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int save = canvas.save();
        // Slots and events stay within the time area, channels and events within the rows.
        boolean inTime = !(child instanceof ChannelItem);
        canvas.clipRect(inTime ? getTimeLeft() : 0, child instanceof SlotItem ? 0 : slotHeight,
                inTime ? getTimeLeft() + getTimeWidth() : getWidth(), getHeight());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }

    private int getTimeLeft() {
        return rtl ? 0 : channelWidth;
    }

    private int getTimeWidth() {
        return getWidth() - channelWidth;
    }

    private int getRowsHeight() {
        return getHeight() - slotHeight;
    }

    /**
     * The time at a content x, mirrored in a right-to-left grid as the renderer mirrors it.
     */
    private long timeAt(int pixel) {
        return gridAdapter.pixelToTime(rtl ? getTimeWidth() - pixel : pixel);
    }

    private int pixelAt(long time) {
        int pixel = gridAdapter.timeToPixel(time);
        return rtl ? getTimeWidth() - pixel : pixel;
    }

    /**
     * Scrolls one axis by delta content pixels within the content and notifies the scroll listener.
     *
     * @return The part of delta applied.
     */
    private int scrollAxis(boolean horizontal, int delta) {
        int before = horizontal ? gridScrollX : gridScrollY;
        if (horizontal)
            gridScrollX += delta;
        else
            gridScrollY += delta;
        layoutContent();
        int applied = (horizontal ? gridScrollX : gridScrollY) - before;
        if (applied != 0 && scrollListener != null) {
            if (horizontal)
                scrollListener.onVisibleSlotChanged(this, gridScrollX);
            else
                scrollListener.onVisibleChannelChanged(this, gridScrollY);
        }
        return applied;
    }

    /**
     * Keeps the scroll position within the renderer's time span and, unless cyclic, its channels.
     */
    private void clampScroll() {
        int minX = rtl ? Integer.MIN_VALUE : 0;
        int maxX = rtl ? 0 : Integer.MAX_VALUE;
        int maxY = Integer.MAX_VALUE;
        if (gridAdapter instanceof BaseEpgLayout) {
            BaseEpgLayout layout = (BaseEpgLayout) gridAdapter;
            int overflow = Math.max(0, gridAdapter.timeToPixel(layout.visibleEnd) - getTimeWidth());
            if (rtl)
                minX = -overflow;
            else
                maxX = overflow;
            maxY = Math.max(0, layout.channelCount * rowHeight - getRowsHeight());
        }
        gridScrollX = Math.max(minX, Math.min(maxX, gridScrollX));
        if (!cyclic)
            gridScrollY = Math.max(0, Math.min(maxY, gridScrollY));
    }

    /**
     * Binds the visible slots, channels and their events, and places them.
     */
    private void layoutContent() {
        if (gridAdapter == null || getWidth() == 0 || getHeight() == 0 || rowHeight <= 0)
            return;
        Context context = getContext();
        gridAdapter.setScale(getTimeWidth(), getRowsHeight(), hoursPerView);
        gridAdapter.setSlotLayout(slotHeight, getHeight(), rowHeight);
        gridAdapter.setOptions(cyclic, rtl);
        clampScroll();
        gridAdapter.reset();
        // The renderer rebinds a reused view only when its key or range differ. Channel views are
        // always rebound: their range is not compared and one channel can show in two rows.
        for (View view : slotViews)
            slotPool.add(new Recycled(rebindAll ? Integer.MIN_VALUE : ((SlotItem) view).getSlotIndex(), view));
        for (View view : channelViews)
            channelPool.add(new Recycled(Integer.MIN_VALUE, view));
        for (List<View> events : rowEvents.values()) {
            for (View view : events)
                eventPool.add(new Recycled(rebindAll ? null : ((EventItem) view).getEventId(), view));
        }
        rebindAll = false;
        slotViews.clear();
        channelViews.clear();
        rowEvents.clear();

        timePixels.set(gridScrollX, gridScrollX + getTimeWidth());
        rowPixels.set(gridScrollY, gridScrollY + getRowsHeight());
        activePool = slotPool;
        gridAdapter.bindTimeSlots(context, this, timePixels, false, slotViews);
        activePool = channelPool;
        gridAdapter.bindChannels(context, this, rowPixels, false, channelViews);
        activePool = eventPool;
        for (View channelView : channelViews) {
            List<View> events = new ArrayList<View>();
            gridAdapter.bindChannelEvents(context, this, ((ChannelItem) channelView).getChannelIndex(), timePixels, noneLoaded, false, events);
            rowEvents.put(channelView, events);
        }
        activePool = null;

        int timeLeft = getTimeLeft() - gridScrollX;
        int rowsTop = slotHeight - gridScrollY;
        int channelLeft = rtl ? getTimeWidth() : 0;
        for (View view : slotViews) {
            SlotItem slot = (SlotItem) view;
            place(view, timeLeft + slot.getSlotStart(), 0, timeLeft + slot.getSlotEnd(), slotHeight);
        }
        for (View view : channelViews) {
            ChannelItem channel = (ChannelItem) view;
            int top = rowsTop + channel.getChannelStart();
            int bottom = rowsTop + channel.getChannelEnd();
            place(view, channelLeft, top, channelLeft + channelWidth, bottom);
            for (View eventView : rowEvents.get(view)) {
                EventItem event = (EventItem) eventView;
                place(eventView, timeLeft + event.getEventStart(), top, timeLeft + event.getEventEnd(), bottom);
            }
        }
        hidePooled(slotPool);
        hidePooled(channelPool);
        hidePooled(eventPool);
        invalidate();
        onGridLayoutChanged();
    }

    private void place(View view, int left, int top, int right, int bottom) {
        view.setVisibility(View.VISIBLE);
        placeChild(view, left, top, right, bottom);
    }

    private void hidePooled(List<Recycled> pool) {
        // Invisible rather than gone, which would ask for another layout pass.
        for (Recycled recycled : pool)
            recycled.view.setVisibility(View.INVISIBLE);
    }

    private View findItemAt(int x, int y) {
        for (List<View> events : rowEvents.values()) {
            for (View view : events) {
                if (y >= slotHeight && contains(view, x, y))
                    return view;
            }
        }
        for (View view : channelViews) {
            if (y >= slotHeight && contains(view, x, y))
                return view;
        }
        for (View view : slotViews) {
            if (contains(view, x, y))
                return view;
        }
        return null;
    }

    private static boolean contains(View view, int x, int y) {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    /**
     * Drags scroll both axes, a tap clicks the item under it and a pinch zooms the time axis.
     */
    private class GridTouchCallback extends GestureDragger.DefaultCallback {

        @Override
        public boolean isDragging() {
            return true;
        }

        @Override
        public boolean canDragHorizontally() {
            return true;
        }

        @Override
        public boolean canDragVertically() {
            return true;
        }

        @Override
        public boolean isFlinging() {
            return true;
        }

        @Override
        public void onTouchDown(View view, TouchHandler handler, int x, int y) {
            dragged = false;
            handleItemPress();
        }

        @Override
        public void onScrollAnimationStart(View view, TouchHandler handler, int x, int y) {
            dragged = true;
            handleItemRelease();
            if (scrollListener != null)
                scrollListener.onGridUpdated(EpgGrid.this);
        }

        @Override
        public int onDragX(View view, TouchHandler handler, int delta) {
            return -scrollAxis(true, -delta);
        }

        @Override
        public int onDragY(View view, TouchHandler handler, int delta) {
            return -scrollAxis(false, -delta);
        }

        @Override
        public void onTouchUp(View view, TouchHandler handler) {
            if (scrollListener != null) {
                ChannelItem first = getGridFirstVisibleChannel();
                ChannelItem last = getGridLastVisibleChannel();
                scrollListener.onVisibleRangeChanged(EpgGrid.this, first != null ? first.getChannelIndex() : -1,
                        last != null ? last.getChannelIndex() : -1);
            }
        }

        @Override
        public void onScrollAnimationEnd(View view, TouchHandler handler, int x, int y) {
            if (!dragged)
                handleItemClick();
            handleItemRelease();
        }
    }
}
