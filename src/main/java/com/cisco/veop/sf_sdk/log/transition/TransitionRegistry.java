/*
 * Keeps one static list of transition listeners, calls onTransition on each of them when
 * notifyTransition is called, and calls onRemoved on each listener as it is unregistered or
 * cleared. Every method that touches the list is static synchronized, so all of them share the
 * class lock.
 */
package com.cisco.veop.sf_sdk.log.transition;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TransitionRegistry {
	public static final String SCREEN_TRANSITION_EVENT = "SCREEN_TRANSITION";

	private static final List<TransitionListener> listeners = new ArrayList<TransitionListener>();

	/**
	 * Gives empty callbacks, so a subclass overrides only the ones it needs.
	 */
	public abstract static class NamedTransitionListener implements TransitionListener {
		private final String tag;

		public NamedTransitionListener(String tag) {
			super();
			this.tag = tag;
		}

		@Override
		public void onTransition(String event, String screen) {			
		}

		@Override
		public void onRemoved() {
		}

		@Override
		public String getTag() {
			return tag;
		}		
	}

	public static interface TransitionListener {
		public void onTransition(String event, String screen);
		public void onRemoved();
		public String getTag();
	}
	
	/**
	 * adds a transition listener
	 * @param listener to add
	 */
	public static synchronized void register(TransitionListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * removes a transition listener
	 * @param listener listener to remove
	 */
	public static synchronized void unregister(TransitionListener listener) {
		// onRemoved is called even when the listener was never registered.
		listener.onRemoved();
		listeners.remove(listener);
	}

	public static synchronized void removeByTag(String tag) {
		// Walks backwards so that removing index i leaves the indexes still to visit in place;
		// every listener whose tag matches is removed, and a null tag matches only a null tag.
		for(int i = listeners.size() - 1; i >= 0; i--) {
			final TransitionListener handler = listeners.get(i);
			if(TextUtils.equals(tag, handler.getTag())) {				
				handler.onRemoved();
				listeners.remove(i);
			}
		}
	}
	
	/**
	 * removes all listeners
	 */
	public static synchronized void clearAll() {
		for(final TransitionListener handler : listeners) {
			handler.onRemoved();
		}
		listeners.clear();
	}
		
	public static synchronized void notifyTransition(String event, String screen) {
		// Listeners are called in the order they were registered.
		for(final TransitionListener listener : listeners) {
			listener.onTransition(event, screen);
		}
	}
}
