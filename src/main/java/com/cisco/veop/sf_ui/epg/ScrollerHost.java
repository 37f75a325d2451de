package com.cisco.veop.sf_ui.epg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.epg.GestureDragger.TouchHandler;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.scroller.LinkedScrollListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerClickListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerPosition;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerTouchCallback;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A scroller along one axis, optionally cyclic, showing the items of a {@link ScrollerAdapter}.
 * <p>Items sit one after the other in content pixels; the scroll offset is the content pixel at the
 * start edge. Only the items within the view and its cache margin have views; the others are
 * recycled and their views reused.
 */
public class ScrollerHost extends DraggableLayout {
    protected boolean scrollerIsHorizontal = false;
    /**
     * The right edge of the visible area, in the view's coordinates.
     */
    protected int visibleRight = 0;
    private boolean scrollerIsCyclic = false;
    private boolean scrollerIsRtl = false;
    private boolean scrollerIsScrollingEnabled = false;
    private boolean scrollerIsSecondaryScrolled = false;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int itemPaddingX = 0;
    private int itemPaddingY = 0;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private int cacheMargin = 0;
    private ScrollerAdapter adapter = null;
    private ScrollerClickListener clickListener = null;
    private LinkedScrollListener scrollListener = null;
    private ValueAnimator scrollAnimator = null;
    /**
     * The content offset at the start edge, and a position whose content start is known.
     */
    private int scrollOffset = 0;
    private int anchorPosition = 0;
    private int anchorStart = 0;
    private int firstVisiblePosition = 0;
    private int firstVisibleStart = 0;
    private int lastVisiblePosition = -1;
    private boolean rebindAll = false;
    private final Map<Integer, ScrollerViewHolder> shownItems = new LinkedHashMap<Integer, ScrollerViewHolder>();
    private final ArrayDeque<ScrollerViewHolder> recycledItems = new ArrayDeque<ScrollerViewHolder>();
    private final int[] sizeBuffer = new int[2];
    private final int[] rangeBuffer = new int[2];
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickListener != null)
                clickListener.onClick(ScrollerHost.this, view, view.getTag());
        }
    };

    public ScrollerHost(Context context) {
        super(context);
        touchHandler.setCallback(new ScrollerTouchCallback(this));
    }

    public void setScrollerIsCyclic(boolean cyclic) {
        scrollerIsCyclic = cyclic;
        attachAdapter();
    }

    public void setScrollerIsHorizontal(boolean horizontal) {
        scrollerIsHorizontal = horizontal;
        attachAdapter();
    }

    public void setScrollerIsVertical(boolean vertical) {
        scrollerIsHorizontal = !vertical;
        attachAdapter();
    }

    /**
     * A right-to-left horizontal scroller lays its items out from the right edge.
     */
    public void setScrollerIsRtl(boolean rtl) {
        scrollerIsRtl = rtl;
    }

    /**
     * Whether drags scroll the scroller; offsets set by code apply either way.
     */
    public void setScrollerIsScrollingEnabled(boolean enabled) {
        scrollerIsScrollingEnabled = enabled;
    }

    /**
     * A secondary scrolled scroller follows the scrollers linked to it, see {@link #syncScrollTo}.
     */
    public void setScrollerIsSecondaryScrolled(boolean secondaryScrolled) {
        scrollerIsSecondaryScrolled = secondaryScrolled;
    }

    /**
     * Sets the default size of the items.
     */
    public void setScrollerItemDimensions(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        attachAdapter();
    }

    public void setItemPadding(int paddingX, int paddingY) {
        itemPaddingX = paddingX;
        itemPaddingY = paddingY;
        attachAdapter();
    }

    /**
     * Sets the space around each item; along the axis it separates the items.
     */
    public void setItemMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    /**
     * Sets how far beyond its edges the scroller keeps items laid out.
     */
    public void setScrollerCacheMargin(int margin) {
        cacheMargin = margin;
    }

    public void setScrollerClickListener(ScrollerClickListener listener) {
        clickListener = listener;
        for (ScrollerViewHolder holder : shownItems.values())
            holder.setOnClickListener(listener != null ? itemClickListener : null);
    }

    public void setScrollerScrollListener(LinkedScrollListener listener) {
        scrollListener = listener;
    }

    public TouchHandler getScrollerTouchHandler() {
        return touchHandler;
    }

    public ScrollerAdapter getScrollerAdapter() {
        return adapter;
    }

    public void setScrollerAdapter(ScrollerAdapter adapter) {
        setScrollerAdapter(adapter, null);
    }

    /**
     * Shows the adapter's items from position, or from position 0 at the start edge when it is null.
     */
    public void setScrollerAdapter(ScrollerAdapter adapter, ScrollerPosition position) {
        stopScrolling();
        recycleAll();
        recycledItems.clear();
        this.adapter = adapter;
        attachAdapter();
        anchorPosition = position != null ? position.itemIndex : 0;
        // Content starts count whole items from position 0, so scrollers with items of one size share
        // their offsets.
        anchorStart = anchorPosition * itemExtent(anchorPosition);
        scrollOffset = anchorStart - (position != null ? position.offset : 0);
        layoutItems();
        onAttach();
    }

    /**
     * Called after an adapter was set.
     */
    protected void onAttach() {
    }

    /**
     * Binds every shown item again.
     */
    public void refresh() {
        rebindAll = true;
        if (adapter != null)
            adapter.reset();
        layoutItems();
    }

    /**
     * Takes the offset a linked view scrolled to: x for a horizontal scroller, y for a vertical one.
     * Only a secondary scrolled scroller follows, and its scroll listener is not told.
     */
    public void syncScrollTo(int x, int y) {
        if (scrollerIsSecondaryScrolled) {
            stopScrolling();
            setScrollOffset(scrollerIsHorizontal ? x : y);
        }
    }

    /**
     * Scrolls so that the item at position 0 starts at the offset along the axis (x or y).
     */
    public void scrollToOffset(int x, int y) {
        stopScrolling();
        moveAnchorToStart();
        setScrollOffset(anchorStart - (scrollerIsHorizontal ? x : y));
    }

    public void smoothScrollToOffset(int x, int y, long duration) {
        stopScrolling();
        moveAnchorToStart();
        scrollAnimator = ValueAnimator.ofInt(scrollOffset, anchorStart - (scrollerIsHorizontal ? x : y));
        scrollAnimator.setDuration(duration);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setScrollOffset((Integer) animator.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    /**
     * The first visible item, by its index in the data, and the offset of its start.
     */
    public ScrollerPosition getScrollerFirstVisibleItemState() {
        int index = adapter != null ? adapter.resolvePosition(firstVisiblePosition) : Integer.MIN_VALUE;
        return new ScrollerPosition(index != Integer.MIN_VALUE ? index : 0, firstVisibleStart - scrollOffset);
    }

    /**
     * Called when the scroller leaves the window; recycles the items, to be laid out again when it
     * returns.
     */
    protected void releaseViews() {
        recycleAll();
    }

    public boolean isScrollerHorizontal() {
        return scrollerIsHorizontal;
    }

    public boolean isScrollerMirrored() {
        return scrollerIsHorizontal && scrollerIsRtl;
    }

    public boolean isScrollerScrollingEnabled() {
        return scrollerIsScrollingEnabled;
    }

    public void stopScrolling() {
        if (scrollAnimator != null)
            scrollAnimator.cancel();
        scrollAnimator = null;
    }

    /**
     * Scrolls by delta content pixels, within the items unless cyclic, and tells the scroll listener.
     *
     * @return The part of delta applied.
     */
    public int scrollContentBy(int delta) {
        int before = scrollOffset;
        setScrollOffset(scrollOffset + delta);
        int applied = scrollOffset - before;
        if (applied != 0 && scrollListener != null)
            scrollListener.onScrolled(this, scrollOffset);
        return applied;
    }

    public void dispatchScrollStarted() {
        if (scrollListener != null)
            scrollListener.onScrollStarted(this);
    }

    public void dispatchScrollEnded() {
        if (scrollListener != null)
            scrollListener.onScrollEnded(this, indexOf(firstVisiblePosition), indexOf(lastVisiblePosition));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        visibleRight = right - left;
        layoutItems();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
        releaseViews();
    }

    private void attachAdapter() {
        if (adapter != null)
            adapter.attachTo(this, scrollerIsCyclic, scrollerIsHorizontal, itemWidth, itemHeight, itemPaddingX, itemPaddingY);
    }

    private int indexOf(int position) {
        return adapter != null ? adapter.resolvePosition(position) : Integer.MIN_VALUE;
    }

    private boolean hasItem(int position) {
        return indexOf(position) != Integer.MIN_VALUE;
    }

    /**
     * The space an item takes along the axis, with its margins.
     */
    private int itemExtent(int position) {
        if (adapter == null)
            return 0;
        adapter.measurePosition(position, sizeBuffer);
        return scrollerIsHorizontal ? sizeBuffer[0] + marginLeft + marginRight : sizeBuffer[1] + marginTop + marginBottom;
    }

    private int getViewSize() {
        return scrollerIsHorizontal ? getWidth() : getHeight();
    }

    /**
     * Moves the anchor to position 0, so that anchorStart is where position 0 starts.
     */
    private void moveAnchorToStart() {
        while (anchorPosition > 0) {
            anchorPosition--;
            anchorStart -= itemExtent(anchorPosition);
        }
        while (anchorPosition < 0) {
            anchorStart += itemExtent(anchorPosition);
            anchorPosition++;
        }
    }

    private void setScrollOffset(int offset) {
        if (offset == scrollOffset)
            return;
        scrollOffset = offset;
        layoutItems();
        if (adapter != null)
            adapter.onScrolled(this);
    }

    /**
     * Keeps a scroller that is not cyclic within its items: the first item does not leave the start
     * edge, and the last item does not leave the end edge unless all items fit.
     */
    private void clampScrollOffset() {
        if (scrollerIsCyclic || !hasItem(anchorPosition))
            return;
        int position = anchorPosition;
        int contentStart = anchorStart;
        while (hasItem(position - 1) && itemExtent(position - 1) > 0) {
            position--;
            contentStart -= itemExtent(position);
        }
        position = anchorPosition;
        int contentEnd = anchorStart;
        int extent;
        while ((extent = itemExtent(position)) > 0) {
            contentEnd += extent;
            if (!hasItem(++position))
                break;
        }
        scrollOffset = Math.max(contentStart, Math.min(scrollOffset, contentEnd - getViewSize()));
    }

    /**
     * Shows the items from the start edge less the cache margin to the end edge plus it, reusing the
     * views of items still shown and recycling the others.
     */
    private void layoutItems() {
        int viewSize = getViewSize();
        if (adapter == null || viewSize == 0 || !hasItem(anchorPosition) || itemExtent(anchorPosition) <= 0)
            return;
        clampScrollOffset();
        int low = scrollOffset - cacheMargin;
        int high = scrollOffset + viewSize + cacheMargin;
        // Move the anchor to the first item reaching past the low end.
        while (anchorStart > low && hasItem(anchorPosition - 1) && itemExtent(anchorPosition - 1) > 0) {
            anchorPosition--;
            anchorStart -= itemExtent(anchorPosition);
        }
        while (anchorStart + itemExtent(anchorPosition) <= low && hasItem(anchorPosition + 1)) {
            anchorStart += itemExtent(anchorPosition);
            anchorPosition++;
        }
        // Find the items laid out and those on screen.
        int lastPosition = anchorPosition;
        int start = anchorStart;
        firstVisiblePosition = Integer.MIN_VALUE;
        lastVisiblePosition = anchorPosition - 1;
        while (true) {
            int extent = itemExtent(lastPosition);
            if (firstVisiblePosition == Integer.MIN_VALUE && start + extent > scrollOffset) {
                firstVisiblePosition = lastPosition;
                firstVisibleStart = start;
            }
            if (start < scrollOffset + viewSize)
                lastVisiblePosition = lastPosition;
            start += extent;
            if (start >= high || extent <= 0 || !hasItem(lastPosition + 1))
                break;
            lastPosition++;
        }
        if (firstVisiblePosition == Integer.MIN_VALUE) {
            firstVisiblePosition = anchorPosition;
            firstVisibleStart = anchorStart;
        }
        adapter.selectRange(anchorPosition, lastPosition, firstVisiblePosition, lastVisiblePosition, rangeBuffer);
        int first = Math.max(anchorPosition, rangeBuffer[0]);
        int last = Math.min(lastPosition, rangeBuffer[1]);

        // Recycle the items no longer shown.
        Iterator<Map.Entry<Integer, ScrollerViewHolder>> shown = shownItems.entrySet().iterator();
        while (shown.hasNext()) {
            Map.Entry<Integer, ScrollerViewHolder> entry = shown.next();
            if (entry.getKey() < first || entry.getKey() > last) {
                shown.remove();
                recycle(entry.getKey(), entry.getValue());
            }
        }
        // Bind and place the shown items.
        Context context = getContext();
        start = anchorStart;
        for (int position = anchorPosition; position <= last; position++) {
            int extent = itemExtent(position);
            int width = sizeBuffer[0];
            int height = sizeBuffer[1];
            if (position >= first) {
                ScrollerViewHolder holder = shownItems.get(position);
                if (holder == null || rebindAll || adapter.needsRefresh(holder, indexOf(position)))
                    holder = bind(context, position, holder);
                if (holder != null)
                    place((View) holder, start - scrollOffset, width, height);
            }
            start += extent;
        }
        rebindAll = false;
        invalidate();
    }

    private ScrollerViewHolder bind(Context context, int position, ScrollerViewHolder shown) {
        ScrollerViewHolder reused = shown != null ? shown : recycledItems.poll();
        ScrollerViewHolder holder = adapter.obtainView(context, reused, position);
        if (reused != null && reused != holder) {
            shownItems.remove(position);
            removeViewInLayout((View) reused);
            recycledItems.add(reused);
        }
        if (holder != null) {
            shownItems.put(position, holder);
            if (clickListener != null)
                holder.setOnClickListener(itemClickListener);
        }
        return holder;
    }

    /**
     * Places an item whose space starts offset pixels from the start edge.
     */
    private void place(View view, int offset, int width, int height) {
        int left;
        int top;
        if (scrollerIsHorizontal) {
            left = scrollerIsRtl ? getWidth() - offset - marginRight - width : offset + marginLeft;
            top = marginTop;
        } else {
            left = marginLeft;
            top = offset + marginTop;
        }
        placeChild(view, left, top, left + width, top + height);
    }

    private void recycle(int position, ScrollerViewHolder holder) {
        adapter.recycleItem(holder, position);
        holder.onRecycle();
        removeViewInLayout((View) holder);
        recycledItems.add(holder);
    }

    private void recycleAll() {
        for (Map.Entry<Integer, ScrollerViewHolder> entry : shownItems.entrySet())
            recycle(entry.getKey(), entry.getValue());
        shownItems.clear();
    }

}
