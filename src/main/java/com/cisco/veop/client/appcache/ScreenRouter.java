package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.EventMatcher;
import com.cisco.veop.sf_sdk.player.Playback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What is playing, as the screens follow it: the route of the current playback (its type, channel
 * and event). Listeners hear of every change of route.
 */
public class ScreenRouter {

    /** Which lock a PIN prompt is for. */
    public enum PinSource {
        PLAYBACK, SETTINGS
    }

    /** A playback's route. */
    public static class Route {
        public final Playback.Type type;
        public final DmChannel channel;
        public final DmEvent event;
        /** Whether the event is on air now, so that there is a live point to return to. */
        public boolean visible;

        Route(Playback.Type type, DmChannel channel, DmEvent event, boolean visible) {
            this.type = type;
            this.channel = channel;
            this.event = event;
            this.visible = visible;
        }
    }

    public interface Listener {
        void onAvailabilityChanged(Route oldRoute, Route newRoute);
    }

    /** Nothing plays. */
    public static final Route NONE = new Route(Playback.Type.UNKNOWN, null, null, false);

    private static ScreenRouter instance = null;

    /** Weak keys: a listener is kept only as long as its owner keeps it. */
    private final Map<Listener, Object> listeners = new WeakHashMap<Listener, Object>();
    private Route route = NONE;

    public static synchronized ScreenRouter getInstance() {
        if (instance == null) {
            instance = new ScreenRouter();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.put(listener, null);
        }
    }

    public Route createRoute(Playback.Type type, DmChannel channel, DmEvent event) {
        long now = Clock.getInstance().now();
        boolean onAir = event != null && event.startTime <= now && now < event.startTime + event.duration;
        return new Route(type, channel, event, onAir);
    }

    /**
     * Makes the route the current one; the listeners hear of it unless it is the current one.
     */
    public void setRoute(Route newRoute) {
        Route oldRoute;
        List<Listener> notified;
        synchronized (this) {
            if (newRoute == route) {
                return;
            }
            oldRoute = route;
            route = newRoute;
        }
        synchronized (listeners) {
            notified = new ArrayList<Listener>(listeners.keySet());
        }
        for (Listener listener : notified) {
            listener.onAvailabilityChanged(oldRoute, newRoute);
        }
    }

    /**
     * Whether the route is that of the channel and event.
     */
    public boolean matches(Route route, DmChannel channel, DmEvent event) {
        return route != null && route != NONE && EventMatcher.matches(route.channel, channel) && EventMatcher.matches(route.event, event);
    }
}
