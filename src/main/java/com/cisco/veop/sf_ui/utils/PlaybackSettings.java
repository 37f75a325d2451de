package com.cisco.veop.sf_ui.utils;

import com.cisco.veop.client.appcache.ProfileRepository;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's subtitle and closed-caption choices and recommendation opt-ins. The back end keeps
 * them per account; this keeps the account's last answer, so reading them never waits.
 */
public class PlaybackSettings {

	/** The outcome of a change; it is told on a worker thread. */
	public interface PlaybackSettingsListener {
		void onSuccess();

		void onError(Exception exception);
	}

	/** The account's choices as the back end last gave them. */
	public static class PlaybackSettingsState {
		private final JsonNode settings;

		private PlaybackSettingsState(JsonNode settings) {
			this.settings = settings;
		}

		public boolean subtitlesEnabled() {
			return settings.path("subtitles").path("enabled").asBoolean();
		}

		public String subtitleLanguage() {
			return settings.path("subtitles").path("language").asText("");
		}

		public boolean closedCaptionsEnabled() {
			return settings.path("closedCaptions").path("enabled").asBoolean();
		}

		public String closedCaptionLanguage() {
			return settings.path("closedCaptions").path("language").asText("");
		}

		/** Whether the account accepted personalised recommendations. */
		public boolean isEnabled() {
			return settings.path("personalization").asBoolean();
		}

		/** Whether the account accepted offers among the recommendations. */
		public boolean isFlagEnabled() {
			return settings.path("upsell").asBoolean();
		}
	}

	private static final PlaybackSettings instance = new PlaybackSettings();

	/** Until the account's choices are loaded, subtitles and closed captions are off and nothing is accepted. */
	private volatile PlaybackSettingsState state = new PlaybackSettingsState(JsonMapper.getObjectMapper().createObjectNode());

	public static PlaybackSettings getInstance() {
		return instance;
	}

	/**
	 * Loads, on the calling worker thread, what the settings show of the account: its choices here,
	 * its parental profiles and its device information. What cannot be loaded keeps its defaults
	 * (subtitles and closed captions off, no profiles, no device information).
	 */
	public void applyDefaults() {
		try {
			state = new PlaybackSettingsState(AppServer.getInstance().fetchPlaybackSettings());
		} catch (IOException e) {
			ErrorLogger.logException(e);
		}
		ProfileRepository.getInstance().load();
		DeviceInfoProvider.load();
	}

	public PlaybackSettingsState getState() {
		return state;
	}

	/** The subtitle languages the account offers; "none" is subtitles off. */
	public List<String> getSubtitleLanguages() {
		return languages("subtitles");
	}

	/** The closed-caption languages the account offers; "off" is captions off. */
	public List<String> getClosedCaptionLanguages() {
		return languages("closedCaptions");
	}

	private List<String> languages(String kind) {
		final List<String> languages = new ArrayList<String>();
		for (final JsonNode language : state.settings.path(kind).path("languages")) {
			languages.add(language.asText());
		}
		return languages;
	}

	/** Switches subtitles on in the language, or off; a null language keeps the one chosen before. */
	public void setSubtitles(final boolean enabled, final String language, PlaybackSettingsListener listener) {
		send(new Change() {
			@Override
			public JsonNode send() throws IOException {
				return AppServer.getInstance().sendPlaybackSettings("subtitles", enabled, language);
			}
		}, listener);
	}

	/** Switches closed captions on in the language, or off; a null language keeps the one chosen before. */
	public void setClosedCaptions(final boolean enabled, final String language, PlaybackSettingsListener listener) {
		send(new Change() {
			@Override
			public JsonNode send() throws IOException {
				return AppServer.getInstance().sendPlaybackSettings("closedCaptions", enabled, language);
			}
		}, listener);
	}

	/** Accepts or declines the personalised-recommendations agreement (the document of that id). */
	public void setPin(int documentId, boolean enable, PlaybackSettingsListener listener) {
		optIn(documentId, enable, listener);
	}

	/** Accepts or declines the offers agreement (the document of that id). */
	public void setFlag(int documentId, boolean enable, PlaybackSettingsListener listener) {
		optIn(documentId, enable, listener);
	}

	private void optIn(final int documentId, final boolean accepted, PlaybackSettingsListener listener) {
		send(new Change() {
			@Override
			public JsonNode send() throws IOException {
				return AppServer.getInstance().sendOptIn(documentId, accepted);
			}
		}, listener);
	}

	/** A change sent to the back end, which answers with all the account's choices. */
	private interface Change {
		JsonNode send() throws IOException;
	}

	private void send(final Change change, final PlaybackSettingsListener listener) {
		TaskRunner.runOnWorker(new TaskRunner.Task() {
			@Override
			public void execute() {
				try {
					state = new PlaybackSettingsState(change.send());
				} catch (IOException e) {
					listener.onError(e);
					return;
				}
				listener.onSuccess();
			}
		});
	}
}
