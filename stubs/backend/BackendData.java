// Part of the operator back-end stand-in (see OperatorBackend.java), not of the app.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the data file of the back-end stand-in and computes the answers from it. Each channel's programmes follow
 * one another from midnight UTC and repeat every cycle (a day when their minutes add up to 24 hours), so the events
 * of any time window, the catch-up events and the event on air are computed, not stored.
 */
final class BackendData {

    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;
    private static final String EVENT = "EVENT_EXTENDED_PARAMS_";
    private static final String CLASSIFICATION = "STORE_CLASSIFICATION_EXTENDED_PARAMS_";
    /** Ids of computed events: the kind (linear, catch-up, live restart, recording), the channel and the start. */
    private static final Pattern AIRING_ID = Pattern.compile("(lin|catchup|restart|rec)\\.(.+)\\.(\\d+)");
    /** Ids of a recorded show or season: the level and the show's or season's id. */
    private static final Pattern SERIES_ID = Pattern.compile("rec(show|season)\\.(.+)");

    final ObjectMapper mapper = new ObjectMapper();
    final JsonNode root;
    final JsonNode account;
    private final String baseUrl;
    private final long catchupWindow;
    private final Map<String, JsonNode> assets = new LinkedHashMap<>();
    private final Map<String, int[]> imageSizes = new HashMap<>();
    /** Airings booked one at a time, and airings taken out of their show's recording, by key(airing). */
    private final Set<String> booked = new HashSet<>();
    private final Set<String> cancelled = new HashSet<>();
    /** Recordings stopped before their airing ended: the time each stopped. */
    private final Map<String, Long> stopped = new HashMap<>();

    /** One airing of a programme: the channel, the programme, its times and the number of its cycle. */
    static final class Airing {
        final JsonNode channel;
        final JsonNode program;
        final long start;
        final long end;
        final long cycle;

        Airing(JsonNode channel, JsonNode program, long start, long end, long cycle) {
            this.channel = channel;
            this.program = program;
            this.start = start;
            this.end = end;
            this.cycle = cycle;
        }
    }

