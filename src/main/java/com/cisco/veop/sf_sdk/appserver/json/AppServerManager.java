package com.cisco.veop.sf_sdk.appserver.json;

import java.io.IOException;
import java.util.List;

/**
 * The directory of the servers of the account's household, as the back end lists them.
 */
public class AppServerManager {
	private static AppServerManager instance = null;

	public static synchronized AppServerManager getInstance() {
		if (instance == null) {
			instance = new AppServerManager();
		}
		return instance;
	}

	/** Asks the back end for the servers; blocking, so callers run it on a worker thread. */
	public List<ServerDirectory.ServerInfo> getServers() throws IOException {
		return AppServer.getInstance().fetchServers();
	}
}
