package com.cisco.veop.client.screens;

import com.vodafone.pearlandroid.R;

/**
 * Holder of the actions a user can take on an event or its channel.
 */
public class Action {
	/**
	 * The actions, each with the id of its button title. The UI configuration lists the ones the
	 * action menu and the info layer show, in their order; ActionHandler decides which an event
	 * offers and performs them.
	 */
	public enum ActionType {
		PLAY(R.string.DIC_ACTION_MENU_ACTION_PLAY),
		RESTART(R.string.DIC_ACTION_MENU_ACTION_RESTART),
		RESUME(R.string.DIC_ACTION_MENU_ACTION_RESUME),
		TRAILER(R.string.DIC_ACTION_MENU_ACTION_TRAILER),
		LIVE_RESTART(R.string.DIC_ACTION_MENU_ACTION_RESTART_LIVE),
		LIVE_RESTART_RETURN_TO_LIVE(R.string.DIC_ACTION_MENU_ACTION_RESTART_BACK_TO_LIVE),
		WATCH(R.string.DIC_TIMELINE_WATCH),
		UNLOCK(R.string.DIC_ACTION_MENU_ACTION_UNLOCK),
		/** The title is a template taking the price. */
		RENT(R.string.DIC_ACTION_MENU_ACTION_RENT),
		RECORD_EVENT(R.string.DIC_ACTION_MENU_ACTION_RECORD),
		CANCEL_BOOKING(R.string.DIC_ACTION_MENU_ACTION_CANCEL_BOOKING),
		DELETE_RECORDING(R.string.DIC_ACTION_MENU_ACTION_DELETE_RECORDING),
		MANAGE_RECORDING(R.string.DIC_FILTER_LIBRARY_MANAGE_RECORDINGS),
		RECORD_EPISODE(R.string.DIC_ACTION_MENU_ACTION_RECORD_THIS_EPISODE),
		RECORD_SEASON(R.string.DIC_ACTION_MENU_ACTION_RECORD_THIS_SEASON),
		RECORD_ALL_EPISODES(R.string.DIC_ACTION_MENU_ACTION_RECORD_ALL_EPISODES),
		CANCEL_EPISODE(R.string.DIC_ACTION_MENU_ACTION_CANCEL_EPISODE_BOOKING),
		CANCEL_SEASON(R.string.DIC_ACTION_MENU_ACTION_CANCEL_SEASON_BOOKING),
		DELETE_EPISODE(R.string.DIC_ACTION_MENU_ACTION_DELETE_EPISODE_RECORDING),
		STOP_RECORDING(R.string.DIC_ACTION_MENU_ACTION_STOP_RECORDING),
		FAVORITE_CHANNEL_ADD(R.string.DIC_ACTION_MENU_ACTION_ADD_FAVORITE_CHANNEL),
		FAVORITE_CHANNEL_REMOVE(R.string.DIC_ACTION_MENU_ACTION_REMOVE_FAVORITE_CHANNEL);

		public final int titleResId;

		ActionType(int titleResId) {
			this.titleResId = titleResId;
		}
	}
}
