/*
 * Runs the playback layer against the local OperatorBackend. Setup points the app at the backend,
 * starts a fresh AppCache and PlaybackStartup, and waits for the DRM manager and for ch1's on-air
 * event. It then attaches a NexPlayer media player and a listener that records playback start,
 * stop and errors as strings in heard. The tests start live or on-demand playback through
 * PlaybackController and read the outcome from EventBus and from the server's stream and session
 * URLs. stop undoes setup roughly in reverse, so each test gets its own controller, player and
 * cache.
 */
package com.cisco.veop.client.appcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.json.ProximityMonitor;
import com.cisco.veop.sf_sdk.client.PlaybackSession;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.player.Player;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager;
import com.cisco.veop.sf_ui.utils.PlaybackSettings;
import com.lanlaza.player.NexPlayerMediaPlayer;
import com.lanlaza.player.client.ClientNexPlayerVideoDisplay;
import com.vodafone.pearlandroid.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PlaybackControllerTest {
    private OperatorBackend backend;
    /**
     * A copy-on-write list, so the test thread can read it while the listener adds to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final EventBus.Listener listener = new EventBus.EventBusListener() {
        @Override
        public void onPlaybackStarted(EventBus eventBus) {
            heard.add("started");
        }

        @Override
        public void onPlaybackStopped(EventBus eventBus) {
            heard.add("stopped");
        }

        @Override
        public void onError(EventBus eventBus, Exception error) {
            // Records the string resource id that PlaybackSession maps the error to, so a test can
            // compare it with R.array.DIC_ERROR_PLAYBACK.
            heard.add("error " + PlaybackSession.getErrorMessageResId(error));
        }
    };

    @Before
    public void startThePlaybackLayerAgainstTheStandIns() throws Exception {
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
        AppCache.setInstance(new AppCache());
        AppCache.getInstance().startComponent();
        PlaybackStartup.start();
        // await gives up silently after about 500 rounds. A slow start therefore shows up later as
        // a failed assertion, not here.
        await(() -> VGDrmManager.getInstance().isInitialized() && onAir("ch1") != null);
        // The player is attached only after the DRM manager is initialized and ch1 has an event on
        // air.
        PlayerHandler.getInstance().attach(new NexPlayerMediaPlayer(BaseApplication.getInstance(), new ClientNexPlayerVideoDisplay(BaseApplication.getInstance())));
        // The listener is added last, so nothing from setup lands in heard.
        EventBus.getInstance().addListener(listener);
    }

    @After
    public void stop() {
        EventBus.getInstance().removeListener(listener);
        // Stops playback before detaching the player and clearing the controller singleton.
        PlaybackController.getInstance().saveStateAndStop();
        PlayerHandler.getInstance().detach(false);
        PlaybackController.setInstance(null);
        ProximityMonitor.getInstance().shutdown();
        VGDrmManager.getInstance().shutdown();
        AppCache.getInstance().shutdown();
        backend.stop();
    }

    @Test
    public void playsALiveChannelOnASessionOfTheBackEndThatStopCloses() throws Exception {
        PlaybackController controller = PlaybackController.getInstance();
        controller.playChannel(null, onAir("ch1"));
        await(() -> heard.contains("started"));
        assertEquals("ch1", controller.getCurrentChannel().id);
        assertTrue(EventBus.getInstance().getDescriptor().isLive());
        // The backend's first session is session-1, and its stream playlist answers 200 while it
        // plays.
        assertEquals(200, status("/streams/session-1.m3u8"));

        controller.saveStateAndStop();
        // Stopping closes the session on the backend, after which the playlist answers 404. The
        // test polls because the close does not finish at once.
        await(() -> status("/streams/session-1.m3u8") == 404);
        // Exactly one start and one stop were heard, in that order.
        assertEquals(List.of("started", "stopped"), heard);
    }

    @Test
    public void reloadingAnAssetPausesItWithTheSubtitleChoiceApplied() throws Exception {
        PlaybackController controller = PlaybackController.getInstance();
        controller.playVod(asset("movie-2"), 0);
        await(() -> heard.contains("started"));
        // The listener ignores the result; the test waits on the playback state's subtitlesEnabled
        // instead.
        PlaybackSettings.getInstance().setSubtitles(true, "en", new PlaybackSettings.PlaybackSettingsListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
        await(() -> PlaybackSettings.getInstance().getState().subtitlesEnabled());

        // After refreshPlayerState and reloadPlayback, the asset ends up paused with subtitles
        // still shown.
        controller.refreshPlayerState();
        controller.reloadPlayback();
        await(() -> EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PAUSED);
        assertTrue(EventBus.getInstance().getMediaPlayer().getShowSubtitles());
    }

    @Test
    public void seekingBackGoesFifteenSecondsBeforeThePositionAndAReloadKeepsThePlace() throws Exception {
        PlaybackController controller = PlaybackController.getInstance();
        controller.playVod(asset("movie-2"), 0);
        await(() -> heard.contains("started"));
        controller.seekTo(60000);
        // Waits until the player reports at least 60,000 ms before seeking back.
        await(() -> position() >= 60000);
        controller.seekBack();
        await(() -> position() < 60000);
        // Seeking back 15 s from 60,000 ms lands at 45,000 ms. The upper bound of 50,000 allows
        // for playback moving on before the position is read.
        assertTrue("at " + position(), position() >= 45000 && position() < 50000);

        controller.refreshPlayerState();
        controller.reloadPlayback();
        await(() -> EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PAUSED);
        // The reload resumes paused at the same place, within the same window.
        assertTrue("at " + position(), position() >= 45000 && position() < 50000);
    }

    private static long position() {
        return EventBus.getInstance().getPosition();
    }

    @Test
    public void aLostSessionReachesTheListenerWithThePlaybackMessage() throws Exception {
        PlaybackController.getInstance().playChannel(null, onAir("ch3"));
        await(() -> heard.contains("started"));
        // Deletes the session on the backend, ending it from outside the app.
        delete("/sessions/session-1");
        // Advances the main looper's clock by a minute, so any work the app scheduled in that
        // minute runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> heard.size() > 1);
        // The listener hears only the start and then an error mapped to DIC_ERROR_PLAYBACK, with
        // no stop.
        assertEquals(List.of("started", "error " + R.array.DIC_ERROR_PLAYBACK), heard);
    }

    private int status(String path) {
        try {
            // Any IOException becomes an AssertionError, so the lambdas passed to await can call
            // status without a checked exception.
            return ((HttpURLConnection) new URL(backend.baseUrl() + path).openConnection()).getResponseCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private void delete(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod("DELETE");
        // The backend must confirm the delete with 200.
        assertEquals(200, connection.getResponseCode());
    }

    /** The event on air on the channel, as AppCache has it. */
    private static DmEvent onAir(String channelId) {
        DmChannel channel = DmChannel.obtainInstance();
        channel.id = channelId;
        return AppCache.getInstance().getCurrentEvent(channel);
    }

    /** An asset of the back end, by its id. */
    private static DmEvent asset(String id) {
        // A bare DmEvent that carries only the asset's id.
        DmEvent asset = new DmEvent();
        asset.id = id;
        return asset;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and an idle of the main looper. It returns without
        // failing if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
