package com.cisco.veop.client.widgets.adapters;

/**
 * Loads the events of a page of channels for an adapter.
 */
public interface ChannelEventsLoader {
    /**
     * Loads the events of count channels from channel on and reports to callback.
     *
     * @param live A flag of the request, such as current rather than past events; it comes back
     *             with the result.
     */
    void loadEvents(boolean live, Object channel, int count, ChannelEventsCallback callback);

    /**
     * Called by the adapter once it has taken in a loaded page.
     */
    void onEventsLoaded(boolean live, Object channel, int count);
}
