package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.navigation.CrumbTrail;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmMenuItem;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.TimeUtils;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.utils.StackBase;

import java.io.Serializable;
import java.util.List;

/**
 * The "see all" screen of a hub row: every item of one kind, pushed with [CrumbTrail,
 * FullContentType] or [CrumbTrail, FullContentType, DmChannel]. Its bar is the crumb trail; an
 * event opens its action menu, and a channel of the catch-up channels opens its catch-up of today.
 */
public class FullContentScreen extends ContentScreen {

	@Override
	protected View createContentView(Context context) {
		return new FullContentView(context, getDescriptor());
	}

	static class FullContentView extends BaseScreen {
		private final CrumbTrail trail;
		private final FullContentType type;
		private final DmChannel channel;
		private final LinearLayout items;

		FullContentView(Context context, StackBase.ScreenDescriptor descriptor) {
			super(context, descriptor);

			List<Serializable> arguments = descriptor.arguments;
			trail = (CrumbTrail) arguments.get(0);
			type = (FullContentType) arguments.get(1);
			channel = (arguments.size() > 2) ? (DmChannel) arguments.get(2) : null;

			initNavigationBar(context);
			navigationBar.setActions(false, trail.actions);
			navigationBar.setNavigationBarCrumbtrailText(trail.title);
			items = MainHubScreen.addList(this, navigationBar);
		}

		@Override
		public String getContentViewName() {
			return "full_content";
		}

		/**
		 * The catch-up of a channel is the part of today already aired.
		 */
		@Override
		protected void initOnce(Context context) {
			DmMenuItem day = null;
			if (type == FullContentType.TV_CATCHUP_CHANNEL_EVENTS) {
				day = DmMenuItem.obtainInstance();
				day.extendedParams.put(AppCache.CATCHUP_MENU_ITEMS_DATE_KEY, TimeUtils.getStartOfDay(Clock.getInstance().now()));
			}
			isLoading = true;
			AppCache.getInstance().loadFullContent(type, channel, day, null, null, 0, screenDataCallback);
		}

		@Override
		protected void onDataLoaded(AppCache.ScreenData screenData, Exception exception) {
			super.onDataLoaded(screenData, exception);
			if (screenData == null) {
				return;
			}

			items.removeAllViews();
			Object content = screenData.values.get(AppCache.FULL_CONTENT_ITEMS_KEY);
			if (content instanceof DmChannelList) {
				for (final DmChannel item : ((DmChannelList) content).items) {
					items.addView(MainHubScreen.createTile(this, item.name, (type != FullContentType.TV_CATCHUP_CHANNELS) ? null : new OnClickListener() {
						@Override
						public void onClick(View v) {
							MainHubScreen.push(hostActivity, FullContentScreen.class, trail, FullContentType.TV_CATCHUP_CHANNEL_EVENTS, item);
						}
					}));
				}
			} else if (content instanceof DmEventList) {
				for (final DmEvent event : ((DmEventList) content).items) {
					items.addView(MainHubScreen.createTile(this, event.title, new OnClickListener() {
						@Override
						public void onClick(View v) {
							MainHubScreen.push(hostActivity, ActionMenuScreen.class, channel, event);
						}
					}));
				}
			}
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
