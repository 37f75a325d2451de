/*
 * Keeps one shared monitor that turns display add and remove events into a connected flag. The
 * first addListener records the current state and registers with the DisplayManager, and removing
 * the last listener unregisters. On each add or remove event, update asks again for presentation
 * displays and calls the listeners only when the answer flips.
 */
package com.cisco.veop.sf_sdk.log;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;

import com.cisco.veop.sf_sdk.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches for an external screen (HDMI or a cast display: a presentation display) and tells its
 * listeners, on the main thread, when one is connected or disconnected.
 */
public class ExternalScreenMonitor {

    public interface ExternalScreenListener {
        void onConnectionChanged(boolean isConnected);
    }

    private static ExternalScreenMonitor instance = null;

    private final List<ExternalScreenListener> listeners = new ArrayList<ExternalScreenListener>();
    /**
     * The state last recorded or reported; read and written under this object's lock.
     */
    private boolean connected = false;

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            update();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            update();
        }

        // Ignored: a changed display does not add or remove a presentation display.
        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    public static synchronized ExternalScreenMonitor getInstance() {
        if (instance == null) {
            instance = new ExternalScreenMonitor();
        }
        return instance;
    }

    public boolean isConnected() {
        return displayManager().getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    /** The displays are watched only while there are listeners. */
    public synchronized void addListener(ExternalScreenListener listener) {
        if (listeners.isEmpty()) {
            // Taken before registering, so the first event is compared with the state at the
            // moment watching began.
            connected = isConnected();
            displayManager().registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ExternalScreenListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            displayManager().unregisterDisplayListener(displayListener);
        }
    }

    private void update() {
        List<ExternalScreenListener> notified;
        boolean now = isConnected();
        synchronized (this) {
            // Example: with two presentation displays, removing one leaves one, so now and
            // connected are both true and nobody is called.
            if (now == connected) {
                return;
            }
            connected = now;
            notified = new ArrayList<ExternalScreenListener>(listeners);
        }
        // The copy is called outside the lock, so a listener may add or remove listeners from its
        // callback.
        for (ExternalScreenListener listener : notified) {
            listener.onConnectionChanged(now);
        }
    }

    private static DisplayManager displayManager() {
        return (DisplayManager) BaseApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
    }
}
