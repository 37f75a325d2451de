package com.cisco.veop.sf_ui.utils;

import com.cisco.veop.sf_sdk.log.Clock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls listeners at each boundary of a time unit (each full minute of the clock). Calls come on
 * the ticker's own thread, so listeners post UI work to the main thread themselves.
 */
public class TimeTicker {
    private static TimeTicker instance = null;

    public enum TickUnit {
        MINUTE(60 * 1000L);

        final long millis;

        TickUnit(long millis) {
            this.millis = millis;
        }
    }

    public interface TickListener {
        /**
         * @param time the boundary reached, in epoch milliseconds
         */
        void onTick(TickUnit unit, long time);
    }

    private final Map<TickUnit, Set<TickListener>> listeners = new EnumMap<TickUnit, Set<TickListener>>(TickUnit.class);
    /** One running task per unit that has listeners. */
    private final Map<TickUnit, TimerTask> tasks = new EnumMap<TickUnit, TimerTask>(TickUnit.class);
    private final Timer timer = new Timer("TimeTicker", true);

    public static synchronized TimeTicker getInstance() {
        if (instance == null) {
            instance = new TimeTicker();
        }
        return instance;
    }

    /** Adding a listener twice keeps one registration. */
    public synchronized void addListener(final TickUnit unit, TickListener listener) {
        Set<TickListener> unitListeners = listeners.get(unit);
        if (unitListeners == null) {
            unitListeners = new LinkedHashSet<TickListener>();
            listeners.put(unit, unitListeners);
        }
        unitListeners.add(listener);
        if (!tasks.containsKey(unit)) {
            final long now = Clock.getInstance().now();
            final long first = now - now % unit.millis + unit.millis;
            TimerTask task = new TimerTask() {
                private long boundary = first;

                @Override
                public void run() {
                    tick(unit, boundary);
                    boundary += unit.millis;
                }
            };
            tasks.put(unit, task);
            timer.scheduleAtFixedRate(task, first - now, unit.millis);
        }
    }

    public synchronized void removeListener(TickUnit unit, TickListener listener) {
        Set<TickListener> unitListeners = listeners.get(unit);
        if (unitListeners != null && unitListeners.remove(listener) && unitListeners.isEmpty()) {
            tasks.remove(unit).cancel();
        }
    }

    private void tick(TickUnit unit, long time) {
        ArrayList<TickListener> current;
        synchronized (this) {
            // A copy, so listeners may add or remove listeners from onTick.
            current = new ArrayList<TickListener>(listeners.get(unit));
        }
        for (TickListener listener : current) {
            listener.onTick(unit, time);
        }
    }
}
