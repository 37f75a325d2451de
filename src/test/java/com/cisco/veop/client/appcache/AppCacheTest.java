/*
 * Checks AppCache's loaders against a local OperatorBackend served from stubs/backend. Setup
 * stores the backend's URL as app_server_base_url in the default shared preferences, installs and
 * starts a new AppCache, then pumps the main looper until ch4 has an event on air. Answer collects
 * a loader's or PurchaseController's result, and await pumps the looper until one arrives. stop
 * restores the real clock, shuts the cache down and stops the server, in that order.
 */
package com.cisco.veop.client.appcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_ui.utils.TimeTicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {
    private OperatorBackend backend;

    /** A loader's final answer, or its error. */
    public static class Answer implements AppCache.DataCallback, PurchaseController.PurchaseCallback {
        /**
         * Every callback overwrites this value, so await returns whatever was set last before its
         * check: a ScreenData, a DmEvent or an Exception.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onData(AppCache.ScreenData data) {
            // A loader can deliver data more than once. Only a delivery whose
            // FETCHING_COMPLETE_KEY value is true counts as the answer, so partial data never ends
            // the wait.
            if (Boolean.TRUE.equals(data.values.get(AppCache.FETCHING_COMPLETE_KEY))) {
                result.set(data);
            }
        }

        @Override
        public void onError(Exception e) {
            result.set(e);
        }

        @Override
        public void onSuccess(DmEvent event) {
            result.set(event);
        }

        @Override
        public void onError(DmEvent event, Exception e) {
            result.set(e);
        }

        public Object await() throws InterruptedException {
            // Runs at most 500 rounds of 10 ms of looper time plus 10 ms of sleep, then returns
            // null if no answer has come.
            for (int i = 0; i < 500 && result.get() == null; i++) {
                runMainLooper();
            }
            return result.get();
        }

        public Object value(String key) throws InterruptedException {
            // Assumes the answer is a ScreenData; an exception answer makes this cast throw
            // ClassCastException.
            return ((AppCache.ScreenData) await()).values.get(key);
        }
    }

    private static void runMainLooper() throws InterruptedException {
        // idleFor advances the paused main looper's clock by 10 ms and runs the tasks that fall
        // due. The real sleep gives background threads, such as HTTP calls, time to finish and
        // post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    private static DmChannel channel(String id) {
        DmChannel channel = DmChannel.obtainInstance();
        channel.id = id;
        return channel;
    }

    private static DmEvent event(String id) {
        DmEvent event = DmEvent.obtainInstance();
        event.id = id;
        return event;
    }

    @Before
    public void startTheCacheAgainstTheStandIn() throws Exception {
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        // commit writes synchronously, so the URL is stored before the new AppCache starts.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
        // A new instance for each test, so no cached channels carry over from an earlier test.
        AppCache.setInstance(new AppCache());
        AppCache.getInstance().startComponent();
        // The tests take an on-air event for ch4 as the sign that the channel list has loaded.
        for (int i = 0; i < 500 && AppCache.getInstance().getCurrentEvent(channel("ch4")) == null; i++) {
            runMainLooper();
        }
    }

    /** Makes the app's clock answer the given time (null: the real time again). */
    private static void setClock(Long time) throws Exception {
        // Replaces Clock's private static instance by reflection. The anonymous subclass always
        // answers the fixed time; a plain Clock restores the real time.
        Field instance = Clock.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, time == null ? new Clock() : new Clock() {
            @Override
            public long now() {
                return time;
            }
        });
    }

    @After
    public void stop() throws Exception {
        // The clock is reset first, so a fixed time can never leak into the next test.
        setClock(null);
        AppCache.getInstance().shutdown();
        backend.stop();
    }

    @Test
    public void channelListLoadsWithTheEventsOnAir() {
        long now = System.currentTimeMillis();
        for (String id : new String[] {"ch1", "ch2", "ch3", "ch4"}) {
            DmEvent current = AppCache.getInstance().getCurrentEvent(channel(id));
            // Every channel's current event spans now: it starts at or before now and ends after
            // it.
            assertTrue(current.startTime <= now && now < current.getEndTime());
        }
    }

    @Test
    public void theMinuteTickDropsTheEventsThatHaveEnded() throws Exception {
        DmEvent onAir = AppCache.getInstance().getCurrentEvent(channel("ch1"));
        // Fixes the clock at the end of ch1's current event, the first moment that event is no
        // longer on air.
        setClock(onAir.getEndTime());
        // tick is private, so it is called by reflection with the MINUTE unit and the same end
        // time.
        Method tick = TimeTicker.class.getDeclaredMethod("tick", TimeTicker.TickUnit.class, long.class);
        tick.setAccessible(true);
        tick.invoke(TimeTicker.getInstance(), TimeTicker.TickUnit.MINUTE, onAir.getEndTime());
        // Keeps pumping, up to 500 rounds, while ch1 still reports an event that started before
        // the old end.
        for (int i = 0; i < 500 && AppCache.getInstance().getCurrentEvent(channel("ch1")).startTime < onAir.getEndTime(); i++) {
            runMainLooper(); // an end past the cached two hours comes with the channel list the tick reloads
        }
        // The new current event starts exactly where the old one ended.
        assertEquals(onAir.getEndTime(), AppCache.getInstance().getCurrentEvent(channel("ch1")).startTime);
    }

    @Test
    public void guideZapListAndActionMenuAnswerWithTheBackEndsData() throws Exception {
        Answer guide = new Answer();
        AppCache.getInstance().loadGuideChannels(true, null, 0, guide);
        DmChannelList channels = (DmChannelList) guide.value(AppCache.GUIDE_CHANNELS_KEY);
        DmChannel last = channels.items.get(3);
        // items.get(3) is the fourth channel. Its last event must end at least 2 * 3600 * 1000 =
        // 7,200,000 ms after now.
        assertTrue(last.events.items.get(last.events.items.size() - 1).getEndTime() >= System.currentTimeMillis() + 2 * 3600 * 1000L);

        Answer zap = new Answer();
        AppCache.getInstance().loadZapList(channel("ch2"), true, zap);
        // The zap list opened from ch2 holds the same channels, in the same order, as the guide
        // list.
        assertEquals(channels.items, ((DmChannelList) zap.value(AppCache.ZAPLIST_CHANNELS_KEY)).items);

        Answer menu = new Answer();
        AppCache.getInstance().loadActionMenu(null, event("movie-1"), menu);
        // The action menu for movie-1 carries its trailer as an event whose id is trailer-movie-1.
        assertEquals("trailer-movie-1", ((DmEvent) menu.value(AppCache.ACTION_MENU_TRAILER_KEY)).id);
    }

    @Test
    public void aServerErrorReachesTheLoadersCallback() throws Exception {
        Answer menu = new Answer();
        AppCache.getInstance().loadActionMenu(channel("ch1"), event("no-such-event"), menu);
        // The backend answers 404 for an unknown event, and that code arrives at onError inside a
        // ServerException.
        assertEquals("404", ((AppServerClient.ServerException) menu.await()).errorCode);
    }

    @Test
    public void rentingAnswersUnpaidAndReportsTheError() throws Exception {
        Answer detail = new Answer();
        AppCache.getInstance().loadActionMenu(null, event("movie-1"), detail);
        Answer rent = new Answer();
        // Rents the event the action menu returned. The backend refuses with 402, which arrives
        // through the purchase callback's error.
        PurchaseController.getInstance().purchase((DmEvent) detail.value(AppCache.ACTION_MENU_EVENT_KEY), rent);
        assertEquals("402", ((AppServerClient.ServerException) rent.await()).errorCode);
    }
}
