/*
 * Stand-in for the operator's back-end server (not part of the app): a small HTTP server on loopback that answers
 * the app's server client (channels and their events, catch-up, event details, store, library, search, last played,
 * quota, purchases, sign-in, the account's settings (PIN, parental profiles, subtitle and caption choices, opt-ins),
 * server directory, service discovery, streaming sessions, images and the UI configuration). Every answer is computed from the data file beside it (backend-data.json, images/) and from the
 * request; times are in ms since the epoch. Purchases always answer unpaid. Start it alone with
 * `java backend.OperatorBackend <port> [data dir]`, or in-process with OperatorBackend.start(0, dataDir).
 */
package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * The paths (lists answer {"firstItemIndex","total","items":[events]}, channel lists {"firstChannelIndex","total",
 * "channels":[{"id","name","channelNumber","isPlayable","isEntitled","isFavorite","logos","schedule":[events]}]};
 * anchor, count, offset, limit and sort are optional):
 * GET    /channels?live=true&anchor=&count=&offset=           the line-up (with the event on air)
 * GET    /channels/events?start=&duration=|limit=&events=false&... linear events of a window, or N from start
 * GET    /channels/catchup?start=&duration=|limit=&...            catch-up events
 * GET    /events/{id}                    an event or asset (trailer, live restart, recording, recorded show or season)
 * GET    /events/{id}/related?sources=LINEAR,STORE,LIBRARY&limit=
 * GET    /events/{id}/children?category=&sort=&anchor=&limit=     seasons/episodes (store, or recordings)
 * GET    /store/classifications[/{id}]   a classification with its children
 * GET    /store/classifications/{id}/assets?sort=&anchor=&limit=
 * GET    /library/{RECORDINGS|RECORDINGS_NO_SERIES|RECORDINGS_SERIES|BOOKINGS|BOOKINGS_AND_RECORDINGS|VOD}?sort=...
 *                                        (RECORDINGS_SERIES: each recorded show once, collapsing its seasons)
 * GET    /search?q=&sources=&sort=&anchor=&limit=     GET /search/suggestions?q=&sources=&limit=
 * GET    /recommendations?sources=&limit=   GET /editorial?sources=&limit=   GET /recent?genre=&anchor=&limit=
 * GET    /watchlist?sort=&anchor=&limit=   GET /lastplayed   GET /quota   GET /servers   GET /discovery   GET /uiconfig
 * GET    /documents/{type}                 a document {"id","content"} (HTML), e.g. DOCUMENT_TYPE_RECOMMENDATIONS_UPSELL_AGREEMENT
 * POST   /purchases {"eventId","offerId"}          always 402 (unpaid)
 * POST   /recordings {"eventId","scope":"EVENT|SEASON|SERIES"}  books an airing (or its title); the recording
 * POST   /recordings/cancel {"eventId"}   POST /recordings/stop {"eventId"}   cancel or delete, stop a recording
 * POST   /favorites {"channelId","favorite"}       adds or removes a favourite channel
 * POST   /auth/login {"username","password"}       {"accountId"} or 401
 * GET    /account                          {"accountId"}
 * POST   /account/pin/check {"pin"}        {} or 403          POST /account/pin {"oldPin","newPin"}  {}, 403 or 400
 * GET    /account/profiles                 {"current","profiles":[{"id","maxRating"}]}, the profiles from the least allowed up
 * POST   /account/profiles {"profileId"}   the same answer with that profile current, or 404
 * GET    /account/settings                 {"subtitles":{"enabled","language","languages"},"closedCaptions":{...},
 *                                          "personalization","upsell"} (the opt-ins of the two agreement documents)
 * POST   /account/settings {"subtitles"|"closedCaptions":{"enabled","language"}}   the same answer after the change, or 400
 * POST   /account/optins {"documentId","accepted"}  the same answer after the change, or 404
 * POST   /sessions {"type","channelId","eventId"}  POST /sessions/{id}/keepalive   DELETE /sessions/{id}
 *        (401, device not found, for a channel of the data with "deviceRegistered": false)
 * GET    /streams/{sessionId}.m3u8   GET /images/{name}.png
 * Refusals answer {"errorResponse":{"errorCode":"400|401|402|403|404"}} with that HTTP status.
 */
