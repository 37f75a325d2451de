package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.screens.GuideScreen;
import com.cisco.veop.client.screens.TvGuideScreen;
import com.cisco.veop.client.widgets.label.TransparencyTextView;
import com.cisco.veop.sf_ui.epg.EpgContracts.EventItem;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The guide section as a user sees it: the grid guide on a tablet, the column guide on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {
    static final long DAY = 24 * 3600000L;
    private AppDriver app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * The title and times the guide shows for the stand-in's programme of a channel at a time: its
     * programmes follow one another from midnight UTC, a day long (stubs/backend/backend-data.json).
     */
    static String[] airing(int channel, long time) throws IOException {
        long start = time - time % DAY;
        JsonNode data = new ObjectMapper().readTree(new File("stubs/backend/backend-data.json"));
        for (JsonNode programme : data.path("channels").get(channel).path("programs")) {
            long end = start + programme.path("minutes").asLong() * 60000L;
            if (end > time) {
                return new String[] {programme.path("title").asText().toUpperCase(),
                        new SimpleDateFormat("h:mm").format(start) + "—" + new SimpleDateFormat("h:mm a").format(end)};
            }
            start = end;
        }
        throw new AssertionError();
    }

    /** Signs in and opens the guide section, tapping its first-time tip away. */
    private void openGuide(String size) throws Exception {
        app = new AppDriver(size);
        app.signIn("viewer", "standin");
        app.tap("Guide");
        app.swipe(600, 400, 600, 400); // the first-time tip goes on a tap
        app.settle();
    }

    @Test
    public void theTabletGuideShowsTodayOnEachChannelAndOpensAnEventTuningItWhenOnAir() throws Exception {
        openGuide("tablet");
        assertFalse(app.find(TvGuideScreen.class).isEmpty());
        long now = System.currentTimeMillis();
        for (int channel = 0; channel < 4; channel++) { // the rows the screen has room for
            String[] onAir = airing(channel, now);
            assertTrue(app.drawnAt(onAir[0]) != null && app.drawnAt(onAir[1]) != null);
        }

        // An event on air is tuned (the first channel plays from the start) and its action menu opens.
        String[] onAir = airing(1, now);
        app.touch(onAir[0]);
        assertTrue(app.texts().containsAll(List.of(onAir[0], "PLAY")) && app.showsAtEnd(onAir[1]));
        assertEquals("Stand-in Two", PlaybackController.getInstance().getCurrentChannel().name);

        // Slid to the grid, tomorrow's tab shows tomorrow from this time of day (to the half hour).
        app.press(KeyEvent.KEYCODE_BACK);
        app.swipe(1000, 400, 200, 400);
        app.settle();
        app.tap(new SimpleDateFormat("EEE d").format(now + DAY));
        long later = now - now % (DAY / 48) + DAY;
        List<View> cells = new ArrayList<>(); // the shown cells on at that time, once each row has its own
        app.await(() -> {
            cells.clear();
            for (View cell : app.find(View.class)) {
                if (cell instanceof EventItem && cell.getGlobalVisibleRect(new Rect())
                        && ((EventItem) cell).getEventStartTime() <= later && later < ((EventItem) cell).getEventEndTime()) {
                    cells.add(cell);
                }
            }
            return cells.size() >= 4;
        });
        EventItem event = (EventItem) cells.get(0);
        String times = "Tomorrow - " + new SimpleDateFormat("h:mm").format(event.getEventStartTime())
                + "—" + new SimpleDateFormat("h:mm a").format(event.getEventEndTime());
        Rect shown = new Rect();
        cells.get(0).getGlobalVisibleRect(shown);
        app.swipe(shown.centerX(), shown.centerY(), shown.centerX(), shown.centerY());
        app.await(() -> app.texts().stream().anyMatch(text -> text.endsWith(times))); // an episode's number comes first
    }

    @Test
    public void theTabletGuideSlidToTheGridShowsItsTitleAndTodaysTabBoldAndTheCatchUpTitleFaded() throws Exception {
        openGuide("tablet");
        app.swipe(1000, 400, 200, 400);
        app.settle();
        Map<String, Float> bold = new HashMap<>(); // each title's bold opacity, by its text
        for (TransparencyTextView title : app.find(TransparencyTextView.class)) {
            bold.put(title.getText().toString(), title.getTextTransparencyBold());
        }
        assertEquals(1.0F, bold.get("Guide"), 0.001F);
        assertEquals(1.0F, bold.get(new SimpleDateFormat("EEE d").format(System.currentTimeMillis())), 0.001F);
        assertEquals(0.0F, bold.get("CATCH-UP"), 0.001F);
    }

    @Test
    public void thePhoneGuideShowsAColumnPerChannelSwitchesDayAndJumpsToAChannel() throws Exception {
        openGuide("phone");
        assertFalse(app.find(GuideScreen.class).isEmpty());
        long now = System.currentTimeMillis();
        List<String> shown = new ArrayList<>(app.drawn().keySet());
        int column = shown.indexOf("Stand-in One");
        assertEquals(List.of(airing(0, now)[0], airing(0, now)[1]), shown.subList(column + 1, column + 3));
        assertTrue(shown.contains("Stand-in Two"));

        app.tap("TODAY");
        app.touch("TOMORROW");
        shown = new ArrayList<>(app.drawn().keySet());
        assertTrue(shown.contains("TOMORROW"));
        assertTrue(shown.get(shown.indexOf("Stand-in One") + 2).startsWith("Tomorrow - "));

        app.tap("CHANNELS");
        app.touch("STAND-IN SPORT");
        shown = new ArrayList<>(app.drawn().keySet());
        assertEquals("Stand-in Sport", shown.stream().filter(text -> text.startsWith("Stand-in ")).findFirst().get());
    }
}
