package com.cisco.veop.client.appcache;

/**
 * What is playing for the screens, and the PIN requests waiting for it.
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

	private static ScreenRouter instance = null;

	private PendingRequest pending = null;

	public static synchronized ScreenRouter getInstance() {
		if (instance == null) {
			instance = new ScreenRouter();
		}
		return instance;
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
