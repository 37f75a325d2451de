package com.cisco.veop.sf_ui.epg.scroller;

import android.view.View;

import com.cisco.veop.sf_ui.epg.GestureDragger;
import com.cisco.veop.sf_ui.epg.GestureDragger.TouchHandler;
import com.cisco.veop.sf_ui.epg.ScrollerHost;

/**
 * The scroller's own touch callback: drags and flings along its axis scroll it, ignoring the view
 * passed in, and its scroll listener hears when a drag starts and ends.
 */
public class ScrollerTouchCallback extends GestureDragger.DefaultCallback {
    protected final ScrollerHost scrollerHost;

    public ScrollerTouchCallback(ScrollerHost scrollerHost) {
        this.scrollerHost = scrollerHost;
    }

    /**
     * Maps a movement on screen to a movement along the scroller's positions, which run from right to
     * left in a right-to-left horizontal scroller.
     */
    public int mapPosition(int visualPosition) {
        return scrollerHost.isScrollerMirrored() ? -visualPosition : visualPosition;
    }

    @Override
    public boolean isDragging() {
        return true;
    }

    @Override
    public boolean canDragHorizontally() {
        return scrollerHost.isScrollerHorizontal() && scrollerHost.isScrollerScrollingEnabled();
    }

    @Override
    public boolean canDragVertically() {
        return !scrollerHost.isScrollerHorizontal() && scrollerHost.isScrollerScrollingEnabled();
    }

    @Override
    public void onTouchDown(View view, TouchHandler handler, int x, int y) {
        scrollerHost.stopScrolling();
    }

    @Override
    public void onScrollAnimationStart(View view, TouchHandler handler, int x, int y) {
        scrollerHost.dispatchScrollStarted();
    }

    @Override
    public int onDragX(View view, TouchHandler handler, int delta) {
        return scrollerHost.isScrollerHorizontal() ? drag(delta) : 0;
    }

    @Override
    public int onDragY(View view, TouchHandler handler, int delta) {
        return scrollerHost.isScrollerHorizontal() ? 0 : drag(delta);
    }

    @Override
    public void onTouchUp(View view, TouchHandler handler) {
        scrollerHost.dispatchScrollEnded();
    }

    /**
     * Content follows the finger, so the scroll offset moves against it.
     *
     * @return The part of delta used, 0 at the scroller's ends.
     */
    private int drag(int delta) {
        return -mapPosition(scrollerHost.scrollContentBy(-mapPosition(delta)));
    }
}
