package com.cisco.veop.client.appcache;

/**
 * The library's views.
 */
public class LibraryFilters {

	/** The library lists a screen can show (AppCache.loadLibraryFilter). */
	public enum Filter {
		MAIN_HUB, LIBRARY_NEXT_TO_SEE, LIBRARY_RENTALS, LIBRARY_RECORDINGS, LIBRARY_BOOKINGS
	}
}
