package com.cisco.veop.client.widgets.adapters;

import android.content.Context;

import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

import java.util.List;

/**
 * Shows a list of events as {@link EventScrollerItem}s, each tagged with its event.
 */
public class EventListAdapter extends ScrollerAdapter {
    private final List<DmEvent> events;
    private EventScrollerDisplayType displayType = null;

    public EventListAdapter(List<DmEvent> events) {
        this.events = events;
        itemCount = events != null ? events.size() : 0;
    }

    /**
     * Draws the tiles with displayType rather than with the display type of the scroller.
     */
    public void setDisplayType(EventScrollerDisplayType displayType) {
        this.displayType = displayType;
    }

    /**
     * Puts newEvent in the place of the first oldEvent of the list.
     */
    public void replaceEvent(DmEvent oldEvent, DmEvent newEvent) {
        int index = events != null ? events.indexOf(oldEvent) : -1;
        if (index >= 0)
            events.set(index, newEvent);
    }

    /**
     * The channel shown with the event at index; none by default.
     */
    protected DmChannel getItemChannel(int index, int position) {
        return null;
    }

    @Override
    protected ScrollerViewHolder createItemView(Context context, int index, int position) {
        return new EventScrollerItem(context);
    }

    @Override
    protected void bindItemView(Context context, ScrollerViewHolder holder, int index, int position) {
        EventScrollerItem item = (EventScrollerItem) holder;
        DmEvent event = events.get(index);
        item.setTag(event);
        item.bind(getItemChannel(index, position), event, null, getDisplayType(), null);
    }

    private EventScrollerDisplayType getDisplayType() {
        if (displayType != null)
            return displayType;
        return scrollerHost instanceof ScrollerView ? ((ScrollerView) scrollerHost).getEventScrollerDisplayType() : EventScrollerDisplayType.NONE;
    }
}
