package com.cisco.veop.sf_sdk.appserver.json;

import java.util.Collections;
import java.util.List;

/**
 * The servers the back end lists for the account's household.
 */
public final class ServerDirectory {

	private ServerDirectory() {
	}

	/** A server: its address and what it offers (for example "homeBase"). */
	public static final class ServerInfo {

		public final String	address;
		private final List<String>	capabilities;

		public ServerInfo(final String address, final List<String> capabilities) {
			this.address = address;
			this.capabilities = Collections.unmodifiableList(capabilities);
		}

		public List<String> getCapabilities() {
			return capabilities;
		}
	}
}
