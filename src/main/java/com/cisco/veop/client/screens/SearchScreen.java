package com.cisco.veop.client.screens;

/**
 * The search screen.
 */
public class SearchScreen {

	/** Where a search looks first. */
	public enum SearchContext {
		TV, LIBRARY, STORE
	}
}
