/*
 * Plays a VOD asset from OperatorBackend through NexPlayerMediaPlayer. It checks the start
 * position, duration, pause, resume, seek and end of playback, plus the exact order of listener
 * events. The backend is started and its base URL stored before each test, and stopped after.
 * Player callbacks arrive asynchronously, so await polls a condition while idling the main looper,
 * and Recorder appends each event name to a list shared with the test.
 */
package com.lanlaza.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.json.SessionService;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;
import com.cisco.veop.sf_sdk.player.MediaPlayer;
import com.cisco.veop.sf_sdk.player.Playback;
import com.cisco.veop.sf_sdk.player.PlaybackDescriptor;
import com.cisco.veop.sf_sdk.player.Player;
import com.lanlaza.player.client.ClientNexPlayerVideoDisplay;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
public class NexPlayerMediaPlayerTest {
    /**
     * One minute in milliseconds, the unit of positions and durations here.
     */
    private static final long MINUTE = 60 * 1000;
    private OperatorBackend backend;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        // commit writes synchronously, so the base URL is in preferences before the test body
        // makes any request.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
    }

    @After
    public void stopStandIn() {
        backend.stop();
    }

    @Test
    public void pausesResumesSeeksAndFinishesAnAssetOfTheBackEnd() throws Exception {
        DmEvent movie = new DmEvent();
        movie.id = "movie-2";
        // Opens a VOD streaming session for movie-2; its URL is what the player plays, and it is
        // closed at the end.
        DmStreamingSessionObject session = SessionService.getInstance().getStreamingSession(Playback.Type.VOD, null, movie);
        NexPlayerMediaPlayer player = new NexPlayerMediaPlayer(BaseApplication.getInstance(), new ClientNexPlayerVideoDisplay(BaseApplication.getInstance()));
        // A list that is safe to read while the player's listener adds to it.
        List<String> events = new CopyOnWriteArrayList<>();
        player.setMediaPlayerListener(new Recorder(events));

        player.startPlayback(session.getSessionPlaybackUrl(), 10 * MINUTE, false);
        // Waits for both the started event and a position above zero, so the descriptor read next
        // reflects real playback.
        await(() -> events.contains("started") && player.getCurrentPosition() > 0);
        PlaybackDescriptor descriptor = player.getPlaybackDescriptor();
        assertEquals(98 * MINUTE, descriptor.getDuration());
        assertTrue(descriptor.getPosition() >= 10 * MINUTE && !descriptor.isLive());

        player.pauseResumePlayback(true);
        await(() -> events.contains("paused"));
        long pausedAt = player.getCurrentPosition();
        // One simulated minute passes while paused. A drift of under a second is allowed, so pause
        // must hold both the state and the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Player.PlaybackState.PAUSED, player.getPlaybackState());
        assertTrue(player.getCurrentPosition() - pausedAt < 1000);

        player.pauseResumePlayback(false);
        await(() -> events.contains("resumed"));
        // Seeks to 60 minutes; the wait ends once the reported position reaches that mark.
        player.seekPlayback(60 * MINUTE);
        await(() -> player.getCurrentPosition() >= 60 * MINUTE);
        assertEquals(Player.PlaybackState.PLAYING, player.getPlaybackState());

        // Forty more simulated minutes carry the position from 60 to 100 minutes, past the
        // 98-minute duration, so playback ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        // The exact list below also requires stopped after finished and no seeked or error
        // entries.
        await(() -> events.contains("finished"));
        // the seek pauses and resumes the engine, which the player reports as a resume
        assertEquals(List.of("started", "paused", "resumed", "resumed", "finished", "stopped"), events);
        SessionService.getInstance().closeSession(session);
    }

    /**
     * Tries up to 500 times, 10 ms apart, about five seconds, idling the main looper each time. On
     * timeout it returns quietly and leaves the next assertion to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records the player's state events. */
    private static class Recorder implements MediaPlayer.Listener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override public void onStarted(MediaPlayer player) { events.add("started"); }
        @Override public void onPaused(MediaPlayer player) { events.add("paused"); }
        @Override public void onResumed(MediaPlayer player) { events.add("resumed"); }
        @Override public void onStopped(MediaPlayer player) { events.add("stopped"); }
        @Override public void onFinished(MediaPlayer player) { events.add("finished"); }
        @Override public void onSeeked(MediaPlayer player) { events.add("seeked"); }
        /**
         * Records any error with its text, so it shows up as an unexpected entry in the asserted
         * list.
         */
        @Override public void onError(MediaPlayer player, Exception e) { events.add("error " + e); }
        /**
         * Progress, media info and setup are ignored so they cannot change the exact sequence
         * asserted.
         */
        @Override public void onProgress(MediaPlayer player, int percent) { }
        @Override public void onMediaInfo(MediaPlayer player, PlaybackDescriptor info) { }
        @Override public void onSetup(MediaPlayer player) { }
    }
}
