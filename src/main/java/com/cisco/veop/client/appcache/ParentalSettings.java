package com.cisco.veop.client.appcache;

import android.os.Handler;
import android.os.Looper;

import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.TaskRunner;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The household's parental-control settings, and the locks they put on playback and on the
 * settings. A lock covers the events rated at or above its rating; it holds while it is active,
 * until the PIN lifts it.
 * <p>
 * The playback lock covers what the current profile (ProfileRepository) does not allow. The
 * settings lock keeps the profile from being changed; it holds again 30 s after the PIN lifted it.
 * The back end keeps and checks the PIN.
 */
public class ParentalSettings {
    private static final ParentalSettings instance = new ParentalSettings();

    /** The settings lock holds again this long after the PIN lifted it. */
    static final long RELOCK_DELAY_MS = 30000L;

    /** The rating of events the back end gives none: suitable for all. */
    private final int defaultRating = 0;

    private final Map<ScreenRouter.PinSource, Lock> locks = new EnumMap<ScreenRouter.PinSource, Lock>(ScreenRouter.PinSource.class);
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable relock = new Runnable() {
        @Override
        public void run() {
            setLock(ScreenRouter.PinSource.SETTINGS, new Lock(defaultRating, true));
        }
    };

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

    /** The answer to a PIN, told on the main thread: accepted or refused, or the back end could not be asked. */
    public interface PinListener {
        void onPinChecked(boolean accepted);

        void onError(Exception exception);
    }

    private ParentalSettings() {
        locks.put(ScreenRouter.PinSource.SETTINGS, new Lock(defaultRating, true));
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

    /** Checks the PIN at the back end; an accepted PIN lifts the lock of the source. */
    public void verifyPin(final ScreenRouter.PinSource source, final String pin, PinListener listener) {
        ask(new PinCheck() {
            @Override
            public void send() throws IOException {
                AppServer.getInstance().checkPin(pin);
            }
        }, source, listener);
    }

    /** Changes the PIN at the back end; it is refused when the old PIN is wrong or the new one is not 4 digits. */
    public void changePin(final String oldPin, final String newPin, PinListener listener) {
        ask(new PinCheck() {
            @Override
            public void send() throws IOException {
                AppServer.getInstance().changePin(oldPin, newPin);
            }
        }, null, listener);
    }

    /** The current profile is known or changed: the playback lock covers the ratings above the profile's, and holds. */
    void setProfile(ProfileRepository.Profile profile) {
        setLock(ScreenRouter.PinSource.PLAYBACK, profile != null ? new Lock(profile.getMaxRating() + 1, true) : null);
    }

    private interface PinCheck {
        void send() throws IOException;
    }

    /** Sends the check on a worker; the back end refuses a PIN with 403 (wrong PIN) or 400 (a new PIN not of 4 digits). */
    private void ask(final PinCheck check, final ScreenRouter.PinSource lifts, final PinListener listener) {
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                IOException failure = null;
                try {
                    check.send();
                } catch (IOException e) {
                    failure = e;
                }
                final IOException error = failure;
                TaskRunner.post(new TaskRunner.Task() {
                    @Override
                    public void execute() {
                        if (error == null) {
                            if (lifts != null) {
                                lift(lifts);
                            }
                            listener.onPinChecked(true);
                        } else if (error instanceof AppServerClient.ServerException
                                && ("403".equals(((AppServerClient.ServerException) error).errorCode)
                                        || "400".equals(((AppServerClient.ServerException) error).errorCode))) {
                            listener.onPinChecked(false);
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        });
    }

    /** Lifts the source's lock; the settings lock holds again after RELOCK_DELAY_MS. */
    private void lift(ScreenRouter.PinSource source) {
        Lock lock = getLock(source);
        if (lock != null && lock.active) {
            setLock(source, new Lock(lock.rating, false));
        }
        if (source == ScreenRouter.PinSource.SETTINGS) {
            handler.removeCallbacks(relock);
            handler.postDelayed(relock, RELOCK_DELAY_MS);
        }
    }
}
