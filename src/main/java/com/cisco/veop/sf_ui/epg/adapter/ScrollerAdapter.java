package com.cisco.veop.sf_ui.epg.adapter;

import android.content.Context;

import com.cisco.veop.sf_ui.epg.ScrollerHost;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

/**
 * Supplies the items of a {@link ScrollerHost}. The host walks positions; the adapter maps each to
 * an index of its data, measures it and creates and binds its view.
 * <p>Positions of a cyclic host wrap around the data; otherwise a position outside the data has no
 * item and ends the scroller.
 */
public abstract class ScrollerAdapter {
    protected int itemCount = 0;
    /**
     * Set from the host the adapter is attached to.
     */
    protected ScrollerHost scrollerHost = null;
    protected boolean cyclic = false;
    protected boolean horizontal = false;
    /**
     * The item size set on the host, the default size of every item.
     */
    protected int cellWidth = 0;
    protected int cellHeight = 0;
    /**
     * The item padding set on the host.
     */
    protected int paddingStart = 0;
    protected int paddingTop = 0;
    protected int paddingEnd = 0;
    protected int paddingBottom = 0;
    private int firstVisible = 0;
    private int lastVisible = -1;
    private final int[] sizeBuffer = new int[2];

    /**
     * Creates a view for the item at index of the data, shown at position; null leaves the place
     * empty.
     */
    protected abstract ScrollerViewHolder createItemView(Context context, int index, int position);

    protected abstract void bindItemView(Context context, ScrollerViewHolder holder, int index, int position);

    /**
     * Writes the item's width and height into size.
     */
    protected void measureItem(int index, int position, int[] size) {
        size[0] = cellWidth;
        size[1] = cellHeight;
    }

    /**
     * Maps a position to an index of the data, or Integer.MIN_VALUE when no item is there.
     */
    protected int getActualPosition(int position) {
        if (itemCount <= 0)
            return Integer.MIN_VALUE;
        if (cyclic) {
            int index = position % itemCount;
            return index < 0 ? index + itemCount : index;
        }
        return position >= 0 && position < itemCount ? position : Integer.MIN_VALUE;
    }

    /**
     * Returns view, or a new one when it is null, sized and bound to the item; null when there is none.
     */
    protected ScrollerViewHolder getItemView(Context context, ScrollerViewHolder view, int index, int position) {
        if (view == null)
            view = createItemView(context, index, position);
        if (view != null) {
            measureItem(index, position, sizeBuffer);
            view.setItemSize(sizeBuffer[0], sizeBuffer[1]);
            bindItemView(context, view, index, position);
        }
        return view;
    }

    /**
     * Narrows the positions the host is about to show, from startRange to endRange including its
     * cache margin, to those it binds.
     */
    protected void computeVisibleRange(int startRange, int endRange, int[] outRange) {
        outRange[0] = startRange;
        outRange[1] = endRange;
    }

    /**
     * Writes the positions actually on screen, without the host's cache margin.
     */
    protected final void fillVisibleRange(int[] outRange) {
        outRange[0] = firstVisible;
        outRange[1] = lastVisible;
    }

    /**
     * Called when the host stops showing the item at position.
     *
     * @return Whether the adapter dropped something it held for the item.
     */
    public boolean recycleItem(ScrollerViewHolder holder, int position) {
        return false;
    }

    /**
     * Whether a shown item must be bound again although its position is unchanged.
     */
    public boolean needsRefresh(ScrollerViewHolder view, int index) {
        return false;
    }

    /**
     * Called before the host binds every shown item again.
     */
    public void reset() {
    }

    /**
     * Called after the host's scroll position changed.
     */
    public void onScrolled(ScrollerHost scrollerHost) {
    }

    /**
     * Binds every item of the host again.
     */
    public void invalidateAll() {
        if (scrollerHost != null)
            scrollerHost.refresh();
    }

    // The host's entries into the adapter.

    /**
     * Takes the host's settings; the item padding applies to both ends of each axis.
     */
    public final void attachTo(ScrollerHost host, boolean cyclic, boolean horizontal, int cellWidth, int cellHeight, int paddingX, int paddingY) {
        this.scrollerHost = host;
        this.cyclic = cyclic;
        this.horizontal = horizontal;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.paddingStart = this.paddingEnd = paddingX;
        this.paddingTop = this.paddingBottom = paddingY;
    }

    public final int resolvePosition(int position) {
        return getActualPosition(position);
    }

    public final void measurePosition(int position, int[] size) {
        measureItem(getActualPosition(position), position, size);
    }

    public final ScrollerViewHolder obtainView(Context context, ScrollerViewHolder view, int position) {
        return getItemView(context, view, getActualPosition(position), position);
    }

    public final void selectRange(int startRange, int endRange, int firstVisible, int lastVisible, int[] outRange) {
        this.firstVisible = firstVisible;
        this.lastVisible = lastVisible;
        computeVisibleRange(startRange, endRange, outRange);
    }
}