    BackendData(File dataDir, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        root = mapper.readTree(new File(dataDir, "backend-data.json"));
        account = root.path("account");
        catchupWindow = root.path("catchupDays").asLong() * DAY;
        for (JsonNode asset : root.path("assets")) {
            assets.put(asset.path("id").asText(), asset);
        }
        File[] images = new File(dataDir, "images").listFiles((dir, name) -> name.endsWith(".png"));
        for (File image : images != null ? images : new File[0]) {
            // the size is in the PNG header: width and height follow the 8-byte signature and the IHDR chunk head
            try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
                in.skipBytes(16);
                imageSizes.put(image.getName().replace(".png", ""), new int[] {in.readInt(), in.readInt()});
            }
        }
    }

    // ---------------------------------------------------------------------------------------------- schedule

    List<JsonNode> channels() {
        List<JsonNode> list = new ArrayList<>();
        root.path("channels").forEach(list::add);
        return list;
    }

    JsonNode channel(String id) {
        for (JsonNode channel : root.path("channels")) {
            if (channel.path("id").asText().equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /** The airings of a channel that overlap [from, to). */
    List<Airing> airings(JsonNode channel, long from, long to) {
        List<Airing> list = new ArrayList<>();
        long length = 0;
        for (JsonNode program : channel.path("programs")) {
            length += program.path("minutes").asLong() * MINUTE;
        }
        for (long cycle = Math.floorDiv(from, length); cycle * length < to; cycle++) {
            long start = cycle * length;
            for (JsonNode program : channel.path("programs")) {
                long end = start + program.path("minutes").asLong() * MINUTE;
                if (end > from && start < to) {
                    list.add(new Airing(channel, program, start, end, cycle));
                }
                start = end;
            }
        }
        return list;
    }

    /** The airing on at a time, then the next ones: count airings in all. */
    List<Airing> airingsFrom(JsonNode channel, long from, int count) {
        List<Airing> list = new ArrayList<>();
        for (long to = from + DAY; list.size() < count; from = to, to += DAY) {
            for (Airing airing : airings(channel, from, to)) {
                if (list.size() < count && (list.isEmpty() || airing.start > list.get(list.size() - 1).start)) {
                    list.add(airing);
                }
            }
        }
        return list;
    }

    /** The airings of a catch-up channel that have ended within the catch-up window. */
    List<Airing> catchup(JsonNode channel, long now) {
        List<Airing> list = new ArrayList<>();
        if (channel.path("catchup").asBoolean()) {
            for (Airing airing : airings(channel, now - catchupWindow, now)) {
                if (airing.start >= now - catchupWindow && airing.end <= now) {
                    list.add(airing);
                }
            }
        }
        return list;
    }

    /** An airing's key: its channel and start, shared by its linear, catch-up and recording events. */
    private static String key(Airing airing) {
        return airing.channel.path("id").asText() + "." + airing.start;
    }

    /** Whether an airing is recorded (or booked): booked alone, or of a recorded title and not cancelled. */
    boolean recorded(Airing airing) {
        if (cancelled.contains(key(airing))) {
            return false;
        }
        if (booked.contains(key(airing))) {
            return true;
        }
        for (JsonNode title : account.path("recordings")) {
            if (title.asText().equals(airing.program.path("title").asText())) {
                return true;
            }
        }
        return false;
    }

    /** The recordings of the account's recorded titles: started within the catch-up window (ended or on air). */
    List<Airing> recordings(long now) {
        List<Airing> list = new ArrayList<>();
        for (JsonNode channel : root.path("channels")) {
            for (Airing airing : airings(channel, now - catchupWindow, now)) {
                if (airing.start >= now - catchupWindow && recorded(airing)) {
                    list.add(airing);
                }
            }
        }
        list.sort(Comparator.comparingLong(airing -> airing.start));
        return list;
    }

    /** The bookings of the account's recorded titles: the airings still to start within a day. */
    List<Airing> bookings(long now) {
        List<Airing> list = new ArrayList<>();
        for (JsonNode channel : root.path("channels")) {
            for (Airing airing : airings(channel, now, now + DAY)) {
                if (airing.start >= now && recorded(airing)) {
                    list.add(airing);
                }
            }
        }
        list.sort(Comparator.comparingLong(airing -> airing.start));
        return list;
    }

    /**
     * The recorded shows ("show", each with the count of its recorded seasons) or the recorded seasons of a show or of
     * all ("season", each with the count of its recorded episodes), as events that collapse the recordings under them.
     */
    List<ObjectNode> recordedSeries(String level, String showId, long now) {
        Map<String, List<ObjectNode>> groups = new LinkedHashMap<>();
        for (Airing airing : recordings(now)) {
            ObjectNode episode = eventJson(airing, "rec");
            JsonNode params = episode.path("extendedParams");
            if (params.has(EVENT + "SHOW_ID") && (showId == null || params.path(EVENT + "SHOW_ID").asText().equals(showId))) {
                String key = params.path(EVENT + (level.equals("show") ? "SHOW_ID" : "SEASON_ID")).asText();
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(episode);
            }
        }
        List<ObjectNode> list = new ArrayList<>();
        groups.forEach((id, episodes) -> {
            ObjectNode latest = episodes.get(episodes.size() - 1);
            JsonNode latestParams = latest.path("extendedParams");
            ObjectNode json = mapper.createObjectNode().put("id", "rec" + level + "." + id).put("title", latest.path("title").asText())
                    .put("source", "EVENT_SOURCE_TYPE_PVR").put("type", "EVENT_CONTENT_TYPE_" + level.toUpperCase())
                    .put("startTime", latest.path("startTime").asLong());
            json.putArray("images");
            ObjectNode params = json.putObject("extendedParams").put(EVENT + "SHOW_ID", latestParams.path(EVENT + "SHOW_ID").asText());
            if (level.equals("show")) {
                params.put(EVENT + "COLLAPSED_ITEMS_COUNT", (int) episodes.stream()
                        .map(episode -> episode.path("extendedParams").path(EVENT + "SEASON_ID").asText()).distinct().count())
                        .put(EVENT + "COLLAPSED_ITEMS_CONTENT_TYPE", "season");
            } else {
                params.put(EVENT + "SEASON_ID", id).put(EVENT + "SEASON_NUMBER", latestParams.path(EVENT + "SEASON_NUMBER").asText())
                        .put(EVENT + "COLLAPSED_ITEMS_COUNT", episodes.size()).put(EVENT + "COLLAPSED_ITEMS_CONTENT_TYPE", "episode");
            }
            list.add(json);
        });
        return list;
    }

    /** Books an airing, or with wholeShow every airing of its title. */
    void book(Airing airing, boolean wholeShow) {
        cancelled.remove(key(airing));
        String title = airing.program.path("title").asText();
        if (!wholeShow) {
            booked.add(key(airing));
        } else if (!contains(account.path("recordings"), title)) {
            ((ArrayNode) account.path("recordings")).add(title);
        }
    }

    /** Cancels the booking, or deletes the recording, of an airing. */
    void cancel(Airing airing) {
        booked.remove(key(airing));
        cancelled.add(key(airing));
        stopped.remove(key(airing));
    }

    /** Ends the recording of an airing on air now. */
    void stop(Airing airing, long now) {
        stopped.put(key(airing), now);
    }

    void setFavorite(String channelId, boolean favorite) {
        ArrayNode favorites = (ArrayNode) account.path("favorites");
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (favorites.get(i).asText().equals(channelId)) {
                favorites.remove(i);
            }
        }
        if (favorite) {
            favorites.add(channelId);
        }
    }

    // ---------------------------------------------------------------------------------------------- rendering

    ObjectNode image(String name, String type) {
        int[] size = imageSizes.getOrDefault(name, new int[2]);
        return mapper.createObjectNode().put("type", type).put("mimeType", "image/png")
                .put("width", size[0]).put("height", size[1]).put("url", imageUrl(name));
    }

    private String imageUrl(String name) {
        return baseUrl + "/images/" + name + ".png";
    }

    ObjectNode channelJson(JsonNode channel) {
        String id = channel.path("id").asText();
        ObjectNode json = mapper.createObjectNode().put("id", id).put("name", channel.path("name").asText())
                .put("channelNumber", channel.path("number").asInt())
                .put("isPlayable", channel.path("playable").asBoolean())
                .put("isEntitled", channel.path("entitled").asBoolean())
                .put("isFavorite", contains(account.path("favorites"), id));
        json.putArray("logos").add(image(channel.path("logo").asText(), "regular"));
        return json;
    }

    /** An airing as an event of a kind: "lin" (linear), "catchup", "restart" (live restart) or "rec" (recording). */
    ObjectNode eventJson(Airing airing, String kind) {
        JsonNode channel = airing.channel;
        JsonNode program = airing.program;
        String id = kind + "." + channel.path("id").asText() + "." + airing.start;
        String source = kind.equals("lin") ? "LINEAR" : kind.equals("catchup") ? "CATCHUP"
                : kind.equals("restart") ? "LIVE_RESTART" : "PVR";
        ObjectNode json = mapper.createObjectNode().put("id", id).put("title", program.path("title").asText())
                .put("source", "EVENT_SOURCE_TYPE_" + source)
                .put("type", program.has("show") ? "EVENT_CONTENT_TYPE_EPISODE" : "EVENT_CONTENT_TYPE_STANDALONE")
                .put("channelId", channel.path("id").asText()).put("channelName", channel.path("name").asText())
                .put("channelNumber", channel.path("number").asInt())
                .put("startTime", airing.start).put("duration", airing.end - airing.start);
        boolean stoppedEarly = kind.equals("rec") && stopped.containsKey(key(airing));
        if (stoppedEarly) {
            json.put("duration", stopped.get(key(airing)) - airing.start);
        }
        json.putArray("images");
        boolean restartable = channel.path("restart").asBoolean() && !kind.equals("restart");
        ObjectNode params = json.putObject("extendedParams");
        params.put(EVENT + "GENRES", String.join("!", texts(program.path("genres"))))
                .put(EVENT + "PARENTAL_RATING", program.path("rating").asInt())
                .put(EVENT + "IS_ENTITLED", channel.path("entitled").asBoolean())
                .put(EVENT + "IS_PLAYABLE", channel.path("playable").asBoolean())
                .put(EVENT + "IS_CATCHUP", channel.path("catchup").asBoolean())
                .put(EVENT + "IS_RESTARTABLE", restartable)
                .put(EVENT + "IS_RECORDED", recorded(airing))
                .put(EVENT + "IS_PARTIALLY_RECORDED", stoppedEarly);
        if (program.has("synopsis")) {
            params.put(EVENT + "SYNOPSIS", program.path("synopsis").asText());
        }
        if (restartable) {
            params.put(EVENT + "LIVE_RESTART_ID", "restart." + channel.path("id").asText() + "." + airing.start);
        }
        if (kind.equals("restart")) {
            params.put(EVENT + "CONTENT_ID", id);
        }
        if (program.has("show")) {
            String show = program.path("show").asText();
            params.put(EVENT + "SHOW_ID", show).put(EVENT + "SEASON_ID", show + "-s" + program.path("season").asInt())
                    .put(EVENT + "SEASON_NUMBER", program.path("season").asText())
                    .put(EVENT + "EPISODE_NUMBER", String.valueOf(Math.floorMod(airing.cycle, program.path("episodes").asLong(1)) + 1));
        }
        return json;
    }

    JsonNode asset(String id) {
        return assets.get(id);
    }

    ObjectNode assetJson(JsonNode asset) {
        String id = asset.path("id").asText();
        ObjectNode json = mapper.createObjectNode().put("id", id).put("title", asset.path("title").asText())
                .put("source", "EVENT_SOURCE_TYPE_VOD").put("type", "EVENT_CONTENT_TYPE_" + asset.path("type").asText())
                .put("startTime", LocalDate.parse(asset.path("published").asText()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
                .put("duration", asset.path("minutes").asLong() * MINUTE);
        json.putArray("images").add(image(asset.path("poster").asText(), "poster"));
        JsonNode offers = asset.path("offers");
        ObjectNode params = json.putObject("extendedParams");
        params.put(EVENT + "GENRES", String.join("!", texts(asset.path("genres"))))
                .put(EVENT + "IS_ENTITLED", offers.size() == 0)
                .put(EVENT + "IS_PLAYABLE", true)
                .put(EVENT + "IS_WATCHLIST_ITEM", contains(account.path("watchlist"), id))
                .put(EVENT + "PARENTAL_RATING", asset.path("rating").asInt());
        for (String[] field : new String[][] {{"synopsis", "SYNOPSIS"}, {"trailer", "TRAILER_ID"}}) {
            if (asset.has(field[0])) {
                params.put(EVENT + field[1], asset.path(field[0]).asText());
            }
        }
        for (String[] field : new String[][] {{"year", "PRODUCTION_YEAR"}, {"stars", "STAR_RATING"}}) {
            if (asset.has(field[0])) {
                params.put(EVENT + field[1], asset.path(field[0]).asInt());
            }
        }
        if (asset.has("trailerOf")) {
            params.put(EVENT + "IS_TRAILER", true).put(EVENT + "TRAILER_PARENT_ID", asset.path("trailerOf").asText());
        }
        if (offers.size() > 0) {
            params.putObject(EVENT + "PURCHASES").set("offers", offers);
        }
        if (asset.has("branding")) {
            params.set(EVENT + "BRANDING", branding(asset.path("branding")));
        }
        String type = asset.path("type").asText();
        if (type.equals("SHOW") || type.equals("SEASON")) {
            params.put(EVENT + "COLLAPSED_ITEMS_COUNT", children(id).size())
                    .put(EVENT + "COLLAPSED_ITEMS_CONTENT_TYPE", type.equals("SHOW") ? "season" : "episode");
        }
        if (type.equals("EPISODE")) {
            String season = asset.path("parent").asText();
            params.put(EVENT + "SEASON_ID", season).put(EVENT + "SHOW_ID", assets.get(season).path("parent").asText())
                    .put(EVENT + "SEASON_NUMBER", asset.path("season").asText())
                    .put(EVENT + "EPISODE_NUMBER", asset.path("episode").asText());
        }
        return json;
    }

    /** The assets whose parent is the given show or season. */
    List<ObjectNode> children(String parentId) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode asset : assets.values()) {
            if (asset.path("parent").asText().equals(parentId)) {
                list.add(assetJson(asset));
            }
        }
        return list;
    }

    private ObjectNode branding(JsonNode branding) {
        return mapper.createObjectNode().put("logo", imageUrl(branding.path("logo").asText()))
                .put("image", imageUrl(branding.path("image").asText()));
    }

    /** A store classification with its children (without theirs). */
    ObjectNode classificationJson(JsonNode node, boolean withChildren) {
        ObjectNode json = mapper.createObjectNode().put("id", node.path("id").asText())
                .put("title", node.path("title").asText()).put("displayType", node.path("displayType").asText());
        ArrayNode images = json.putArray("images");
        if (node.has("logo")) {
            images.add(image(node.path("logo").asText(), "regular"));
        }
        ObjectNode params = json.putObject("extendedParams").put(CLASSIFICATION + "EDITORIAL", node.path("editorial").asBoolean());
        if (node.has("branding")) {
            params.set(CLASSIFICATION + "BRANDING", branding(node.path("branding")));
        }
        if (withChildren) {
            ArrayNode children = json.putObject("classifications").put("total", node.path("children").size()).putArray("items");
            node.path("children").forEach(child -> children.add(classificationJson(child, false)));
        }
        return json;
    }

    /** The classification with the given id under a node (the node itself included), or null. */
    JsonNode classification(JsonNode node, String id) {
        if (node.path("id").asText().equals(id)) {
            return node;
        }
        for (JsonNode child : node.path("children")) {
            JsonNode found = classification(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------- lookups and lists

    /** Any event or asset by id; null when there is none (or a computed one is not available now). */
    ObjectNode event(String id, long now) {
        Matcher matcher = AIRING_ID.matcher(id);
        Matcher series = SERIES_ID.matcher(id);
        if (series.matches()) {
            return recordedSeries(series.group(1), null, now).stream()
                    .filter(event -> event.path("id").asText().equals(id)).findFirst().orElse(null);
        } else if (!matcher.matches()) {
            return assets.containsKey(id) ? assetJson(assets.get(id)) : null;
        }
        String kind = matcher.group(1);
        Airing airing = airing(id);
        if (airing == null) {
            return null;
        }
        JsonNode channel = airing.channel;
        long start = airing.start;
        boolean available = kind.equals("lin")
                || kind.equals("catchup") && catchup(channel, now).stream().anyMatch(a -> a.start == start)
                || kind.equals("restart") && channel.path("restart").asBoolean() && start <= now && start >= now - catchupWindow
                || kind.equals("rec") && recorded(airing) && start >= now - catchupWindow && start < now + DAY;
        return available ? eventJson(airing, kind) : null;
    }

    /** The airing of a computed event id of any kind; null when the id names none. */
    Airing airing(String id) {
        Matcher matcher = AIRING_ID.matcher(id);
        JsonNode channel = matcher.matches() ? channel(matcher.group(2)) : null;
        if (channel != null) {
            long start = Long.parseLong(matcher.group(3));
            for (Airing airing : airings(channel, start, start + 1)) {
                if (airing.start == start) {
                    return airing;
                }
            }
        }
        return null;
    }

    /** What a source offers: LINEAR the linear events of the coming day, STORE the store's titles, LIBRARY the recordings. */
    List<ObjectNode> domain(String source, long now) {
        List<ObjectNode> list = new ArrayList<>();
        if (source.equals("LINEAR")) {
            for (JsonNode channel : root.path("channels")) {
                airings(channel, now, now + DAY).forEach(airing -> list.add(eventJson(airing, "lin")));
            }
            list.sort(Comparator.comparingLong(event -> event.path("startTime").asLong()));
        } else if (source.equals("STORE")) {
            for (JsonNode asset : assets.values()) {
                if (!asset.has("parent") && !asset.has("trailerOf")) {
                    list.add(assetJson(asset));
                }
            }
        } else if (source.equals("LIBRARY")) {
            recordings(now).forEach(airing -> list.add(eventJson(airing, "rec")));
        }
        return list;
    }

    static String firstGenre(JsonNode event) {
        return event.path("extendedParams").path(EVENT + "GENRES").asText().split("!")[0];
    }

    static List<String> genres(JsonNode event) {
        return List.of(event.path("extendedParams").path(EVENT + "GENRES").asText().split("!"));
    }

    /** Sorts by a sort order: EDITORIAL (or none) keeps the order, TITLE, DATE_ASCENDING or DATE_DESCENDING. */
    static List<ObjectNode> sort(List<ObjectNode> items, String order) {
        Comparator<ObjectNode> byDate = Comparator.comparingLong(item -> item.path("startTime").asLong());
        if ("TITLE".equals(order)) {
            items.sort(Comparator.comparing(item -> item.path("title").asText()));
        } else if ("DATE_ASCENDING".equals(order)) {
            items.sort(byDate);
        } else if ("DATE_DESCENDING".equals(order)) {
            items.sort(byDate.reversed());
        }
        return items;
    }

    /** A page of a list: the items after the anchor (from the first when there is none), at most limit (0 = all). */
    ObjectNode page(List<ObjectNode> items, String anchor, int limit) {
        int first = 0;
        for (int i = 0; anchor != null && i < items.size(); i++) {
            if (items.get(i).path("id").asText().equals(anchor)) {
                first = i + 1;
            }
        }
        int last = limit > 0 ? Math.min(items.size(), first + limit) : items.size();
        ObjectNode json = mapper.createObjectNode().put("firstItemIndex", first).put("total", items.size());
        json.putArray("items").addAll(items.subList(first, last));
        return json;
    }

    static boolean contains(JsonNode array, String value) {
        return texts(array).contains(value);
    }

    static List<String> texts(JsonNode array) {
        List<String> list = new ArrayList<>();
        array.forEach(node -> list.add(node.asText()));
        return list;
    }
}
