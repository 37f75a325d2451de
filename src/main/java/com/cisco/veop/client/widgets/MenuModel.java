package com.cisco.veop.client.widgets;

import android.graphics.Bitmap;

import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of the hub's main menu: the built-in sections and the custom sections that show a store
 * classification.
 */
public class MenuModel {

	/** The hub's main sections; a custom section shows a store classification. */
	public enum MainSection {
		TV(R.string.DIC_MAIN_HUB_TV), LIBRARY(R.string.DIC_MAIN_HUB_LIBRARY), STORE(R.string.DIC_MAIN_HUB_STORE),
		GUIDE(R.string.DIC_MAIN_HUB_GUIDE), SETTINGS(R.string.DIC_MAIN_HUB_SETTINGS), SEARCH(R.string.DIC_SEARCH_SEARCH),
		CUSTOM_SECTION(0);

		/** The title of a built-in section; a custom section takes the title of its classification. */
		public final int titleResId;

		MainSection(int titleResId) {
			this.titleResId = titleResId;
		}
	}

	/** An item of the main menu: its section and its icons (normal and active). Items of one section are equal. */
	public static class MenuItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public final MainSection type;
		public final List<DmImage> icons = new ArrayList<DmImage>();
		public final List<DmImage> activeIcons = new ArrayList<DmImage>();
		/** The icons once loaded. */
		public transient Bitmap icon = null;
		public transient Bitmap selectedIcon = null;

		public MenuItem(MainSection type) {
			this.type = type;
		}

		@Override
		public boolean equals(Object o) {
			return (o != null) && (o.getClass() == getClass()) && ((MenuItem) o).type == type;
		}

		@Override
		public int hashCode() {
			return type.hashCode();
		}

		@Override
		public String toString() {
			return "MenuItem " + type;
		}
	}

	/**
	 * A custom section of the main menu that shows a store classification. Its menu id names it in the
	 * UI configuration and keys its rows (ClientUiCommon.mapFilters).
	 */
	public static class ClassificationMenuItem extends MenuItem {
		private static final long serialVersionUID = 1L;

		/** The id of the classification. */
		public final String classification;
		public String menuId;
		/** The classification once loaded; its title is the section's title. */
		public DmStoreClassification section = null;

		public ClassificationMenuItem(String classification, String menuId) {
			super(MainSection.CUSTOM_SECTION);
			this.classification = classification;
			this.menuId = menuId;
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o) && ((ClassificationMenuItem) o).classification.equals(classification);
		}

		@Override
		public int hashCode() {
			return classification.hashCode();
		}

		@Override
		public String toString() {
			return "ClassificationMenuItem " + classification;
		}
	}
}
