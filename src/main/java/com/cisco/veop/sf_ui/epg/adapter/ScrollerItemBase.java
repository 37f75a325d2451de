package com.cisco.veop.sf_ui.epg.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

/**
 * Base of adapters whose items are cells, each packing several entries of a set, such as a row of
 * posters in a vertical list. Subclasses build the cell in {@link #getItemView}.
 */
public abstract class ScrollerItemBase extends ScrollerAdapter {
    /**
     * For results that arrive on other threads.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps an entry index within the set to an adapter index.
     */
    protected int mapItemIndex(int itemIndex) {
        return itemIndex;
    }

    /**
     * Writes the width and height of a cell into out.
     */
    protected void getCellSize(int rowIndex, int cellIndex, int[] out) {
        out[0] = cellWidth;
        out[1] = cellHeight;
    }

    /**
     * Sets up a cell view before its entries are bound.
     */
    protected abstract void configureItemView(Context context, ScrollerViewHolder view, int rowIndex, int cellIndex);

    /**
     * The id given to the view of a cell.
     */
    protected int getScrollerItemId(int cellIndex) {
        return cellIndex;
    }

    @Override
    protected void bindItemView(Context context, ScrollerViewHolder holder, int rowIndex, int cellIndex) {
        configureItemView(context, holder, rowIndex, cellIndex);
    }
}
