package com.cisco.veop.client.widgets;

/**
 * The trick-mode bar of the player.
 */
public class TrickmodesView {

	/** The bar's controls. */
	public enum Trickmode {
		PLAY_PAUSE, REWIND, RETURN_TO_LIVE, STOP, SUBTITLES, MINIMIZE, SEEKBAR_START, SEEKBAR_END
	}
}
