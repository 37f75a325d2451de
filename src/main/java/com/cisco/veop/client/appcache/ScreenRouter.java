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
 * and event). Listeners hear of every change of route. Also the PIN prompt that waits for its PIN.
 */
public class ScreenRouter {

    /** Which lock a PIN prompt is for. */
    public enum PinSource {
        PLAYBACK, SETTINGS
    }

    /** A PIN prompt that waits for its PIN; giving the request up cancels the prompt. */
    public static class PendingRequest {
        public final PinSource source;
        private final Runnable cancel;

        public PendingRequest(PinSource source, Runnable cancel) {
            this.source = source;
            this.cancel = cancel;
        }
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
    private PendingRequest pending = null;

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
        synchronized (this) {
            if (newRoute == route) {
                return;
            }
            oldRoute = route;
            route = newRoute;
        }
        notifyListeners(oldRoute, newRoute);
    }

    /**
     * The listeners hear of the current route again, so the screens that follow it show it anew
     * (after a change of parental profile, whose locks cover other events).
     */
    public void reload() {
        Route current;
        synchronized (this) {
            current = route;
        }
        notifyListeners(current, current);
    }

    private void notifyListeners(Route oldRoute, Route newRoute) {
        List<Listener> notified;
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

    /** The request that waits for a PIN; null when none does. */
    public synchronized PendingRequest getPending() {
        return pending;
    }

    /** The request waits for a PIN; one that waited before is given up. */
    public void setPending(PendingRequest request) {
        clearPending(getPending());
        synchronized (this) {
            pending = request;
        }
    }

    /** Gives the request up if it still waits: its prompt is cancelled. */
    public void clearPending(PendingRequest request) {
        synchronized (this) {
            if (request == null || request != pending) {
                return;
            }
            pending = null;
        }
        request.cancel.run();
    }
}
