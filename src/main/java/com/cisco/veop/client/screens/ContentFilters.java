package com.cisco.veop.client.screens;

import com.cisco.veop.sf_sdk.dm.DmStoreClassification;

import java.io.Serializable;

/**
 * The rows a section of the hub shows (its content filters).
 */
public class ContentFilters {

	/** What a row shows. */
	public enum ContentFilterType {
		TV_ON_AIR, TV_FEATURED, TV_FOR_YOU, TV_VOD_EDITOR, TV_STORE_FOR_YOU, FAVORITE_CHANNELS,
		LIBRARY_NEXT_TO_SEE_RECORDINGS, LIBRARY_MOVIES_AND_SHOWS_RECORDING, LIBRARY_SERIES_RECORDINGS, LIBRARY_MANAGE_RECORDINGS,
		LIBRARY_RECORDINGS, LIBRARY_BOOKINGS, LIBRARY_RENTALS, WATCHLIST, RECENTLY_VIEWED,
		STORE_FOR_YOU, STORE_RENTALS, STORE_VOD_CLASSIFICATIONS, CUSTOM_CONTENT_FILTER
	}

	/** A row of a hub section. */
	public static class ContentFilterItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public final ContentFilterType type;

		public ContentFilterItem(ContentFilterType type) {
			this.type = type;
		}
	}

	/** The row of the store assets played recently, of one top-level genre. */
	public static class RecentlyViewedFilter extends ContentFilterItem {
		private static final long serialVersionUID = 1L;

		/** The top-level genre. */
		public final String query;

		public RecentlyViewedFilter(String topLevelGenre) {
			super(ContentFilterType.RECENTLY_VIEWED);
			this.query = topLevelGenre;
		}
	}

	/** The row of the child classifications of a store classification. */
	public static class CustomContentFilter extends ContentFilterItem {
		private static final long serialVersionUID = 1L;

		/** The key of the row's data in the hub's screen data. */
		public final String key;
		/** The classification (known by its id). */
		public final DmStoreClassification node = new DmStoreClassification();

		public CustomContentFilter(String classificationId) {
			super(ContentFilterType.CUSTOM_CONTENT_FILTER);
			this.key = "SCREEN_DATA_MAINHUB_FILTER_CUSTOM_" + classificationId;
			node.id = classificationId;
		}
	}
}
