/*
 * Walks the full-content screens through AppDriver with native graphics, because tiles and guide
 * cells draw their titles themselves and only drawn() and touch() find them. The tests cover a
 * store category and its sort, a shop and a series, catch-up days, the watchlist and deleting a
 * recording, and recorded series down to AppCache's paging.
 */
package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.AppCacheTest;
import com.cisco.veop.client.screens.FullContentScreen.FullContentType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Browsing in full: the store's categories and shops, a row's title, a channel's catch-up days, Manage recordings, the
 * library's recorded series.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
    private AppDriver app;

    @After
    public void stop() {
        app.stop();
    }

    private void signIn(String size) throws Exception {
        app = new AppDriver(size);
        app.signIn("viewer", "standin");
    }

    /** The titles the screen draws, from left to right. */
    private List<String> inOrder(String... titles) {
        // Orders the titles by the x of each drawn text's middle, which gives their left-to-right
        // order on screen; a title that is not drawn makes the sort throw.
        return List.of(titles).stream().sorted((a, b) -> Float.compare(app.drawnAt(a)[0], app.drawnAt(b)[0])).collect(Collectors.toList());
    }

    @Test
    public void aStoreCategoryShowsItsTitlesInFullAndItsSortMenuReordersThem() throws Exception {
        signIn("tablet");
        app.tap("Store");
        app.tap("Movies");
        // The default FEATURED order puts THE LONG HARBOUR first, and texts() holds only the
        // header, SORT and the current order, because the tiles draw their titles themselves.
        assertEquals(List.of("THE LONG HARBOUR", "QUIET ORBIT", "PAPER BOATS"), inOrder("PAPER BOATS", "QUIET ORBIT", "THE LONG HARBOUR"));
        assertEquals(List.of("Movies", "SORT", "FEATURED"), app.texts());

        app.tap("SORT");
        app.tap("TITLE");
        assertEquals(List.of("PAPER BOATS", "QUIET ORBIT", "THE LONG HARBOUR"), inOrder("THE LONG HARBOUR", "QUIET ORBIT", "PAPER BOATS"));
    }

    @Test
    public void aShopOpensItsCategoriesAndAShowItsEpisodes() throws Exception {
        signIn("tablet");
        app.tap("Store");
        app.tap("Family Shop");
        app.touch("Family Films");
        // The shop's category shows only its own films: PAPER BOATS is drawn, but QUIET ORBIT from
        // Movies is not.
        assertNotNull(app.drawnAt("PAPER BOATS"));
        assertNull(app.drawnAt("QUIET ORBIT"));

        app.press(KeyEvent.KEYCODE_BACK);
        app.press(KeyEvent.KEYCODE_BACK);
        app.tap("Series");
        app.touch("COASTLINE DIARIES"); // the show: its season
        app.touch("COASTLINE DIARIES"); // the season: its episodes
        assertNotNull(app.drawnAt("STORM FRONT"));
        app.touch("LOW TIDE");
        assertTrue(app.texts().containsAll(List.of("LOW TIDE", "S1 E1", "PLAY")));
    }

    @Test
    public void aChannelsCatchupListsTodaySinceMidnightAndTheEventsOfAnEarlierDay() throws Exception {
        signIn("phone");
        app.tap("Guide");
        app.swipe(600, 1300, 600, 1300); // the first-time tip goes on a tap
        app.settle();
        app.tap("TODAY");
        app.touch("CATCH-UP");
        app.touch(GuideTest.airing(0, System.currentTimeMillis())[0]); // the first channel's tile
        long now = System.currentTimeMillis();
        // Collects the events of the shown catch-up items, skipping items that have no event.
        List<DmEvent> today = app.find(EventScrollerItem.class).stream().map(EventScrollerItem::getEventScrollerItemEvent)
                .filter(event -> event != null).collect(Collectors.toList());
        // Today runs from the UTC day's start, now minus now % DAY, up to now: each listed event
        // started within it and has already ended.
        assertTrue(today.stream().allMatch(event -> event.startTime >= now - now % GuideTest.DAY && event.getEndTime() <= now));
        // Before 6 AM UTC no programme of the day has ended, so the list must be empty; at 07:00
        // UTC it must not be.
        assertEquals(now % GuideTest.DAY >= 6 * 3600000L, !today.isEmpty()); // the day's first programme ends at 6 AM UTC

        app.tap("CATCH-UP");
        // The day picker labels yesterday with the uppercased weekday and day of month, in the
        // default zone and locale.
        String yesterday = new SimpleDateFormat("EEE d").format(System.currentTimeMillis() - GuideTest.DAY).toUpperCase();
        app.tap(yesterday);
        assertEquals(List.of("Stand-in One", "CATCH-UP", yesterday), app.texts());
        String prefix = new SimpleDateFormat("EEE d MMM - ").format(System.currentTimeMillis() - GuideTest.DAY);
        assertNotNull(app.drawnAt("NIGHT LOOP"));
        // Every drawn airing, recognised by its em dash, starts with yesterday's day-and-month
        // prefix.
        assertTrue(app.drawn().keySet().stream().filter(text -> text.contains("—")).allMatch(text -> text.startsWith(prefix)));
    }

    @Test
    public void manageRecordingsDeletesARecordingAndARowTitleShowsTheWatchlistInFull() throws Exception {
        signIn("tablet");
        app.tap("Library");
        app.tap("Watchlist");
        assertNotNull(app.drawnAt("QUIET ORBIT"));
        assertNotNull(app.drawnAt("COASTLINE DIARIES"));
        app.press(KeyEvent.KEYCODE_BACK);

        app.tap("Recordings");
        String yesterday = new SimpleDateFormat("EEE d MMM - ").format(System.currentTimeMillis() - GuideTest.DAY);
        app.touch(app.drawn().keySet().stream().filter(text -> text.startsWith(yesterday)).findFirst().get()); // an ended recording
        // The third text of the detail screen is the airing label, kept to check later that it is
        // no longer drawn.
        String airing = app.texts().get(2);
        app.tap("DELETE RECORDING");
        assertFalse(app.texts().contains("DELETE RECORDING"));
        // Going back twice and opening Recordings again loads the list afresh: the series remains,
        // and the deleted airing does not.
        app.press(KeyEvent.KEYCODE_BACK);
        app.press(KeyEvent.KEYCODE_BACK);
        app.tap("Recordings");
        assertNotNull(app.drawnAt("HARBOUR LIGHTS"));
        assertNull(app.drawnAt(airing));
    }

    @Test
    public void aRecordedShowOpensItsSeasonAndTheSeasonItsEpisodesEachWithItsAiring() throws Exception {
        signIn("tablet");
        app.tap("Library");
        // The hub's rows load in the background; this waits until at least one text lies between
        // the Series header and Manage recordings.
        app.await(() -> app.texts().indexOf("Manage recordings") > app.texts().indexOf("Series") + 1);
        List<String> hub = app.texts();
        assertEquals(List.of("Harbour Lights"), hub.subList(hub.indexOf("Series") + 1, hub.indexOf("Manage recordings")));
        // Takes the last TextView saying Harbour Lights, the Series row's tile, where tap() would
        // take the first, and climbs to its clickable parent.
        View show = app.find(TextView.class).stream().filter(view -> "Harbour Lights".contentEquals(view.getText())).reduce((a, b) -> b).get();
        while (!show.isClickable()) {
            show = (View) show.getParent();
        }
        show.performClick(); // the Series row's tile
        List<String> types = new ArrayList<>();
        // types is refilled on each poll, so it holds only the latest items once one has an event;
        // the show must open to exactly one season.
        app.await(() -> {
            types.clear();
            app.find(EventScrollerItem.class).stream().filter(item -> item.getEventScrollerItemEvent() != null)
                    .forEach(item -> types.add(item.getEventScrollerItemEvent().type));
            return !types.isEmpty();
        });
        assertEquals(List.of("EVENT_CONTENT_TYPE_SEASON"), types);

        app.touch("HARBOUR LIGHTS"); // the season
        long now = System.currentTimeMillis();
        String yesterday = new SimpleDateFormat("EEE d MMM - ").format(now - GuideTest.DAY);
        String dayBefore = new SimpleDateFormat("EEE d MMM - ").format(now - 2 * GuideTest.DAY);
        // Waits for yesterday's airing to be drawn; the episodes of the day before must be drawn
        // along with it.
        app.await(() -> app.drawn().keySet().stream().anyMatch(text -> text.startsWith(yesterday)));
        List<String> airings = app.drawn().keySet().stream().filter(text -> text.contains("—")).collect(Collectors.toList());
        assertTrue(airings.toString(), airings.stream().anyMatch(text -> text.startsWith(dayBefore)));
        String episode = airings.stream().filter(text -> text.startsWith(yesterday)).findFirst().get();
        app.touch(episode);
        assertTrue(app.texts().containsAll(List.of("HARBOUR LIGHTS", "PLAY")));
        // The detail screen shows a text ending with the chosen airing.
        assertTrue(app.texts().stream().anyMatch(text -> text.endsWith(episode)));
    }

    @Test
    public void aRecordedSeasonsNextPageHoldsTheEpisodesAfterItsAnchor() throws Exception {
        signIn("tablet");
        // Walks AppCache directly, as the screens do: the series recordings, the chosen show's
        // seasons, then the first season's episodes.
        AppCache cache = AppCache.getInstance();
        AppCacheTest.Answer shows = new AppCacheTest.Answer();
        cache.loadFullContent(FullContentType.LIBRARY_SERIES_RECORDINGS, null, null, null, null, 0, shows);
        DmEvent show = ((DmEventList) shows.value(AppCache.FULL_CONTENT_ITEMS_KEY)).items.stream()
                .filter(event -> "Harbour Lights".equals(event.title)).findFirst().get();
        AppCacheTest.Answer seasons = new AppCacheTest.Answer();
        cache.loadLibraryMenu(show, seasons);
        DmEvent season = ((DmEventList) seasons.value(AppCache.LIBRARY_MENU_ITEMS_KEY)).items.get(0);
        AppCacheTest.Answer episodes = new AppCacheTest.Answer();
        cache.loadLibraryContent(season, episodes);
        List<DmEvent> first = ((DmEventList) episodes.value(AppCache.LIBRARY_CONTENT_ITEMS_KEY)).items;
        // At least three episodes leave some after the anchor first.get(1).
        assertTrue(first.size() >= 3);

        AppCacheTest.Answer next = new AppCacheTest.Answer(); // as FullContentScreen.loadEvents asks for the page after an episode
        // Asks for the page after the second episode; with episodes e0 to e4 the page must hold
        // e2, e3 and e4, compared by id.
        cache.loadFullContent(FullContentType.LIBRARY_SEASON_RECORDINGS_UNCOLLAPSED, season, null, null, first.get(1), 0, next);
        // The page may come back as something other than ScreenData, and its string is then the
        // assertion's message.
        Object page = next.await();
        assertTrue(String.valueOf(page), page instanceof AppCache.ScreenData);
        List<DmEvent> after = ((DmEventList) ((AppCache.ScreenData) page).values.get(AppCache.FULL_CONTENT_ITEMS_KEY)).items;
        assertEquals(first.subList(2, first.size()).stream().map(event -> event.id).collect(Collectors.toList()),
                after.stream().map(event -> event.id).collect(Collectors.toList()));
    }
}
