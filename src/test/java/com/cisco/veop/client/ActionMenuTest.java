/*
 * Drives the phone layout's action menu through AppDriver. Every test signs in against a newly
 * started back end, opens an event from the Library, Store or Guide, taps one action and checks
 * the result in the playback controller, the texts on screen or the back end's booking list.
 * Teardown stops the back end and resets the activity's session before the next test.
 */
package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.sf_sdk.dm.DmEvent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The action menu of an event and its actions, opened from the phone's guide, library or store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionMenuTest {
    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        app = new AppDriver("phone");
        app.signIn("viewer", "standin");
    }

    @After
    public void stop() {
        app.stop();
    }

    private void openGuide() throws InterruptedException {
        app.tap("Guide");
        app.swipe(600, 1300, 600, 1300); // the first-time tip goes on a tap
        app.settle();
    }

    /**
     * Fetches the back end's booking list as plain text over HTTP, so a record or cancel is
     * checked on the server side and not only by the menu's changed label.
     */
    private String bookings() throws Exception {
        try (InputStream in = new URL(app.backend.baseUrl() + "/library/BOOKINGS").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void playStartsThePlaybackOfARecording() throws Exception {
        app.tap("Library");
        app.tap("Evening News");
        // The first channel plays from the start.
        assertEquals("EVENT_SOURCE_TYPE_LINEAR", PlaybackController.getInstance().getCurrentEvent().source);
        // Before PLAY the controller still holds the first channel's live event; afterwards its
        // current event must be the recording with a PVR source, and playback must be active.
        app.tap("PLAY");
        DmEvent playing = PlaybackController.getInstance().getCurrentEvent();
        assertEquals(List.of("Evening News", "EVENT_SOURCE_TYPE_PVR"), List.of(playing.title, playing.source));
        assertTrue(PlaybackController.getInstance().isPlaybackActive());
    }

    @Test
    public void rentingIsRefusedUnpaid() throws Exception {
        app.tap("Store");
        app.tap("The Long Harbour");
        ShadowChoreographer.setPaused(true); // the message's fades take their time, as on a device
        app.tap("RENT FOR 3.99EUR");
        assertTrue(app.texts().contains("THE PURCHASE COULD NOT BE COMPLETED."));
    }

    @Test
    public void recordBooksTheEventAndCancelRemovesTheBooking() throws Exception {
        openGuide();
        app.tap("TODAY");
        app.touch("TOMORROW");
        // tap compares the whole text, so the time label's surrounding spaces must match exactly.
        app.tap(" 12 AM ");
        app.touch("NIGHT LOOP");
        app.tap("RECORD");
        assertTrue(app.texts().contains("CANCEL RECORDING"));
        assertTrue(bookings().contains("Night Loop"));
        app.tap("CANCEL RECORDING");
        assertTrue(app.texts().contains("RECORD"));
        // After cancelling, the menu offers RECORD again and the booking no longer appears in the
        // back end's list.
        assertFalse(bookings().contains("Night Loop"));
    }

    @Test
    public void aLockedEventIsUnlockedWithThePinOnly() throws Exception {
        openGuide();
        app.touch("LATE FILM"); // rated 16, above the account's profile (TEENS, 12)
        app.tap("UNLOCK");
        app.press(KeyEvent.KEYCODE_BACK); // cancels the PIN prompt only
        assertFalse(app.texts().contains("Enter your PIN"));
        app.tap("UNLOCK");
        // A wrong PIN keeps the prompt open and shows its error; the account's PIN 1234 then
        // closes the prompt and removes the UNLOCK action.
        app.typePin("9999");
        assertTrue(app.texts().contains("Wrong PIN. Please try again."));
        app.typePin("1234");
        assertFalse(app.texts().contains("UNLOCK"));
        assertFalse(app.texts().contains("Enter your PIN"));
    }
}
