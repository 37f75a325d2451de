package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.screens.TimelineView;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.player.Player;
import com.vodafone.pearlandroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback from the hub, the timeline over it (trick modes, channel up/down, panels), the zap list and fullscreen. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppDriver app;
    /** The hub's On air row: channel name to the title on air. */
    private final Map<String, String> onAir = new HashMap<>();

    @Before
    public void playTheFirstChannelFromTheHubAndMakeItsVideoBig() throws Exception {
        app = new AppDriver("tablet");
        app.signIn("viewer", "standin");
        for (String tile : app.texts()) {
            if (tile.startsWith("Stand-in ") && tile.contains("\n")) {
                onAir.put(tile.substring(0, tile.indexOf('\n')), tile.substring(tile.indexOf('\n') + 1));
            }
        }
        // The tap and the later timelineShows checks both need onAir filled first, since the
        // tile's text is rebuilt from it.
        app.tap("Stand-in One\n" + onAir.get("Stand-in One"));
        app.play();
        app.await(() -> EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PLAYING);
        tapIcon(R.drawable.trickmodes_maximize_icon);
        app.await(() -> timelineShows("Stand-in One"));
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theTimelinesTrickModesPauseSeekBackReturnToLiveAndRewind() throws Exception {
        tapIcon(R.drawable.trickmodes_pause_white);
        // Pausing swaps the pause icon for the play icon; the wait is on that swap before the
        // state is checked.
        app.await(() -> icon(R.drawable.trickmodes_play_white) != null);
        assertEquals(Player.PlaybackState.PAUSED, EventBus.getInstance().getPlaybackState());

        SeekBar seekBar = app.find(SeekBar.class).get(0);
        Rect bar = new Rect();
        seekBar.getGlobalVisibleRect(bar);
        // Drags the thumb from one pixel inside the bar's right end to its left end; the wait asks
        // both for progress 0 and for the position being more than 5000 behind live.
        app.swipe(bar.right - 1, bar.centerY(), bar.left, bar.centerY());
        app.await(() -> seekBar.getProgress() == 0 && behindLive() > 5000);

        tapIcon(R.drawable.trickmodes_return_to_live_icon);
        // Progress within one of the maximum counts as back at live, and the pause icon must be
        // back too.
        app.await(() -> seekBar.getProgress() >= seekBar.getMax() - 1 && behindLive() < 1000 && icon(R.drawable.trickmodes_pause_white) != null);

        tapIcon(R.drawable.trickmodes_rewind_icon); // live too goes back, to the start of its 10 s window at most
        app.await(() -> behindLive() > 5000);
    }

    @Test
    public void aChannelOutsideTheSubscriptionShowsTheNotEntitledMessage() throws Exception {
        // The account does not have Stand-in Sport.
        app.tap("CHANNEL LIST");
        tapRow("Stand-in Sport");
        // The not-entitled text is a string array; joined with newlines it matches the shown text
        // as a single string.
        String message = TextUtils.join("\n", app.activity.getResources().getStringArray(R.array.DIC_ERROR_PLAYBACK_CONTENT_NOT_ENTITLED));
        app.await(() -> app.texts().contains(message));
        assertEquals(Player.PlaybackState.STOPPED, EventBus.getInstance().getPlaybackState());
    }

    @Test
    public void verticalSwipesPlayTheNextAndPreviousChannelAndSideSwipesOpenTheNextAndCatchupPanels() throws Exception {
        // An upward swipe from y 700 to 300 plays the next channel, the reverse swipe the previous
        // one.
        app.swipe(640, 700, 640, 300);
        app.await(() -> timelineShows("Stand-in Two"));
        app.swipe(640, 300, 640, 700);
        app.await(() -> timelineShows("Stand-in One"));

        // NEXT: what is on now, then what comes next, and nothing that has ended.
        app.swipe(900, 400, 300, 400);
        app.await(() -> cells().size() > 1);
        List<EventScrollerItem> next = cells();
        assertEquals(onAir.get("Stand-in One"), next.get(0).getEventScrollerItemEvent().title);
        assertEquals(EventTextFormatter.getString(R.string.DIC_TIMELINE_NOW), next.get(0).getEventScrollerItemLabel());
        assertEquals(EventTextFormatter.getString(R.string.DIC_TIMELINE_NEXT), next.get(1).getEventScrollerItemLabel());
        assertTrue(next.stream().allMatch(cell -> cell.getEventScrollerItemEvent().getEndTime() > System.currentTimeMillis()));

        // Back to the player, then CATCHUP: ended events, only the latest labelled.
        app.swipe(300, 400, 900, 400);
        // The first swipe to the right only closes NEXT, shown by no cells being left; the second
        // opens CATCHUP.
        app.await(() -> cells().isEmpty());
        app.swipe(300, 400, 900, 400);
        app.await(() -> !cells().isEmpty());
        List<EventScrollerItem> past = cells();
        String catchup = EventTextFormatter.getString(R.string.DIC_TIMELINE_CATCHUP);
        // Only the last cell, the latest ended event, carries the label; the count check rules out
        // any other.
        assertEquals(catchup, past.get(past.size() - 1).getEventScrollerItemLabel());
        assertEquals(1, past.stream().filter(cell -> catchup.equals(cell.getEventScrollerItemLabel())).count());
        assertTrue(past.stream().allMatch(cell -> cell.getEventScrollerItemEvent().getEndTime() <= System.currentTimeMillis()));
    }

    @Test
    public void theChannelListPlaysATappedChannelAndReturnsToTheTimeline() throws Exception {
        app.tap("CHANNEL LIST");
        assertEquals(onAir.keySet(), rows().keySet());
        tapRow("Stand-in Two");
        app.await(() -> timelineShows("Stand-in Two"));
    }

    @Test
    public void afterTheIdleTimeTheTimelineGivesWayToFullscreenAndATapBringsItBack() throws Exception {
        app.await(() -> app.find(TimelineView.class).isEmpty() && app.texts().isEmpty());
        long tap = SystemClock.uptimeMillis(); // the looper's clock: the idle time counts from the tap
        app.swipe(640, 400, 640, 400);
        app.await(() -> timelineShows("Stand-in One"));
        // Idles the looper to exactly 3000 after the tap: if 200 passed in the await, it idles
        // 2800 more; the timeline is still up at that point and gone 500 later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tap + 3000 - SystemClock.uptimeMillis()));
        assertTrue(timelineShows("Stand-in One"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        app.await(() -> app.find(TimelineView.class).isEmpty() && app.texts().isEmpty());
    }

    @Test
    public void aFingerHeldOnTheVideoKeepsTheTimelineShownUntilItLifts() throws Exception {
        long time = SystemClock.uptimeMillis();
        // A DOWN with no UP is a finger held down; the 5000 of idle time here would outlast the
        // 3500 that hides the timeline without a touch.
        app.activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 640, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(timelineShows("Stand-in One"));
        // The idle time counts again from the lift, so 3000 later the timeline still shows and 500
        // more hides it.
        app.activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 5000, MotionEvent.ACTION_UP, 640, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(timelineShows("Stand-in One"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        app.await(() -> app.find(TimelineView.class).isEmpty() && app.texts().isEmpty());
    }

    /** The timeline shows the channel's title on air (once its details are in), and the channel plays. */
    private boolean timelineShows(String channel) {
        // onAir must hold the channel, or the lookup gives null and toUpperCase throws; all four
        // conditions must hold at once.
        return !app.find(TimelineView.class).isEmpty() && app.texts().containsAll(List.of("ON AIR", onAir.get(channel).toUpperCase()))
                && channel.equals(PlaybackController.getInstance().getChannel().name)
                && EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PLAYING;
    }

    private static long behindLive() {
        // How far playback trails the live position: 0 at live, larger after seeking back.
        return EventBus.getInstance().getDescriptor().getLivePosition() - EventBus.getInstance().getDescriptor().getPosition();
    }

    /** The shown button with the icon. */
    private ImageView icon(int drawable) {
        for (ImageView view : app.find(ImageView.class)) {
            // Matches by the resource id Robolectric's shadow records for the drawable; views
            // without a drawable are skipped and the first match wins.
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable) {
                return view;
            }
        }
        return null;
    }

    private void tapIcon(int drawable) {
        icon(drawable).performClick();
    }

    /** The channel list's rows the user can see, by channel name. */
    private Map<String, EventScrollerItem> rows() {
        Map<String, EventScrollerItem> rows = new HashMap<>();
        for (EventScrollerItem row : cells()) {
            rows.put(row.getEventScrollerItemChannel().name, row);
        }
        return rows;
    }

    private void tapRow(String channel) {
        Rect row = new Rect();
        rows().get(channel).getGlobalVisibleRect(row);
        // A swipe that starts and ends at the row's centre acts as a tap.
        app.swipe(row.centerX(), row.centerY(), row.centerX(), row.centerY());
    }

    /** The event cells the user can see (not faded out, on the screen). */
    private List<EventScrollerItem> cells() {
        List<EventScrollerItem> cells = new ArrayList<>();
        for (EventScrollerItem cell : app.find(EventScrollerItem.class)) {
            float alpha = 1;
            // Multiplies the alpha of the cell and each View ancestor, up to the first parent that
            // is not a View; a 0.5 cell under a 0 panel gives 0 and is dropped.
            for (View view = cell; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                alpha *= view.getAlpha();
            }
            if (alpha > 0 && cell.getEventScrollerItemEvent() != null && cell.getGlobalVisibleRect(new Rect())) {
                cells.add(cell);
            }
        }
        return cells;
    }
}
