package com.cisco.veop.client.appcache;

/**
 * What is playing for the screens, and the PIN requests waiting for it.
 */
public class ScreenRouter {

	/** Which lock a PIN prompt is for. */
	public enum PinSource {
		PLAYBACK, SETTINGS
	}
}
