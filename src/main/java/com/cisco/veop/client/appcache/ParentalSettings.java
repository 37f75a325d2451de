package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.Clock;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The household's parental-control settings, and the locks they put on playback and on the
 * settings. A lock covers the events rated at or above its rating; it holds while it is active,
 * until the PIN lifts it.
 */
public class ParentalSettings {
    private static final ParentalSettings instance = new ParentalSettings();

    /** The rating of events the back end gives none: suitable for all. */
    private final int defaultRating = 0;

    private final Map<ScreenRouter.PinSource, Lock> locks = new EnumMap<ScreenRouter.PinSource, Lock>(ScreenRouter.PinSource.class);
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /** Hears each change of a lock; the calls may come from any thread. */
    public interface Listener {
        void onLockStateChanged(Lock oldLock, Lock newLock);
    }

    /** A lock on the events rated at or above rating. */
    public static class Lock {
        public final int rating;
        /** True while the lock holds. */
        public boolean active;

        public Lock(int rating, boolean active) {
            this.rating = rating;
            this.active = active;
        }
    }

    public static ParentalSettings getInstance() {
        return instance;
    }

    /** The rating that counts for an event the back end gives no rating. */
    public int getDefaultRating() {
        return defaultRating;
    }

    /** The lock for the source, or null when there is none. */
    public synchronized Lock getLock(ScreenRouter.PinSource source) {
        return locks.get(source);
    }

    /**
     * Puts the lock (null for none) in place for the source and tells the listeners.
     */
    public void setLock(ScreenRouter.PinSource source, Lock lock) {
        Lock oldLock;
        synchronized (this) {
            oldLock = locks.put(source, lock);
        }
        for (Listener listener : listeners) {
            listener.onLockStateChanged(oldLock, lock);
        }
    }

    /**
     * Whether the lock covers the event, or without an event the one the channel airs now. E.g. a
     * lock at 16 covers events rated 16 and 18, not 12 nor unrated ones.
     */
    public boolean appliesTo(Lock lock, DmChannel channel, DmEvent event) {
        if (lock == null) {
            return false;
        }
        if (event == null && channel != null) {
            long now = Clock.getInstance().now();
            for (DmEvent airing : channel.events.items) {
                if (airing.startTime <= now && airing.startTime + airing.duration > now) {
                    event = airing;
                    break;
                }
            }
        }
        if (event == null) {
            return false;
        }
        Integer rating = (Integer) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PARENTAL_RATING");
        return (rating != null ? rating : defaultRating) >= lock.rating;
    }

    /**
     * Whether playback of the event (or, without one, of what the channel airs now) is locked.
     */
    public boolean isLocked(DmChannel channel, DmEvent event) {
        Lock lock = getLock(ScreenRouter.PinSource.PLAYBACK);
        return lock != null && lock.active && appliesTo(lock, channel, event);
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
