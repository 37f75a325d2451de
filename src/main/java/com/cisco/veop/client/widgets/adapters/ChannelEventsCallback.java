package com.cisco.veop.client.widgets.adapters;

/**
 * The result of a {@link ChannelEventsLoader} load, with the arguments of the request.
 */
public interface ChannelEventsCallback {
    void onLoaded(Object data, boolean live, Object channel, int count);

    void onFailed(Exception error, boolean live, Object channel, int count);
}
