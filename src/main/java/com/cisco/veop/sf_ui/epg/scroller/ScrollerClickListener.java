package com.cisco.veop.sf_ui.epg.scroller;

import android.view.View;

import com.cisco.veop.sf_ui.epg.ScrollerHost;

/**
 * Receives taps on the items of a scroller.
 */
public interface ScrollerClickListener {
    /**
     * @param tag The tapped item view's tag.
     */
    void onClick(ScrollerHost scrollerHost, View view, Object tag);
}
