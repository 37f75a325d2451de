package com.cisco.veop.sf_ui.epg.scroller;

/**
 * A scroll position: the item at a position, and the pixel offset of its start from the scroller's
 * start edge. Positions are the adapter's: a cyclic scroller counts on past its last item, and an
 * adapter may map negative positions, such as -1 for its last item.
 */
public class ScrollerPosition {
    public final int itemIndex;
    public final int offset;

    public ScrollerPosition(int itemIndex, int offset) {
        this.itemIndex = itemIndex;
        this.offset = offset;
    }
}
