package com.cisco.veop.client.screens;

/**
 * Holder of the kinds of playback screen that ClientUiCommon lists.
 */
public class ScreenType {
	public enum Entry {
		TIMELINE, ZAPLIST, FULLSCREEN, PLAYBACK
	}
}
