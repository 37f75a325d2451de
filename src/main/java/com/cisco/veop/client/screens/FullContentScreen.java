package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.FilterMenuView;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.client.widgets.NavigationBar.NavigationBarAction;
import com.cisco.veop.client.widgets.ScrollerAdapters;
import com.cisco.veop.client.widgets.adapters.ChannelEventsCallback;
import com.cisco.veop.client.widgets.adapters.ChannelEventsLoader;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.client.widgets.navigation.CrumbTrail;
import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmMenuItem;
import com.cisco.veop.sf_sdk.dm.DmMenuItemList;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_sdk.dm.DmStoreClassificationList;
import com.cisco.veop.sf_ui.epg.ScrollerHost;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerClickListener;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "see all" screen: every item of one kind, pushed with [CrumbTrail, FullContentType] or
 * [CrumbTrail, FullContentType, argument], the argument being a channel (its catch-up), a store
 * classification (its titles, or a shop's menu) or an event (a show's or a season's episodes). Its
 * bar is the crumb trail; the menu that comes with the items (their sort, a channel's catch-up days)
 * shows above them. A tap opens an event's action menu, a channel's catch-up, a category's titles
 * or a show's episodes.
 */
public class FullContentScreen extends ContentScreen {

	/** The keys under which AppCache's loaders give the screen's items. */
	private static final String[] ITEMS_KEYS = { AppCache.FULL_CONTENT_ITEMS_KEY, AppCache.CATCHUP_CONTENT_ITEMS_KEY,
			AppCache.LIBRARY_MENU_ITEMS_KEY, AppCache.LIBRARY_CONTENT_ITEMS_KEY, AppCache.STORE_MENU_MENU_ITEMS_KEY };

	@Override
	protected View createContentView(Context context) {
		return new FullContentView(context, getDescriptor());
	}

	/**
	 * Pushes the screen with the items of the type (of the argument, when not null) under the title.
	 */
	static void open(OverlayScreen host, MenuItem section, String title, FullContentType type, Serializable argument) {
		CrumbTrail trail = new CrumbTrail(new NavigationBarAction[] { NavigationBarAction.BACK, NavigationBarAction.CRUMBTRAIL,
				NavigationBarAction.SEARCH }, title);
		trail.selectedItem = section;
		if (argument == null) {
			MainHubScreen.push(host, FullContentScreen.class, trail, type);
		} else {
			MainHubScreen.push(host, FullContentScreen.class, trail, type, argument);
		}
	}

	/**
	 * Opens a store classification: a shop its menu, any other category its titles.
	 */
	static void open(OverlayScreen host, MenuItem section, DmStoreClassification classification) {
		open(host, section, classification.title, AppCache.isShop(classification) ? FullContentType.STORE_CLASSIFICATIONS
				: FullContentType.STORE_CONTENT, classification);
	}

	/**
	 * Opens an event: a show or a season its episodes (in the library a show's recorded seasons,
	 * then a season's episodes), any other event its action menu.
	 */
	static void open(OverlayScreen host, MenuItem section, boolean library, DmChannel channel, DmEvent event) {
		if (AppCache.isShow(event) || AppCache.isSeason(event)) {
			open(host, section, event.title, !library ? FullContentType.STORE_CONTENT_SERIES_UNCOLLAPSED : AppCache.isShow(event)
					? FullContentType.LIBRARY_SERIES_RECORDINGS : FullContentType.LIBRARY_SEASON_RECORDINGS_UNCOLLAPSED, event);
		} else {
			MainHubScreen.push(host, ActionMenuScreen.class, channel, event);
		}
	}

	static class FullContentView extends BaseScreen implements ChannelEventsLoader {
		private final CrumbTrail trail;
		private final FullContentType type;
		private final Serializable argument;
		private final FilterMenuView menu;
		private final LinearLayout sections;
		private final int tileHeight = ClientUiCommon.landscapeTileHeight + ClientUiCommon.tileTitleLineHeight
				+ ClientUiCommon.tileInfoLineHeight + ClientUiCommon.tileMargin * 2;
		/** The sort in use, or the catch-up day shown. */
		private DmMenuItem option = null;
		/** The list that loads page by page, and its scroller. */
		private DmEventList pagedEvents = null;
		private ScrollerView pagedScroller = null;
		/** Strongly held, because AppCache keeps its callbacks only weakly. */
		private AppCache.DataCallback pageDataCallback = null;

		FullContentView(Context context, StackBase.ScreenDescriptor descriptor) {
			super(context, descriptor);

			List<Serializable> arguments = descriptor.arguments;
			trail = (CrumbTrail) arguments.get(0);
			type = (FullContentType) arguments.get(1);
			argument = (arguments.size() > 2) ? arguments.get(2) : null;

			initNavigationBar(context);
			navigationBar.setActions(false, trail.actions);
			navigationBar.setNavigationBarCrumbtrailText(trail.title);
			navigationBar.setId(View.generateViewId());

			menu = new FilterMenuView(context);
			RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			menuParams.addRule(RelativeLayout.BELOW, navigationBar.getId());
			addView(menu, menuParams);
			menu.setVisibility(View.GONE);
			menu.setFilterMenuListener(new FilterMenuView.OnFilterSelectedListener() {
				@Override
				public void onOptionSelected(Object category, Object subCategory) {
					load((DmMenuItem) subCategory);
				}
			});
			sections = MainHubScreen.addList(this, menu);
		}

		@Override
		public String getContentViewName() {
			return "full_content";
		}

		@Override
		protected void initOnce(Context context) {
			load(null);
		}

		/**
		 * Loads the items, in the order of the sort option, or a channel's catch-up days and then
		 * the events of the day option.
		 */
		private void load(DmMenuItem option) {
			this.option = option;
			isLoading = true;
			AppCache cache = AppCache.getInstance();
			if (type == FullContentType.TV_CATCHUP_CHANNEL_EVENTS) {
				if (option == null) {
					cache.loadChannelGuide((DmChannel) argument, screenDataCallback);
				} else {
					cache.loadCatchupContent(option, screenDataCallback);
				}
			} else if ((type == FullContentType.STORE_CLASSIFICATIONS) && (argument != null)) {
				cache.loadStoreMenu((DmStoreClassification) argument, screenDataCallback);
			} else if ((type == FullContentType.LIBRARY_SERIES_RECORDINGS) && (argument != null)) {
				cache.loadLibraryMenu((DmEvent) argument, screenDataCallback);
			} else if (type == FullContentType.LIBRARY_SEASON_RECORDINGS_UNCOLLAPSED) {
				cache.loadLibraryContent((DmEvent) argument, screenDataCallback);
			} else {
				cache.loadFullContent(type, argument, null, option, null, 0, screenDataCallback);
			}
		}

		@Override
		protected void onDataLoaded(AppCache.ScreenData screenData, Exception exception) {
			super.onDataLoaded(screenData, exception);
			if (screenData == null) {
				return;
			}

			DmMenuItemList days = (DmMenuItemList) screenData.values.get(AppCache.CATCHUP_MENU_ITEMS_KEY);
			if (days != null) {
				// A channel's catch-up: its days, today first and shown.
				DmMenuItem catchup = DmMenuItem.obtainInstance();
				catchup.title = EventTextFormatter.getString(R.string.DIC_GUIDE_CATCHUP);
				catchup.items.addAll(days.items);
				days.items.get(0).selected = true;
				showMenu(Collections.singletonList(catchup));
				load(days.items.get(0));
				return;
			}
			DmMenuItemList menus = (DmMenuItemList) screenData.values.get(AppCache.FULL_CONTENT_MENU_ITEMS_KEY);
			if (menus != null) {
				showMenu(menus.items);
			}

			sections.removeAllViews();
			for (String key : ITEMS_KEYS) {
				addSection(null, screenData.values.get(key));
			}
			// A shop's featured category and the rentals.
			DmStoreClassification featured = (DmStoreClassification) screenData.values.get(AppCache.STORE_MENU_FEATURED_CLASSIFICATION_KEY);
			if (featured != null) {
				addSection(featured.title, featured.items);
			}
			addSection(EventTextFormatter.getString(R.string.DIC_FILTER_LIBRARY_RENTALS), screenData.values.get(AppCache.STORE_MENU_VOD_RENTALS_KEY));
		}

		/**
		 * Shows the menus above the items: each its options, the one in use selected.
		 */
		private void showMenu(List<DmMenuItem> menus) {
			menu.reset();
			DmMenuItem selected = null;
			for (DmMenuItem category : menus) {
				List<String> labels = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				for (DmMenuItem item : category.items) {
					labels.add(item.title);
					values.add(item);
					selected = item.selected ? item : selected;
				}
				menu.addOption(category.title, category, labels, values);
			}
			menu.refresh(menus.get(0), selected, ClientUiCommon.textColors);
			menu.setVisibility(View.VISIBLE);
		}

		/**
		 * Adds the channels, events or classifications, with their title when it is not null, in
		 * rows of tiles; an empty list adds nothing.
		 */
		private void addSection(String title, Object content) {
			List<?> items;
			ScrollerAdapters.EventListAdapter adapter;
			if (content instanceof DmChannelList) {
				List<DmChannel> channels = ((DmChannelList) content).items;
				items = channels;
				adapter = new ScrollerAdapters.ChannelEventAdapter(channels);
			} else if (content instanceof DmStoreClassificationList) {
				List<DmStoreClassification> classifications = ((DmStoreClassificationList) content).items;
				items = classifications;
				adapter = new ScrollerAdapters.StoreClassificationAdapter(classifications);
			} else if (content instanceof DmEventList) {
				DmEventList events = (DmEventList) content;
				items = events.items;
				// A list with more to come loads its next page as its end shows.
				boolean paged = events.total > events.items.size();
				adapter = paged ? new ScrollerAdapters.PagedEventAdapter(events, this, AppCache.DEFAULT_PAGE_SIZE, 0)
						: new ScrollerAdapters.EventListAdapter(events.items);
				pagedEvents = paged ? events : pagedEvents;
			} else {
				return;
			}
			if (items.isEmpty()) {
				return;
			}

			if (title != null) {
				sections.addView(MainHubScreen.createTitle(this, title, null));
			}
			ScrollerView scroller = new ScrollerView(getContext());
			scroller.setScrollerIsVertical(true);
			scroller.setEventScrollerDisplayType(EventScrollerDisplayType.CATCHUP_GUIDE);
			scroller.setScrollerItemDimensions(ClientUiCommon.screenWidth, tileHeight);
			adapter.setItemPadding(ClientUiCommon.landscapeTileWidth, 0);
			adapter.setItemMargins(ClientUiCommon.tileMargin, 0, 0, 0);
			adapter.setClickListener(clickListener);
			sections.addView(scroller, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightOf(items.size())));
			scroller.setScrollerAdapter(adapter);
			if (pagedEvents == content) {
				pagedScroller = scroller;
			}
		}

		/**
		 * The height of the rows that hold the count of tiles.
		 */
		private int heightOf(int count) {
			int perRow = Math.max(1, ClientUiCommon.screenWidth / (ClientUiCommon.landscapeTileWidth + ClientUiCommon.tileMargin));
			return ((count + perRow - 1) / perRow) * tileHeight;
		}

		private final ScrollerClickListener clickListener = new ScrollerClickListener() {
			@Override
			public void onClick(ScrollerHost scroller, View view, Object item) {
				if (item instanceof DmStoreClassification) {
					open(hostActivity, trail.selectedItem, (DmStoreClassification) item);
				} else if (type == FullContentType.TV_CATCHUP_CHANNELS) {
					DmChannel channel = ((EventScrollerItem) view).getEventScrollerItemChannel();
					open(hostActivity, trail.selectedItem, channel.name, FullContentType.TV_CATCHUP_CHANNEL_EVENTS, channel);
				} else if (item instanceof DmEvent) {
					DmChannel channel = (argument instanceof DmChannel) ? (DmChannel) argument : ((EventScrollerItem) view).getEventScrollerItemChannel();
					open(hostActivity, trail.selectedItem, type.name().startsWith("LIBRARY"), channel, (DmEvent) item);
				}
			}
		};

		/**
		 * The next page of the list, after the anchor event, in the order in use.
		 */
		@Override
		public void loadEvents(final boolean forward, final Object anchor, final int requestId, final ChannelEventsCallback callback) {
			pageDataCallback = new AppCache.DataCallback() {
				@Override
				public void onData(AppCache.ScreenData data) {
					callback.onLoaded(data.values.get(AppCache.FULL_CONTENT_ITEMS_KEY), forward, anchor, requestId);
				}

				@Override
				public void onError(Exception e) {
					callback.onFailed(e, forward, anchor, requestId);
				}
			};
			AppCache.getInstance().loadFullContent(type, argument, null, option, anchor, 0, pageDataCallback);
		}

		@Override
		public void onEventsLoaded(boolean forward, Object anchor, int requestId) {
			pagedScroller.getLayoutParams().height = heightOf(pagedEvents.items.size());
			pagedScroller.requestLayout();
			pagedScroller.refresh();
		}
	}

	/** What the screen shows; AppCache.loadFullContent loads each kind. */
	public enum FullContentType {
		TV_ON_AIR, FAVORITE_CHANNELS, TV_CATCHUP_CHANNELS, TV_CATCHUP_CHANNEL_EVENTS, TV_FOR_YOU, TV_VOD_EDITOR, TV_STORE_FOR_YOU,
		LIBRARY_NEXT_TO_SEE_RECORDINGS, LIBRARY_RECORDINGS, LIBRARY_MOVIES_AND_SHOWS_RECORDINGS, LIBRARY_SERIES_RECORDINGS,
		LIBRARY_SEASON_RECORDINGS_UNCOLLAPSED, LIBRARY_BOOKINGS, LIBRARY_MANAGE_RECORDINGS_BOOKINGS, LIBRARY_MANAGE_RECORDINGS_RECORDINGS,
		LIBRARY_RENTALS, STORE_CONTENT_SERIES_UNCOLLAPSED, STORE_CONTENT, STORE_CLASSIFICATIONS, STORE_FOR_YOU, RECENTLY_VIEWED,
		WATCHLIST, SEARCH
	}
}
