/*
 * Reads the active network from the system connectivity service on each call, so the state and
 * type it returns are never cached. Listeners are kept in a list guarded by the instance lock. The
 * broadcast receiver is registered with the application when the first listener is added and
 * unregistered when the last one is removed. Each broadcast reads the state once and hands it to a
 * snapshot of the listeners.
 */
package com.cisco.veop.sf_sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.cisco.veop.sf_sdk.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's network state as Android reports it, and a notice to listeners on every change
 * of network (connect, disconnect, or a switch such as Wi-Fi to mobile).
 */
public class ConnectivityManager {
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static ConnectivityManager instance = null;

    private final List<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();
    /**
     * Keeps the receiver registered at most once and unregistered only while registered, since
     * Android rejects unregistering a receiver it does not hold.
     */
    private boolean receiverRegistered = false;

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    public enum NetworkType {
        WIFI,
        MOBILE,
        ETHERNET,
        OTHER
    }

    public interface ConnectivityListener {
        void onConnectionStateChanged(ConnectionState state);
    }

    /** The network in use. */
    public static class Connection {
        private final NetworkType networkType;

        Connection(NetworkType networkType) {
            this.networkType = networkType;
        }

        public NetworkType getNetworkType() {
            return networkType;
        }
    }

    /** Android's connectivity broadcasts arrive on the main thread. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read once from the system, not from the intent, so every listener
            // notified by this broadcast sees the same value.
            ConnectionState state = getConnectionState();
            // Iterates a copy, so a listener may add or remove listeners from inside its callback
            // without disturbing this loop.
            for (ConnectivityListener listener : getListeners()) {
                listener.onConnectionStateChanged(state);
            }
        }
    };

    public static synchronized ConnectivityManager getInstance() {
        if (instance == null) {
            instance = new ConnectivityManager();
        }
        return instance;
    }

    public ConnectionState getConnectionState() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network (null) and a network that is present but not connected both give
        // DISCONNECTED.
        return info != null && info.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    /** The network in use, or null when there is none. */
    public Connection getActiveConnection() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        // Any type other than these three is reported as OTHER.
        switch (info.getType()) {
            case android.net.ConnectivityManager.TYPE_WIFI:
                return new Connection(NetworkType.WIFI);
            case android.net.ConnectivityManager.TYPE_MOBILE:
                return new Connection(NetworkType.MOBILE);
            case android.net.ConnectivityManager.TYPE_ETHERNET:
                return new Connection(NetworkType.ETHERNET);
            default:
                return new Connection(NetworkType.OTHER);
        }
    }

    /** Android is watched only while there are listeners. */
    @SuppressWarnings("deprecation")
    public synchronized void addListener(ConnectivityListener listener) {
        // A listener added twice is stored once, so a single removeListener drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!receiverRegistered) {
            BaseApplication.getInstance().registerReceiver(receiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public synchronized void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
        // The receiver stays registered while any listener remains; removing an unknown listener
        // from an empty list does nothing, since the flag is already false.
        if (listeners.isEmpty() && receiverRegistered) {
            BaseApplication.getInstance().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    private synchronized List<ConnectivityListener> getListeners() {
        // The copy is taken under the lock, and the callbacks then run outside it.
        return new ArrayList<ConnectivityListener>(listeners);
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo getActiveNetworkInfo() {
        android.net.ConnectivityManager system = (android.net.ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return system.getActiveNetworkInfo();
    }
}
