package com.cisco.veop.client.widgets.adapters;

import android.content.Context;

import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

import java.util.List;

/**
 * Shows a list of channels as {@link EventScrollerItem}s, each with the event on air, drawn with
 * the display type of the scroller.
 */
public class ChannelPagerAdapter extends ScrollerAdapter {
    private final List<DmChannel> channels;
    /**
     * Whether a subclass blanks the items it binds with the index Integer.MIN_VALUE + 1.
     */
    protected boolean showPlaceholders = false;

    public ChannelPagerAdapter(List<DmChannel> channels) {
        this.channels = channels;
        itemCount = channels != null ? channels.size() : 0;
    }

    protected DmChannel getChannel(int channelIndex, int position) {
        return channels.get(channelIndex);
    }

    /**
     * The event on air on the channel at channelIndex, or null.
     */
    protected DmEvent getEvent(int channelIndex, int position) {
        return AppCache.getInstance().getCurrentEvent(getChannel(channelIndex, position));
    }

    protected EventScrollerDisplayType getDisplayType(DmEvent event, int channelIndex, int position) {
        return scrollerHost instanceof ScrollerView ? ((ScrollerView) scrollerHost).getEventScrollerDisplayType() : EventScrollerDisplayType.NONE;
    }

    @Override
    protected ScrollerViewHolder createItemView(Context context, int channelIndex, int position) {
        return new EventScrollerItem(context);
    }

    @Override
    protected void bindItemView(Context context, ScrollerViewHolder holder, int channelIndex, int position) {
        EventScrollerItem item = (EventScrollerItem) holder;
        DmEvent event = getEvent(channelIndex, position);
        item.setTag(event);
        item.bind(getChannel(channelIndex, position), event, null, getDisplayType(event, channelIndex, position), null);
    }
}
