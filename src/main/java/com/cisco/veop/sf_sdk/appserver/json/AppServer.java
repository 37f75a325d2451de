package com.cisco.veop.sf_sdk.appserver.json;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.appserver.AppServerSettings;
import com.cisco.veop.sf_sdk.appserver.reader.JsonValueReader;
import com.cisco.veop.sf_sdk.client.DefaultServerSettings;
import com.cisco.veop.sf_sdk.client.SecureHttpClient;
import com.cisco.veop.sf_sdk.core.HttpClient;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmJson;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vodafone.pearlandroid.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's client of the operator's back end: channels and their events, catch-up, event details,
 * the store, the library, search, recommendations, last played, quota, purchases, recordings and favourites.
 * <p>
 * Every call is synchronous (callers run it on a worker thread) and throws an IOException when the
 * back end cannot be reached, or an {@link AppServerClient.ServerException} with the back end's
 * error code when it refuses the request. The back end's address is the "app_server_base_url"
 * preference (default: the string resource pref_app_server_base_url), read at each call.
 * <p>
 * The useCache argument of the calls lets an answer come from an HTTP cache on the way; false asks
 * for a fresh answer. A DmEvent anchor asks for the page that follows that event (null: the first page).
 */
public class AppServer {

	/** Library lists. */
	public enum Category {
		RECORDINGS, RECORDINGS_NO_SERIES, RECORDINGS_SERIES, RECORDINGS_SEASONS, RECORDINGS_SEASON_EPISODES, BOOKINGS, BOOKINGS_AND_RECORDINGS, VOD
	}

	/** Orders of lists; the names are the back end's. */
	public enum SortOrder {
		EDITORIAL, DATE_DESCENDING, DATE_ASCENDING, TITLE
	}

	/** Where events come from: the linear channels, the store, the account's library. */
	public enum Source {
		LINEAR, STORE, LIBRARY
	}

	private static AppServer instance = null;

	private final HttpClient httpClient = new SecureHttpClient(SessionManager.getInstance());
	private AppServerSettings settings = null;

	public static synchronized AppServer getInstance() {
		if (instance == null) {
			instance = new AppServer();
		}
		return instance;
	}

