/*
 * Robolectric test of the TV guide grid over the OperatorBackend from stubs/backend. Setup starts
 * AppCache and initialises ClientUiCommon before it constructs TvGuideScreen. showGuide runs
 * initOnce, polls until the grid has an adapter and lays the screen out at 2560×1600. The test
 * then moves the grid to two start times whose 90-minute ranges cross a block border. It polls the
 * adapter until channel 0's events cover each range, then checks that the events tile the range
 * end to end.
 */
package com.cisco.veop.client.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.cisco.veop.client.ClientApplication;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.TimeUtils;
import com.cisco.veop.sf_ui.utils.TimeRange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class TvGuideScreenTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600000L;
    private OperatorBackend backend;
    private TvGuideScreen screen;

    @Before
    public void openTheGuideOverTheStandIn() throws Exception {
        PlaybackController.setInstance(new PlaybackController());
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
        AppCache.setInstance(new AppCache());
        AppCache.getInstance().startComponent();
        // The display is initialised before init, and both run before the screen is constructed.
        ClientUiCommon.initDisplay(BaseApplication.getInstance());
        ClientUiCommon.init(BaseApplication.getInstance());
        screen = new TvGuideScreen(BaseApplication.getInstance(), null);
    }

    @After
    public void stop() {
        AppCache.getInstance().shutdown();
        backend.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /** The guide with its channels, laid out on a 2560×1600 screen, the grid slid into focus. */
    private TvGuideScreen.GuideGridAdapter showGuide() throws Exception {
        screen.initOnce(BaseApplication.getInstance());
        // At most 500 rounds of about 10 ms each; if no adapter appears, the cast in the return
        // yields null and the test fails on first use.
        for (int i = 0; i < 500 && screen.gridView.getGridAdapter() == null; i++) {
            idle();
        }
        // Layout runs only once the adapter exists. Translation X is then set to 0 so the grid
        // sits at its laid-out left edge.
        layout();
        screen.gridView.setTranslationX(0);
        return (TvGuideScreen.GuideGridAdapter) screen.gridView.getGridAdapter();
    }

    private void layout() {
        // EXACTLY specs force the screen to 2560×1600 whatever it asks for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 2560, 1600);
    }

    @Test
    public void theGridLoadsEachSixHourBlockItShowsAndMergesTheirEvents() throws Exception {
        TvGuideScreen.GuideGridAdapter adapter = showGuide();
        // Tomorrow 11:15 to 12:45, an hour and a half, reaches into the day's second and third block;
        // today 23:15 to 00:45 into today's last block and tomorrow's first.
        for (long start : new long[] {TimeUtils.dayStart(System.currentTimeMillis(), 1) + 11 * HOUR + HOUR / 4,
                TimeUtils.dayStart(System.currentTimeMillis(), 0) + 23 * HOUR + HOUR / 4}) {
            // The range runs 90 minutes from start; for tomorrow's 11:15 that ends at 12:45.
            TimeRange shown = new TimeRange(start, start + 3 * HOUR / 2);
            int[] x = new int[2];
            // Both entries of the time array are the same start. x[0] is then used as the grid's
            // horizontal offset for that time.
            adapter.computeGridPosition(new long[] {start, start}, x);
            screen.gridView.setGridAdapter(adapter, x[0], 0);
            // Laying out again after the adapter is set at the new offset is the step after which
            // the test waits for the blocks' events.
            layout();
            // The blocks may arrive in either order: the merged events are read by time.
            List<DmEvent> events = adapter.getEventsForChannel(0, shown);
            events.sort((a, b) -> Long.compare(a.startTime, b.startTime));
            // Keeps polling while no event has come, or the earliest starts after the range, or
            // the latest ends before it. This gives up after 500 rounds, and the asserts below
            // report what is missing.
            for (int i = 0; i < 500 && (events.isEmpty() || events.get(0).startTime > shown.start
                    || events.get(events.size() - 1).getEndTime() < shown.end); i++) {
                idle();
                events = adapter.getEventsForChannel(0, shown);
                events.sort((a, b) -> Long.compare(a.startTime, b.startTime));
            }
            // The two blocks join without a gap, and the event running at their border comes once.
            assertTrue(events.get(0).startTime <= shown.start);
            for (int i = 1; i < events.size(); i++) {
                // Each end must equal the next start. A gap fails this, and so does a second copy
                // of the border event, because its end is not the copy's start.
                assertEquals(events.get(i - 1).getEndTime(), events.get(i).startTime);
            }
            assertTrue(events.get(events.size() - 1).getEndTime() >= shown.end);
        }
    }
}
