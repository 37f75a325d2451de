package com.cisco.veop.sf_ui.epg.scroller;

import com.cisco.veop.sf_ui.epg.ScrollerHost;

/**
 * Keeps other scrollers in step with the one it listens to: they follow its scroll offset, and
 * their own scrolling is held while it scrolls.
 */
public class LinkedScrollListener {
    private final ScrollerHost[] targets;

    public LinkedScrollListener(ScrollerHost... targets) {
        this.targets = targets;
    }

    public void onScrollStarted(ScrollerHost view) {
        for (ScrollerHost target : targets)
            target.setScrollerIsScrollingEnabled(false);
    }

    /**
     * @param offset The scroller's content offset at its start edge.
     */
    public void onScrolled(ScrollerHost view, int offset) {
        for (ScrollerHost target : targets)
            target.syncScrollTo(offset, offset);
    }

    /**
     * @param start The position of the first visible item.
     * @param end   The position of the last visible item.
     */
    public void onScrollEnded(ScrollerHost view, int start, int end) {
        for (ScrollerHost target : targets)
            target.setScrollerIsScrollingEnabled(true);
    }
}
