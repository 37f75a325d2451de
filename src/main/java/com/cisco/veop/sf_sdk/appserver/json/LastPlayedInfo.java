package com.cisco.veop.sf_sdk.appserver.json;

/**
 * What the back end remembers of the account's last playback.
 */
public final class LastPlayedInfo {

	private LastPlayedInfo() {
	}

	/** The last played channel; its id is empty when nothing was played yet. */
	public static final class Entry {

		public final String	channelId;

		public Entry(final String channelId) {
			this.channelId = channelId;
		}
	}
}
