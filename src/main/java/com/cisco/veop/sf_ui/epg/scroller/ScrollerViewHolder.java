package com.cisco.veop.sf_ui.epg.scroller;

import android.view.View;

/**
 * An item view of a scroller: it is given an id and a size, may take a click listener, and is told
 * when the scroller stops showing it.
 */
public interface ScrollerViewHolder {
    void setScrollerItemId(int itemId);

    int getScrollerItemId();

    /**
     * Called with the size the adapter measured, before the item is bound.
     */
    void setItemSize(int width, int height);

    int getScrollerItemWidth();

    int getScrollerItemHeight();

    void setOnClickListener(View.OnClickListener listener);

    View.OnClickListener getOnClickListener();

    /**
     * Called when the item leaves the scroller, to drop what it shows.
     */
    void onRecycle();
}
