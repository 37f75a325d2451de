/*
 * Keeps a display type for the event tiles and writes it out as a JSON field. updateEvent swaps
 * one event for another both in the adapter's data and in the tiles already on screen, so the
 * visible tiles change without a full rebind.
 */
package com.cisco.veop.client.widgets.scroller;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.cisco.veop.client.widgets.adapters.EventListAdapter;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.json.export.Exportable;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.epg.ScrollerHost;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A scroller of event tiles: its adapters draw their {@link EventScrollerItem}s with the display
 * type set here, unless they set their own.
 */
public class ScrollerView extends ScrollerHost implements Exportable {
    /**
     * Starts at NONE. The setter only stores the value; it does not rebind tiles already shown.
     */
    private EventScrollerDisplayType displayType = EventScrollerDisplayType.NONE;

    public ScrollerView(Context context) {
        super(context);
    }

    public void setEventScrollerDisplayType(EventScrollerDisplayType displayType) {
        this.displayType = displayType;
    }

    public EventScrollerDisplayType getEventScrollerDisplayType() {
        return displayType;
    }

    /**
     * Puts newEvent in the place of oldEvent, in the adapter's events and in the tiles showing it.
     */
    public void updateEvent(DmEvent oldEvent, DmEvent newEvent) {
        if (oldEvent == null || newEvent == null)
            return;
        // Only an EventListAdapter can replace the event. With another adapter its data keeps the
        // old event, but the visible tiles are still updated below.
        if (getScrollerAdapter() instanceof EventListAdapter)
            ((EventListAdapter) getScrollerAdapter()).replaceEvent(oldEvent, newEvent);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matches tiles by equals against the event each one shows now. Every matching tile is
            // rebound, not just the first one found.
            if (child instanceof EventScrollerItem && oldEvent.equals(((EventScrollerItem) child).getEventScrollerItemEvent())) {
                EventScrollerItem item = (EventScrollerItem) child;
                // The tile is rebound with its own channel, label, display type and default
                // bitmap, so only its event changes.
                item.setTag(newEvent);
                item.bind(item.getEventScrollerItemChannel(), newEvent, item.getEventScrollerItemLabel(),
                        item.getEventScrollerItemDisplayType(), item.getEventScrollerItemDefaultBitmap());
            }
        }
    }

    @Override
    public void export(JsonGenerator generator, Rect rect) {
        try {
            // Jackson's writeStringField needs the generator to be inside an object, so the caller
            // must have opened one.
            generator.writeStringField("displayType", displayType.name());
        } catch (IOException e) {
            // A write failure is logged and not passed on, so export never throws.
            ErrorLogger.logException(e);
        }
    }
}