public final class OperatorBackend {

    /** A refused request: the HTTP status, answered with the error body {"errorResponse":{"errorCode":"<code>"}}. */
    private static final class Refusal extends Exception {
        final int status;
        final String code;

        Refusal(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final BackendData data;
    private final String baseUrl;
    /** Open streaming sessions by id (requests are answered one at a time, on the server's thread). */
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private int sessionCount = 0;
    /** The store assets played, the latest first. */
    private final Deque<String> recent = new ArrayDeque<>();
    private String lastChannelId = "";

    private OperatorBackend(int port, File dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.dataDir = dataDir;
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        data = new BackendData(dataDir, baseUrl);
        server.createContext("/", this::handle);
    }

    /** Starts a back end on loopback; port 0 takes a free port (see {@link #baseUrl()}). */
    public static OperatorBackend start(int port, File dataDir) throws IOException {
        OperatorBackend backend = new OperatorBackend(port, dataDir);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        OperatorBackend backend = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/backend"));
        System.out.println("Operator back-end stand-in at " + backend.baseUrl());
    }

    /** The address the app's server settings point at, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/images/")) {
                File image = new File(new File(dataDir, "images"), path.substring("/images/".length()));
                if (!image.isFile() || path.contains("..")) {
                    throw new Refusal(404, "404");
                }
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else if (path.startsWith("/streams/")) {
                send(exchange, 200, "application/vnd.apple.mpegurl", playlist(path.substring("/streams/".length())).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonNode body = method.equals("POST") ? read(exchange) : null;
                JsonNode answer = answer(method, path.split("/"), query, body, System.currentTimeMillis());
                send(exchange, 200, "application/json", data.mapper.writeValueAsBytes(answer));
            }
        } catch (Refusal refusal) {
            sendError(exchange, refusal);
        } catch (RuntimeException | JsonProcessingException ex) {
            // a missing parameter, one that is not a number, or a body that is not JSON
            sendError(exchange, new Refusal(400, "400"));
        }
    }

    private void sendError(HttpExchange exchange, Refusal refusal) throws IOException {
        ObjectNode error = data.mapper.createObjectNode();
        error.putObject("errorResponse").put("errorCode", refusal.code);
        send(exchange, refusal.status, "application/json", data.mapper.writeValueAsBytes(error));
    }

    /** Computes the JSON answer of a request; parts are the path's segments (parts[0] is empty). */
    private JsonNode answer(String method, String[] parts, Map<String, String> query, JsonNode body, long now) throws Refusal {
        String first = parts.length > 1 ? parts[1] : "";
        String second = parts.length > 2 ? parts[2] : null;
        String anchor = query.get("anchor");
        int limit = Integer.parseInt(query.getOrDefault("limit", "0"));
        switch (method + " " + first) {
            case "GET channels":
                return channels(second, query, now);
            case "GET events": {
                ObjectNode event = data.event(second, now);
                if (event == null) {
                    throw new Refusal(404, "404");
                }
                String part = parts.length > 3 ? parts[3] : "";
                if (part.equals("related")) {
                    return data.page(related(event, sources(query), now), null, limit);
                } else if (part.equals("children")) {
                    return data.page(BackendData.sort(children(event, query.get("category"), now), query.get("sort")), anchor, limit);
                }
                return event;
            }
            case "GET store": {
                JsonNode node = data.classification(data.root.path("store"), parts.length > 3 ? parts[3] : "store");
                if (node == null || !"classifications".equals(second) || parts.length > 4 && !parts[4].equals("assets")) {
                    throw new Refusal(404, "404");
                }
                if (parts.length < 5) {
                    return data.classificationJson(node, true);
                }
                List<ObjectNode> assets = new ArrayList<>();
                node.path("assets").forEach(id -> assets.add(data.assetJson(data.asset(id.asText()))));
                return data.page(BackendData.sort(assets, query.get("sort")), anchor, limit);
            }
            case "GET library":
                return data.page(BackendData.sort(library(second, now), query.get("sort")), anchor, limit);
            case "GET search":
                return search("suggestions".equals(second), query.getOrDefault("q", ""), sources(query), query.get("sort"), anchor, limit, now);
            case "GET recommendations":
                return data.page(selection(sources(query), now, true), null, limit);
            case "GET editorial":
                return data.page(selection(sources(query), now, false), null, limit);
            case "GET recent": {
                List<ObjectNode> items = new ArrayList<>();
                for (String id : recent) {
                    ObjectNode asset = data.assetJson(data.asset(id));
                    if (query.getOrDefault("genre", "").isEmpty() || BackendData.firstGenre(asset).equals(query.get("genre"))) {
                        items.add(asset);
                    }
                }
                return data.page(items, anchor, limit);
            }
            case "GET watchlist": {
                List<ObjectNode> items = new ArrayList<>();
                data.account.path("watchlist").forEach(id -> items.add(data.assetJson(data.asset(id.asText()))));
                return data.page(BackendData.sort(items, query.get("sort")), anchor, limit);
            }
            case "GET lastplayed":
                return data.mapper.createObjectNode().put("channelId", lastChannelId);
            case "GET quota": {
                long used = 0;
                for (BackendData.Airing airing : data.recordings(now)) {
                    used += (Math.min(airing.end, now) - airing.start) / BackendData.MINUTE;
                }
                return data.mapper.createObjectNode().put("used", used).put("total", data.account.path("quotaMinutes").asLong());
            }
            case "POST purchases":
                if (data.event(body.path("eventId").asText(), now) == null) {
                    throw new Refusal(404, "404");
                }
                // the stand-in takes no payment: every purchase answers unpaid
                throw new Refusal(402, "402");
            case "POST recordings":
                return recording(second, body, now);
            case "POST favorites":
                if (data.channel(body.path("channelId").asText()) == null) {
                    throw new Refusal(404, "404");
                }
                data.setFavorite(body.path("channelId").asText(), body.path("favorite").asBoolean());
                return data.mapper.createObjectNode();
            case "POST auth":
                if (!body.path("username").asText().equals(data.account.path("username").asText())
                        || !body.path("password").asText().equals(data.account.path("password").asText())) {
                    throw new Refusal(401, "401");
                }
                return data.mapper.createObjectNode().put("accountId", data.account.path("id").asText());
            case "GET account":
            case "POST account":
                return account(method + " " + String.join("/", Arrays.copyOfRange(parts, 2, parts.length)), body);
            case "GET servers":
                return data.mapper.createObjectNode().set("servers", data.root.path("servers"));
            case "GET discovery": {
                ObjectNode json = data.mapper.createObjectNode();
                json.putArray("endpoints").addObject().put("name", "SessionGuard").put("baseUrl", baseUrl);
                return json;
            }
            case "POST sessions":
                if (second == null) {
                    return createSession(body, now);
                }
                // keep-alive: /sessions/{id}/keepalive
                return session(second, parts.length == 4 && parts[3].equals("keepalive") ? sessions.get(second) : null);
            case "DELETE sessions":
                return session(second, sessions.remove(second));
            case "GET uiconfig":
                return data.root.path("uiConfiguration");
            case "GET documents":
                if (!data.root.path("documents").has(second)) {
                    throw new Refusal(404, "404");
                }
                return data.root.path("documents").path(second);
            default:
                throw new Refusal(404, "404");
        }
    }

    /**
     * Books the recording of an airing still to end (scope EVENT: the airing, SEASON or SERIES: every airing of its
     * title, the stand-in's shows having one season), or cancels or stops one; the event is any event of the airing.
     * An airing of a channel outside the subscription cannot be booked (403).
     */
    private JsonNode recording(String action, JsonNode body, long now) throws Refusal {
        BackendData.Airing airing = data.airing(body.path("eventId").asText());
        if (airing == null) {
            throw new Refusal(404, "404");
        }
        if (action == null) {
            if (!airing.channel.path("entitled").asBoolean()) {
                throw new Refusal(403, "403");
            }
            if (airing.end <= now) {
                throw new Refusal(400, "400");
            }
            data.book(airing, !body.path("scope").asText().equals("EVENT"));
            return data.eventJson(airing, "rec");
        }
        if (!data.recorded(airing)) {
            throw new Refusal(404, "404");
        }
        if (action.equals("cancel")) {
            data.cancel(airing);
        } else if (action.equals("stop") && airing.start <= now && now < airing.end) {
            data.stop(airing, now);
        } else {
            throw new Refusal(400, "400");
        }
        return data.mapper.createObjectNode();
    }

    /**
     * The account's own settings, kept in memory from the data file's account on: its PIN, its parental profile and its
     * playback choices. A new PIN has 4 digits; a subtitle or caption language is one the account offers.
     */
    private JsonNode account(String request, JsonNode body) throws Refusal {
        ObjectNode account = (ObjectNode) data.account;
        switch (request) {
            case "GET ":
                return data.mapper.createObjectNode().put("accountId", account.path("id").asText());
            case "POST pin/check":
                if (!body.path("pin").asText().equals(account.path("pin").asText())) {
                    throw new Refusal(403, "403");
                }
                return data.mapper.createObjectNode();
            case "POST pin":
                if (!body.path("oldPin").asText().equals(account.path("pin").asText())) {
                    throw new Refusal(403, "403");
                }
                if (!body.path("newPin").asText().matches("\\d{4}")) {
                    throw new Refusal(400, "400");
                }
                account.put("pin", body.path("newPin").asText());
                return data.mapper.createObjectNode();
            case "POST profiles":
                for (JsonNode profile : account.path("profiles")) {
                    if (profile.path("id").asText().equals(body.path("profileId").asText())) {
                        account.put("profile", profile.path("id").asText());
                        return profiles(account);
                    }
                }
                throw new Refusal(404, "404");
            case "GET profiles":
                return profiles(account);
            case "POST settings":
                for (String kind : Arrays.asList("subtitles", "closedCaptions")) {
                    JsonNode change = body.path(kind);
                    if (change.isMissingNode()) {
                        continue;
                    }
                    ObjectNode choice = (ObjectNode) account.path("playback").path(kind);
                    if (change.hasNonNull("language")) {
                        if (!BackendData.contains(choice.path("languages"), change.path("language").asText())) {
                            throw new Refusal(400, "400");
                        }
                        choice.put("language", change.path("language").asText());
                    }
                    choice.put("enabled", change.path("enabled").asBoolean());
                }
                return settings(account);
            case "POST optins": {
                String id = body.path("documentId").asText();
                boolean known = false;
                for (JsonNode document : data.root.path("documents")) {
                    known |= document.path("id").asText().equals(id);
                }
                if (!known) {
                    throw new Refusal(404, "404");
                }
                ArrayNode optIns = (ArrayNode) account.path("optIns");
                optIns.removeIf(accepted -> accepted.asText().equals(id));
                if (body.path("accepted").asBoolean()) {
                    optIns.add(id);
                }
                return settings(account);
            }
            case "GET settings":
                return settings(account);
            default:
                throw new Refusal(404, "404");
        }
    }

    private ObjectNode profiles(ObjectNode account) {
        ObjectNode json = data.mapper.createObjectNode().put("current", account.path("profile").asText());
        json.set("profiles", account.path("profiles"));
        return json;
    }

    /** The playback choices, and whether the account accepted each of the two recommendation agreements. */
    private ObjectNode settings(ObjectNode account) {
        ObjectNode json = account.path("playback").deepCopy();
        JsonNode documents = data.root.path("documents");
        json.put("personalization", BackendData.contains(account.path("optIns"),
                documents.path("DOCUMENT_TYPE_RECOMMENDATIONS_PERSONALIZATION_AGREEMENT").path("id").asText()));
        json.put("upsell", BackendData.contains(account.path("optIns"),
                documents.path("DOCUMENT_TYPE_RECOMMENDATIONS_UPSELL_AGREEMENT").path("id").asText()));
        return json;
    }

    /**
     * /channels (the line-up, with the event on air when live=true), /channels/events (linear events) and
     * /channels/catchup (catch-up events). The events are those of [start, start + duration), or, with limit=N,
     * N events from start. The channels are count channels (0 = all) from offset channels after the anchor.
     */
    private JsonNode channels(String kind, Map<String, String> query, long now) throws Refusal {
        List<JsonNode> all = data.channels();
        int index = 0;
        if (query.containsKey("anchor")) {
            JsonNode anchor = data.channel(query.get("anchor"));
            if (anchor == null) {
                throw new Refusal(404, "404");
            }
            index = all.indexOf(anchor);
        }
        int count = Integer.parseInt(query.getOrDefault("count", "0"));
        int from = Math.max(0, Math.min(all.size(), index + Integer.parseInt(query.getOrDefault("offset", "0"))));
        int to = count > 0 ? Math.min(all.size(), from + count) : all.size();
        long start = Long.parseLong(query.getOrDefault("start", String.valueOf(now)));
        int events = Integer.parseInt(query.getOrDefault("limit", "0"));
        long end = start + Long.parseLong(query.getOrDefault("duration", "0"));
        ObjectNode json = data.mapper.createObjectNode().put("firstChannelIndex", from).put("total", all.size());
        ArrayNode items = json.putArray("channels");
        for (JsonNode channel : all.subList(from, to)) {
            ObjectNode item = data.channelJson(channel);
            ArrayNode schedule = item.putArray("schedule");
            List<BackendData.Airing> airings;
            if (kind == null) {
                airings = "true".equals(query.get("live")) ? data.airings(channel, now, now + 1) : List.of();
            } else if (kind.equals("events")) {
                airings = "false".equals(query.get("events")) ? List.of()
                        : events > 0 ? data.airingsFrom(channel, start, events) : data.airings(channel, start, end);
            } else if (kind.equals("catchup")) {
                airings = catchup(data.catchup(channel, now), start, end, events);
            } else {
                throw new Refusal(404, "404");
            }
            airings.forEach(airing -> schedule.add(data.eventJson(airing, kind != null && kind.equals("catchup") ? "catchup" : "lin")));
            items.add(item);
        }
        return json;
    }

    /** The catch-up airings in [start, end), or, with a count, the count airings from start (the latest ones when fewer follow). */
    private static List<BackendData.Airing> catchup(List<BackendData.Airing> all, long start, long end, int count) {
        if (count <= 0) {
            all.removeIf(airing -> airing.start < start || airing.start >= end);
            return all;
        }
        int first = 0;
        while (first < all.size() && all.get(first).start < start) {
            first++;
        }
        first = Math.max(0, Math.min(first, all.size() - count));
        return all.subList(first, Math.min(all.size(), first + count));
    }

    /** The children of an event: of a store show or season (no category), or of a recorded show or season
     * (RECORDINGS_SEASONS: the recorded seasons of its show, RECORDINGS_SEASON_EPISODES: the recordings of its season,
     * RECORDINGS: the recordings of its season, or of its show when it has no season). */
    private List<ObjectNode> children(ObjectNode parent, String category, long now) throws Refusal {
        if (category == null) {
            return data.children(parent.path("id").asText());
        }
        String key = category.equals("RECORDINGS_SEASONS") ? "EVENT_EXTENDED_PARAMS_SHOW_ID"
                : category.equals("RECORDINGS_SEASON_EPISODES") || category.equals("RECORDINGS")
                && parent.path("extendedParams").has("EVENT_EXTENDED_PARAMS_SEASON_ID") ? "EVENT_EXTENDED_PARAMS_SEASON_ID"
                : category.equals("RECORDINGS") ? "EVENT_EXTENDED_PARAMS_SHOW_ID" : null;
        if (key == null || !parent.path("extendedParams").has(key)) {
            throw new Refusal(400, "400");
        }
        if (category.equals("RECORDINGS_SEASONS")) {
            return data.recordedSeries("season", parent.path("extendedParams").path(key).asText(), now);
        }
        List<ObjectNode> list = library("RECORDINGS", now);
        list.removeIf(event -> !event.path("extendedParams").path(key).equals(parent.path("extendedParams").path(key)));
        return list;
    }

    /** The library lists by category; VOD (rentals) is empty, since the stand-in sells nothing. */
    private List<ObjectNode> library(String category, long now) throws Refusal {
        List<ObjectNode> list = new ArrayList<>();
        if (category.equals("RECORDINGS_SERIES")) {
            return data.recordedSeries("show", null, now);
        }
        if (Arrays.asList("RECORDINGS", "RECORDINGS_NO_SERIES", "BOOKINGS_AND_RECORDINGS").contains(category)) {
            data.recordings(now).forEach(airing -> list.add(data.eventJson(airing, "rec")));
        } else if (!Arrays.asList("BOOKINGS", "VOD").contains(category)) {
            throw new Refusal(404, "404");
        }
        if (category.startsWith("BOOKINGS")) {
            data.bookings(now).forEach(airing -> list.add(data.eventJson(airing, "rec")));
        }
        if (category.equals("RECORDINGS_NO_SERIES")) {
            list.removeIf(event -> !event.path("type").asText().equals("EVENT_CONTENT_TYPE_STANDALONE"));
        }
        return list;
    }

    /** Events of the given sources that share the event's first genre. */
    private List<ObjectNode> related(ObjectNode event, List<String> sources, long now) {
        List<ObjectNode> list = new ArrayList<>();
        for (String source : sources) {
            for (ObjectNode item : data.domain(source, now)) {
                if (BackendData.firstGenre(item).equals(BackendData.firstGenre(event))
                        && !item.path("title").asText().equals(event.path("title").asText())) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /** "For you" (the account's genres) or the editors' picks (flagged editorial) among the sources. */
    private List<ObjectNode> selection(List<String> sources, long now, boolean forYou) {
        List<ObjectNode> list = new ArrayList<>();
        for (String source : sources) {
            for (ObjectNode item : data.domain(source, now)) {
                boolean picked = forYou ? BackendData.genres(item).stream().anyMatch(genre -> BackendData.contains(data.account.path("genres"), genre))
                        : editorial(item);
                if (picked) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    private boolean editorial(ObjectNode item) {
        JsonNode asset = data.asset(item.path("id").asText());
        if (asset != null) {
            return asset.path("editorial").asBoolean();
        }
        for (JsonNode program : data.channel(item.path("channelId").asText()).path("programs")) {
            if (program.path("title").asText().equals(item.path("title").asText())) {
                return program.path("editorial").asBoolean();
            }
        }
        return false;
    }

    /** /search/suggestions (the distinct matching titles) and /search (the matching events, sorted and paged). */
    private JsonNode search(boolean suggestions, String q, List<String> sources, String sort, String anchor, int limit, long now) {
        List<ObjectNode> matches = new ArrayList<>();
        for (String source : sources) {
            for (ObjectNode item : data.domain(source, now)) {
                if (item.path("title").asText().toLowerCase().contains(q.toLowerCase())) {
                    matches.add(item);
                }
            }
        }
        if (!suggestions) {
            return data.page(BackendData.sort(matches, sort), anchor, limit);
        }
        Set<String> titles = new LinkedHashSet<>();
        matches.forEach(item -> titles.add(item.path("title").asText()));
        ObjectNode json = data.mapper.createObjectNode();
        ArrayNode list = json.putArray("suggestions");
        titles.stream().limit(limit > 0 ? limit : titles.size()).forEach(title -> list.addObject().put("type", "name").put("name", title));
        return json;
    }

    /**
     * Opens a streaming session for {"type":"LINEAR|PVR|VOD|TRAILER|LIVE_RESTART","channelId":...,"eventId":...}: a
     * linear session needs an entitled, playable channel that knows the device, the others an available event; a VOD
     * asset with offers is refused, since the stand-in sells nothing.
     */
    private ObjectNode createSession(JsonNode body, long now) throws Refusal {
        String type = body.path("type").asText();
        JsonNode channel = data.channel(body.path("channelId").asText());
        ObjectNode event = body.hasNonNull("eventId") ? data.event(body.path("eventId").asText(), now) : null;
        if (type.equals("LINEAR") ? channel == null : event == null) {
            throw new Refusal(404, "404");
        }
        JsonNode params = type.equals("LINEAR") ? data.eventJson(data.airings(channel, now, now + 1).get(0), "lin").path("extendedParams")
                : event.path("extendedParams");
        if (!params.path("EVENT_EXTENDED_PARAMS_IS_ENTITLED").asBoolean() || !params.path("EVENT_EXTENDED_PARAMS_IS_PLAYABLE").asBoolean()) {
            throw new Refusal(403, "403");
        }
        // a channel whose provider has no record of this device ("deviceRegistered": false) refuses it: device not found
        if (type.equals("LINEAR") && !channel.path("deviceRegistered").asBoolean(true)) {
            throw new Refusal(401, "401");
        }
        String id = "session-" + (++sessionCount);
        ObjectNode session = data.mapper.createObjectNode().put("sessionId", id).put("playbackUrl", baseUrl + "/streams/" + id + ".m3u8");
        session.putObject("extendedParams");
        if (type.equals("LINEAR")) {
            lastChannelId = channel.path("id").asText();
        } else if (type.equals("PVR") || type.equals("LIVE_RESTART")) {
            // recordings and restarts play the captured airing
            ((ObjectNode) session.path("extendedParams"))
                    .put("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_ASSET_CAPTURE_START_TIME", event.path("startTime").asLong())
                    .put("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_ASSET_CAPTURE_END_TIME", event.path("startTime").asLong() + event.path("duration").asLong());
        } else if (type.equals("VOD")) {
            recent.remove(event.path("id").asText());
            recent.addFirst(event.path("id").asText());
        }
        JsonNode owner = channel != null ? channel : data.channel(event.path("channelId").asText());
        JsonNode restricted = owner != null && owner.has("restrictedTrickmodes") ? owner.path("restrictedTrickmodes") : data.mapper.createArrayNode();
        ((ObjectNode) session.path("extendedParams")).put("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_RESTRICT_TRICKMODES_FLAG", restricted.size() > 0)
                .set("STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_RESTRICT_TRICKMODES_LIST", restricted);
        session.put("duration", type.equals("LINEAR") ? 0 : event.path("duration").asLong());
        sessions.put(id, session);
        return session;
    }

    private static ObjectNode session(String id, ObjectNode session) throws Refusal {
        if (session == null) {
            throw new Refusal(404, "404");
        }
        return session;
    }

    /** The HLS playlist of an open session: a live window for linear sessions, the whole asset for the others. */
    private String playlist(String name) throws Refusal {
        ObjectNode session = sessions.get(name.replace(".m3u8", ""));
        if (session == null) {
            throw new Refusal(404, "404");
        }
        long seconds = session.path("duration").asLong() / 1000;
        if (seconds == 0) {
            long sequence = System.currentTimeMillis() / 10_000;
            return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n#EXTINF:10.0,\n" + sequence + ".ts\n";
        }
        return "#EXTM3U\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:" + seconds + ".0,\ncontent.ts\n#EXT-X-ENDLIST\n";
    }

    private static List<String> sources(Map<String, String> query) {
        return Arrays.asList(query.getOrDefault("sources", "LINEAR,STORE,LIBRARY").split(","));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private JsonNode read(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        return bytes.length == 0 ? data.mapper.createObjectNode() : data.mapper.readTree(bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
