/*
 * Sends errors and named events to listeners through one process-wide dispatcher. Listeners are
 * weak keys, so a listener no longer referenced elsewhere drops out without removeListener. Each
 * notify method copies the set under its lock and calls listeners outside it, so a callback may
 * add or remove listeners.
 */
package com.cisco.veop.sf_sdk;

import java.util.WeakHashMap;

public class EventDispatcher {
    private static EventDispatcher instance = null;
    /**
     * Used as a set: only the keys matter, and each value is null.
     */
    protected final WeakHashMap<ErrorListener,Object> listeners = new WeakHashMap<>();

    public static synchronized EventDispatcher getInstance() {
        if(null == instance) {
            instance = new EventDispatcher();
        }
        return instance;
    }
    /**
     * The old dispatcher gets onReset before it is replaced; passing null makes the next
     * getInstance build a new one.
     */
    public static synchronized void setInstance(EventDispatcher instance) {
        if(null != EventDispatcher.instance) {
            EventDispatcher.instance.onReset();
        }
        EventDispatcher.instance = instance;
    }

    public void addListener(ErrorListener listener) {
        synchronized(listeners) {
            listeners.put(listener, null);
        }
    }

    public void removeListener(ErrorListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    public void notifyError(Exception e) {
        WeakHashMap<ErrorListener,Object> tmp = new WeakHashMap<>();
        synchronized(listeners) {
            tmp.putAll(listeners);
        }
        // Iterates the copy, so changes to listeners during callbacks don't affect this pass.
        for(ErrorListener listener : tmp.keySet()) {
            listener.onError(e);
        }
    }

    public void notifyEvent(String eventType, Object details) {
        WeakHashMap<ErrorListener,Object> tmp = new WeakHashMap<>();
        synchronized(listeners) {
            tmp.putAll(listeners);
        }
        for(ErrorListener listener : tmp.keySet()) {
            listener.onEvent(eventType, details);
        }
    }

    /**
     * Handle replacement of the dispatcher instance.
     */
    protected void onReset() {
        // for custom processing
    }
    
    public interface ErrorListener {
    	void onError(Exception e);
    	void onEvent(String eventType, Object details);
    }
}
