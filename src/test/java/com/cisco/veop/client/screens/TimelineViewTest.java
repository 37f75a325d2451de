/*
 * Robolectric tests of TimelineView in player mode, run against an OperatorBackend loaded from
 * stubs/backend. Each test gets its view from showTimeline. That method asks AppCache for timeline
 * data and polls the main looper until the callback fills it in. It then hands the data to the
 * view and polls again until event cells appear. One test swipes the view upward under reversed
 * zapping order and reads the channel PlaybackController ends on; the other sets a playback
 * parental lock first and inspects the first cell. The global state the tests change is put back
 * in stop, so each test starts from the defaults.
 */
package com.cisco.veop.client.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.ParentalSettings;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;

import com.vodafone.pearlandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TimelineViewTest {
    private OperatorBackend backend;
    /**
     * Channels of the last loaded timeline data; only set once showTimeline has run.
     */
    private List<DmChannel> channels;

    @Before
    public void startThePlayerAndTheCacheAgainstTheStandIn() throws Exception {
        // A new PlaybackController and AppCache for each test keep one test's channel and cached
        // data from reaching the next; the backend URL is committed before AppCache is created and
        // started.
        PlaybackController.setInstance(new PlaybackController());
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
        AppCache.setInstance(new AppCache());
        AppCache.getInstance().startComponent();
    }

    @After
    public void stop() {
        // Resets every global a test here may change: the catch-up flag, the zapping direction and
        // the PLAYBACK lock. After that the cache shuts down and then the backend stops.
        ClientFlags.catchupDisabled = false;
        ClientUiCommon.zappingDirectionMap.put(ClientUiCommon.ZAPPING_DIRECTION_KEY, ClientUiCommon.ZappingDirection.NATURAL);
        ParentalSettings.getInstance().setLock(ScreenRouter.PinSource.PLAYBACK, null);
        AppCache.getInstance().shutdown();
        backend.stop();
    }

    /** The timeline over the stand-in's channels (catch-up off), once its NEXT panel has its events. */
    private TimelineView showTimeline() throws Exception {
        ClientFlags.catchupDisabled = true;
        // One-element array so the anonymous callback can hand its result out, since a captured
        // local must be effectively final.
        final AppCache.ScreenData[] data = new AppCache.ScreenData[1];
        AppCache.DataCallback answer = new AppCache.DataCallback() {
            @Override
            public void onData(AppCache.ScreenData screenData) {
                data[0] = screenData;
            }

            @Override
            public void onError(Exception e) {
            }
        };
        // The callback ignores errors, so a failed load leaves data[0] null. After the wait,
        // reading data[0].values then throws a NullPointerException.
        AppCache.getInstance().loadTimeline(null, null, answer);
        // Polls for at most 500 rounds, about five seconds of real sleep, stopping as soon as the
        // callback has stored data.
        for (int i = 0; i < 500 && data[0] == null; i++) {
            idle();
        }
        channels = ((DmChannelList) data[0].values.get(AppCache.TIMELINE_CHANNELS_KEY)).items;
        TimelineView timeline = new TimelineView(BaseApplication.getInstance(), null, TimelineView.ViewMode.PLAYER);
        // The view gets its data only after the channel list has been read, and it may fill its
        // cells asynchronously, hence the second poll.
        timeline.onDataLoaded(data[0], null);
        for (int i = 0; i < 500 && cells(timeline).isEmpty(); i++) {
            idle();
        }
        return timeline;
    }

    private static void idle() throws InterruptedException {
        // idleFor moves Robolectric's main-looper clock forward 10 ms and runs tasks that fall
        // due; the real sleep gives background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /**
     * Depth-first search in child order, so get(0) is the first cell in view order. An
     * EventScrollerItem with no event is not collected, but its children are still searched if it
     * is a ViewGroup.
     */
    private static List<EventScrollerItem> cells(View view) {
        List<EventScrollerItem> cells = new ArrayList<>();
        if (view instanceof EventScrollerItem && ((EventScrollerItem) view).getEventScrollerItemEvent() != null) {
            cells.add((EventScrollerItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cells;
    }

    /**
     * One gesture at x=100 from y=600 through 350 to 100 over 100 ms, a 500 px drag upward. All
     * three events share the same down time.
     */
    private static void swipeUp(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 350, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void swipingUpPlaysThePreviousChannelWhenTheZappingOrderIsReversed() throws Exception {
        TimelineView timeline = showTimeline();
        PlaybackController.getInstance().setChannel(channels.get(0));

        // The direction is switched after the timeline is built and before the swipe. Starting
        // from channel 0, the expected result is the last channel: the previous one, wrapping
        // round the list.
        ClientUiCommon.zappingDirectionMap.put(ClientUiCommon.ZAPPING_DIRECTION_KEY, ClientUiCommon.ZappingDirection.REVERSED);
        swipeUp(timeline);
        assertEquals(channels.get(channels.size() - 1), PlaybackController.getInstance().getCurrentChannel());
    }

    @Test
    public void onALockedChannelTheNextPanelLeavesOutWhatIsOnNow() throws Exception {
        // The lock is set before the timeline is built, so the NEXT panel is filled while it
        // applies.
        ParentalSettings.getInstance().setLock(ScreenRouter.PinSource.PLAYBACK, new ParentalSettings.Lock(0, true));
        EventScrollerItem first = cells(showTimeline()).get(0);
        assertEquals(EventTextFormatter.getString(R.string.DIC_TIMELINE_NEXT), first.getEventScrollerItemLabel());
        // A future start time shows the first cell is not the event running now.
        assertTrue(first.getEventScrollerItemEvent().startTime > System.currentTimeMillis());
    }
}
