package com.cisco.veop.sf_ui.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;

/**
 * The viewer's subtitle and closed-caption choices, kept in the app's preferences.
 */
public class PlaybackSettings {
	private static final String SUBTITLES_ENABLED = "playback_subtitles_enabled";
	private static final String CLOSED_CAPTIONS_ENABLED = "playback_closed_captions_enabled";
	private static final String SUBTITLES_LANGUAGE = "playback_subtitles_language";

	private static final PlaybackSettings instance = new PlaybackSettings();

	/** The viewer's subtitle choice: whether subtitles show, and in which language. */
	public static class PlaybackSettingsState {
		private final boolean subtitlesEnabled;
		private final String subtitleLanguage;

		PlaybackSettingsState(boolean subtitlesEnabled, String subtitleLanguage) {
			this.subtitlesEnabled = subtitlesEnabled;
			this.subtitleLanguage = subtitleLanguage;
		}

		public boolean subtitlesEnabled() {
			return subtitlesEnabled;
		}

		/** The language's name or code; empty when none was chosen. */
		public String subtitleLanguage() {
			return subtitleLanguage;
		}
	}

	public static PlaybackSettings getInstance() {
		return instance;
	}

	/** The choices as they stand now. */
	public PlaybackSettingsState getState() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
		return new PlaybackSettingsState(prefs.getBoolean(SUBTITLES_ENABLED, false), prefs.getString(SUBTITLES_LANGUAGE, ""));
	}

	/** Subtitles and closed captions start switched off; choices the viewer made stay. */
	public void applyDefaults() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
		final SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains(SUBTITLES_ENABLED)) {
			editor.putBoolean(SUBTITLES_ENABLED, false);
		}
		if (!prefs.contains(CLOSED_CAPTIONS_ENABLED)) {
			editor.putBoolean(CLOSED_CAPTIONS_ENABLED, false);
		}
		editor.apply();
	}
}