	/** The settings of the address the preference names now. */
	public synchronized AppServerSettings getSettings() {
		final Context context = BaseApplication.getInstance();
		String url = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_name_app_server_base_url),
				context.getString(R.string.pref_app_server_base_url));
		url = url.endsWith("/") ? url : url + "/";
		if (settings == null || !settings.getServerUrl().equals(url)) {
			settings = new DefaultServerSettings(url, url + "documents/");
		}
		return settings;
	}

	// ------------------------------------------------------------------------------------------ channels

	/** The channels with their linear events in [startTime, startTime + durationMs). count 0 means all channels. */
	public DmChannelList fetch(long startTime, long durationMs, boolean useCache, boolean withEvents, DmChannel anchor, int count, int offset) throws IOException {
		return channels("channels/events", useCache, anchor, count, offset, "start", startTime, "duration", durationMs, "events", withEvents);
	}

	/** The channels with eventCount linear events each: the one on at startTime and the following ones. */
	public DmChannelList fetch(long startTime, int eventCount, boolean useCache, boolean withEvents, DmChannel anchor, int count, int offset) throws IOException {
		return channels("channels/events", useCache, anchor, count, offset, "start", startTime, "limit", eventCount, "events", withEvents);
	}

	/** The channels with their catch-up events that started in [startTime, startTime + durationMs). */
	public DmChannelList fetchSelection(long startTime, long durationMs, boolean useCache, boolean withEvents, DmChannel anchor, int count, int offset) throws IOException {
		return channels("channels/catchup", useCache, anchor, count, offset, "start", startTime, "duration", durationMs);
	}

	/** The channels with eventCount catch-up events each, from startTime on (the latest ones when fewer follow). */
	public DmChannelList fetchSelection(long startTime, int eventCount, boolean useCache, boolean withEvents, DmChannel anchor, int count, int offset) throws IOException {
		return channels("channels/catchup", useCache, anchor, count, offset, "start", startTime, "limit", eventCount);
	}

	/** The line-up, each channel with the event on air when includeLive is set. */
	public DmChannelList fetch(boolean useCache, boolean includeLive, DmChannel anchor, int count, int offset) throws IOException {
		return channels("channels", useCache, anchor, count, offset, "live", includeLive);
	}

	private DmChannelList channels(String path, boolean useCache, DmChannel anchor, int count, int offset, Object... params) throws IOException {
		final List<Object> query = new ArrayList<Object>();
		query.add("anchor");
		query.add(anchor != null ? anchor.id : null);
		query.add("count");
		query.add(count);
		query.add("offset");
		query.add(offset);
		for (final Object param : params) {
			query.add(param);
		}
		return (DmChannelList) get(path, useCache, new ChannelPageParser(), query.toArray());
	}

	// ------------------------------------------------------------------------------------------ events

	/** The details of an event (the channel may be null). */
	public DmEvent fetch(DmChannel channel, DmEvent event) throws IOException {
		return event(event.id);
	}

	/** The trailer of an event. */
	public DmEvent fetch(DmEvent event) throws IOException {
		return event(param(event, "EVENT_EXTENDED_PARAMS_TRAILER_ID"));
	}

	/** The live-restart (start-over) version of a linear event. */
	public DmEvent fetchLiveRestart(DmChannel channel, DmEvent event) throws IOException {
		return event(param(event, "EVENT_EXTENDED_PARAMS_LIVE_RESTART_ID"));
	}

	private static String param(DmEvent event, String key) throws IOException {
		final Object id = event.extendedParams.get(key);
		if (id == null) {
			throw new IOException("The event " + event.id + " has no " + key);
		}
		return id.toString();
	}

	private DmEvent event(String id) throws IOException {
		return (DmEvent) get("events/" + encode(id), true, EVENT_READER);
	}

	/** The series or season children of a store event. */
	public DmEventList fetch(DmEvent parent, SortOrder sortOrder, boolean useCache, DmEvent anchor, int limit) throws IOException {
		return fetch(parent, null, sortOrder, useCache, anchor, limit);
	}

	/** The recorded seasons (RECORDINGS_SEASONS) or episodes (RECORDINGS_SEASON_EPISODES) of a recorded event. */
	public DmEventList fetch(DmEvent parent, Category category, SortOrder sortOrder, boolean useCache, DmEvent anchor, int limit) throws IOException {
		return events("events/" + encode(parent.id) + "/children", useCache, sortOrder, anchor, limit, "category", category);
	}

	/** Events related to an event (of its genre) among the sources. */
	public DmEventList fetch(DmEvent event, Source[] sources, boolean useCache, int limit) throws IOException {
		return events("events/" + encode(event.id) + "/related", useCache, null, null, limit, "sources", join(sources));
	}

	// ------------------------------------------------------------------------------------------ store and library

	/** A store classification with its children; null is the root of the store. */
	public DmStoreClassification fetch(DmStoreClassification classification) throws IOException {
		return (DmStoreClassification) get("store/classifications/" + (classification != null ? encode(classification.id) : ""), true, new ObjectReader() {
			@Override
			public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
				final DmStoreClassification value = new DmStoreClassification();
				DmStoreClassification.fromJson(jp, objectStart, value);
				return value;
			}
		});
	}

	/** The contents of a store classification. */
	public DmEventList fetchSelection(DmStoreClassification classification, SortOrder sortOrder, boolean useCache, DmEvent anchor, int limit) throws IOException {
		return events("store/classifications/" + encode(classification.id) + "/assets", useCache, sortOrder, anchor, limit);
	}

	/** The contents of a store classification; null is the root of the store. */
	public DmEventList fetch(DmStoreClassification classification, SortOrder sortOrder, boolean useCache, DmEvent anchor, int limit) throws IOException {
		return events("store/classifications/" + (classification != null ? encode(classification.id) : "store") + "/assets", useCache, sortOrder, anchor, limit);
	}

	/** A library list. */
	public DmEventList fetch(Category category, SortOrder sortOrder, boolean useCache, DmEvent anchor, int limit) throws IOException {
		return events("library/" + category.name(), useCache, sortOrder, anchor, limit);
	}

	/** The account's watchlist. */
	public DmEventList fetch(SortOrder sortOrder, boolean useCache, DmEvent anchor, int limit) throws IOException {
		return events("watchlist", useCache, sortOrder, anchor, limit);
	}

	// ------------------------------------------------------------------------------------------ search and selections

	/** Suggestions for a search text: the matching titles. */
	@SuppressWarnings("unchecked")
	public List<String> fetch(String query, Source[] sources, boolean useCache, int limit) throws IOException {
		return (List<String>) get("search/suggestions", useCache, SuggestionsParser.getInstance(), "q", query, "sources", join(sources), "limit", limit);
	}

	/** The events whose titles match a search text. */
	public DmEventList fetch(String query, Source[] sources, SortOrder sortOrder, boolean useCache, DmEvent anchor, int limit) throws IOException {
		return events("search", useCache, sortOrder, anchor, limit, "q", query, "sources", join(sources));
	}

	/** Recommendations for the account ("for you") among the sources. */
	public DmEventList fetchSelection(Source[] sources, boolean useCache, int limit) throws IOException {
		return events("recommendations", useCache, null, null, limit, "sources", join(sources));
	}

	/** The editors' picks among the sources. */
	public DmEventList fetch(Source[] sources, boolean useCache, int limit) throws IOException {
		return events("editorial", useCache, null, null, limit, "sources", join(sources));
	}

	/** The store assets played recently, of a top-level genre ("" for all). */
	public DmEventList fetch(Source[] sources, String topLevelGenre, DmEvent anchor, int limit) throws IOException {
		return events("recent", true, null, anchor, limit, "genre", topLevelGenre);
	}

	private DmEventList events(String path, boolean useCache, SortOrder sortOrder, DmEvent anchor, int limit, Object... params) throws IOException {
		final List<Object> query = new ArrayList<Object>();
		query.add("sort");
		query.add(sortOrder);
		query.add("anchor");
		query.add(anchor != null ? anchor.id : null);
		query.add("limit");
		query.add(limit);
		for (final Object param : params) {
			query.add(param);
		}
		return (DmEventList) get(path, useCache, EventPageParser.instance, query.toArray());
	}

	// ------------------------------------------------------------------------------------------ account

	/** The channel the account played last (an empty id when none). */
	public LastPlayedInfo.Entry fetchLastPlayed() throws IOException {
		return new LastPlayedInfo.Entry(tree("lastplayed").path("channelId").asText(""));
	}

	/** The account's recording quota. */
	public QuotaInfo.Data fetchQuota() throws IOException {
		final JsonNode quota = tree("quota");
		return new QuotaInfo.Data(quota.path("used").asLong(), quota.path("total").asLong());
	}

	/**
	 * Buys an offer of an event. The back end answers with an error when the purchase is not made.
	 */
	public void purchase(DmEvent event, Purchases request) throws IOException {
		final ObjectNode body = (ObjectNode) JsonMapper.getObjectMapper().readTree(request.toJson());
		body.put("eventId", event.id);
		send(getSettings().getServerUrl() + "purchases", false, body.toString(), SKIP_READER);
	}

	// ------------------------------------------------------------------------------------------ recordings and favourites

	/**
	 * Books the recording of a linear event: of its airing (scope "EVENT"), of its season ("SEASON") or of
	 * every episode of its show ("SERIES"). Returns the recording (a PVR event).
	 */
	public DmEvent record(DmEvent event, String scope) throws IOException {
		final ObjectNode body = JsonMapper.getObjectMapper().createObjectNode().put("eventId", event.id).put("scope", scope);
		return (DmEvent) send(getSettings().getServerUrl() + "recordings", false, body.toString(), EVENT_READER);
	}

	/** Cancels the booking, or deletes the recording, of an event's airing (the event or its recording). */
	public void cancelRecording(DmEvent event) throws IOException {
		final ObjectNode body = JsonMapper.getObjectMapper().createObjectNode().put("eventId", event.id);
		send(getSettings().getServerUrl() + "recordings/cancel", false, body.toString(), SKIP_READER);
	}

	/** Ends the recording of an event's airing now; what is recorded so far stays. */
	public void stopRecording(DmEvent event) throws IOException {
		final ObjectNode body = JsonMapper.getObjectMapper().createObjectNode().put("eventId", event.id);
		send(getSettings().getServerUrl() + "recordings/stop", false, body.toString(), SKIP_READER);
	}

	/** Adds a channel to the account's favourites, or removes it from them. */
	public void setFavorite(DmChannel channel, boolean favorite) throws IOException {
		final ObjectNode body = JsonMapper.getObjectMapper().createObjectNode().put("channelId", channel.id).put("favorite", favorite);
		send(getSettings().getServerUrl() + "favorites", false, body.toString(), SKIP_READER);
	}

	/** A document of the back end ("DOCUMENT_TYPE_..."): {"id", "content"} (HTML). */
	public JsonNode fetchDocument(String type) throws IOException {
		return (JsonNode) send(getSettings().getDocumentsUrl() + encode(type), true, null, TREE_READER);
	}

	/** The account: {"accountId"}. */
	public JsonNode fetchAccount() throws IOException {
		return tree("account");
	}

	/** Checks the account's parental PIN; a wrong PIN is refused (403). */
	public void checkPin(String pin) throws IOException {
		post("account/pin/check", JsonMapper.getObjectMapper().createObjectNode().put("pin", pin));
	}

	/** Changes the account's parental PIN; a wrong old PIN is refused (403), a new one that is not 4 digits too (400). */
	public void changePin(String oldPin, String newPin) throws IOException {
		post("account/pin", JsonMapper.getObjectMapper().createObjectNode().put("oldPin", oldPin).put("newPin", newPin));
	}

	/** The household's parental profiles, from the least allowed up, and the current one: {"current", "profiles":[{"id", "maxRating"}]}. */
	public JsonNode fetchProfiles() throws IOException {
		return tree("account/profiles");
	}

	/** Makes the profile the current one; answers as fetchProfiles. */
	public JsonNode selectProfile(String profileId) throws IOException {
		return post("account/profiles", JsonMapper.getObjectMapper().createObjectNode().put("profileId", profileId));
	}

	/**
	 * The account's playback choices: {"subtitles": {"enabled", "language", "languages"}, "closedCaptions": {...},
	 * "personalization", "upsell"}, the last two whether the account accepted those agreements.
	 */
	public JsonNode fetchPlaybackSettings() throws IOException {
		return tree("account/settings");
	}

	/** Changes the choice of a kind ("subtitles" or "closedCaptions"); a null language keeps the one chosen before. Answers as fetchPlaybackSettings. */
	public JsonNode sendPlaybackSettings(String kind, boolean enabled, String language) throws IOException {
		final ObjectNode body = JsonMapper.getObjectMapper().createObjectNode();
		body.putObject(kind).put("enabled", enabled).put("language", language);
		return post("account/settings", body);
	}

	/** Accepts or declines the agreement of a document (by its id). Answers as fetchPlaybackSettings. */
	public JsonNode sendOptIn(int documentId, boolean accepted) throws IOException {
		return post("account/optins", JsonMapper.getObjectMapper().createObjectNode().put("documentId", documentId).put("accepted", accepted));
	}

	private JsonNode post(String path, ObjectNode body) throws IOException {
		return (JsonNode) send(getSettings().getServerUrl() + path, false, body.toString(), TREE_READER);
	}

	/** The URL of an image the back end serves by name (its images/{name}.png). */
	public String getImageUrl(String name) {
		return getSettings().getServerUrl() + "images/" + encode(name) + ".png";
	}

	/** The servers of the account's household (the home base among them). */
	@SuppressWarnings("unchecked")
	List<ServerDirectory.ServerInfo> fetchServers() throws IOException {
		final List<ServerDirectory.ServerInfo> servers = new ArrayList<ServerDirectory.ServerInfo>();
		for (final Map<String, Object> server : list("servers", "servers")) {
			servers.add(new ServerDirectory.ServerInfo((String) server.get("address"), (List<String>) server.get("capabilities")));
		}
		return servers;
	}

	/** The endpoints the back end lists for its services: the name and base URL of each. */
	public List<Map<String, Object>> fetchEndpoints() throws IOException {
		return list("discovery", "endpoints");
	}

	/** The array of an answer's field, as a list of maps. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String path, final String field) throws IOException {
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		get(path, false, new ObjectReader() {
			@Override
			public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
				DmJson.readFields(jp, objectStart, new DmJson.FieldReader() {
					@Override
					public void read(String name, JsonParser p) throws IOException {
						final Object items = (field.equals(name) ? JsonListParser.getInstance().readValue(p, objectStart) : null);
						if (items != null) {
							list.addAll((List<Map<String, Object>>) items);
						}
					}
				});
				return list;
			}
		});
		return list;
	}

	// ------------------------------------------------------------------------------------------ HTTP

	private static final JsonValueReader EVENT_READER = new ObjectReader() {
		@Override
		public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
			final DmEvent event = DmEvent.obtainInstance();
			DmEvent.fromJson(jp, objectStart, event);
			return event;
		}
	};

	/** Reads past an answer whose content is not needed. */
	private static final JsonValueReader SKIP_READER = new ObjectReader() {
		@Override
		public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
			jp.skipChildren();
			return null;
		}
	};

	private static final JsonValueReader TREE_READER = new ObjectReader() {
		@Override
		public Object readValue(JsonParser jp, JsonStreamContext objectStart) throws IOException {
			return JsonMapper.getObjectMapper().readTree(jp);
		}
	};

	private JsonNode tree(String path) throws IOException {
		return (JsonNode) get(path, false, TREE_READER);
	}

	private Object get(String path, boolean useCache, JsonValueReader reader, Object... params) throws IOException {
		return send(getSettings().getServerUrl() + path + query(params), useCache, null, reader);
	}

	/**
	 * Sends a request (a POST when there is a body) and reads the answer with the reader. An error
	 * status throws a ServerException with the error code of the answer.
	 */
	private Object send(String url, boolean useCache, String body, final JsonValueReader reader) throws IOException {
		final AppServerSettings current = getSettings();
		final NetworkRequest request = NetworkRequest.create(url);
		request.body = body;
		request.timeoutMs = (int) current.getTimeoutMs();
		request.headers.put("Accept", "application/json");
		if (body != null) {
			request.headers.put("Content-Type", "application/json");
		}
		if (!useCache) {
			request.headers.put("Cache-Control", "no-cache");
		}
		final Object[] result = new Object[1];
		final IOException[] failure = new IOException[1];
		httpClient.execute(request, new ResponseHandler() {
			@Override
			public void onResponse(NetworkRequest request, int statusCode, Map<String, String> headers, InputStream stream) throws IOException {
				final InputStream input = (current.getBufferSize() > 0 ? new BufferedInputStream(stream, (int) current.getBufferSize()) : stream);
				if (statusCode >= 400) {
					failure[0] = serverError(statusCode, input);
				} else {
					result[0] = reader.readValue(input);
				}
			}

			@Override
			public void onFailure(NetworkRequest request, IOException error) {
				failure[0] = error;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return result[0];
	}

	/** The error of an answer {"errorResponse":{"errorCode":"..."}}; without one, the HTTP status is the code. */
	private static AppServerClient.ServerException serverError(int statusCode, InputStream body) {
		String code = String.valueOf(statusCode);
		try {
			final String text = (String) JsonTreeStringParser.getInstance().readValue(body);
			code = JsonMapper.getObjectMapper().readTree(text).path("errorResponse").path("errorCode").asText(code);
		} catch (IOException | RuntimeException e) {
			// not a JSON error body: the status stands
		}
		return new AppServerClient.ServerException(code);
	}

	/** The query of pairs of names and values; pairs whose value is null are left out. */
	private static String query(Object... params) {
		final StringBuilder query = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				query.append(query.length() == 0 ? '?' : '&').append(params[i]).append('=').append(encode(params[i + 1].toString()));
			}
		}
		return query.toString();
	}

	private static String join(Source[] sources) {
		final StringBuilder text = new StringBuilder();
		for (final Source source : sources) {
			text.append(text.length() == 0 ? "" : ",").append(source.name());
		}
		return text.toString();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** A reader of one JSON object; an empty answer reads as null. */
	private abstract static class ObjectReader extends JsonValueReader {
		@Override
		public Object createEmptyValue() {
			return null;
		}
	}
}
