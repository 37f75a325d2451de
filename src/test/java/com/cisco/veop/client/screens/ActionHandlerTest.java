/*
 * Builds entitled, playable standalone events of one source type (LINEAR, CATCHUP, VOD or PVR),
 * adjusts their extendedParams, and checks the actions ActionHandler.addEventActions lists for
 * each, in order. A last test checks how sortActions places an action that the configured order
 * leaves out. Events start relative to the current time, so whether an event counts as live or
 * ended depends on where now falls in its hour.
 */
package com.cisco.veop.client.screens;

import static com.cisco.veop.client.screens.Action.ActionType.DELETE_RECORDING;
import static com.cisco.veop.client.screens.Action.ActionType.FAVORITE_CHANNEL_ADD;
import static com.cisco.veop.client.screens.Action.ActionType.LIVE_RESTART;
import static com.cisco.veop.client.screens.Action.ActionType.PLAY;
import static com.cisco.veop.client.screens.Action.ActionType.RECORD_EVENT;
import static com.cisco.veop.client.screens.Action.ActionType.RENT;
import static com.cisco.veop.client.screens.Action.ActionType.RESTART;
import static com.cisco.veop.client.screens.Action.ActionType.RESUME;
import static com.cisco.veop.client.screens.Action.ActionType.TRAILER;
import static com.cisco.veop.client.screens.Action.ActionType.WATCH;
import static org.junit.Assert.assertEquals;

import com.cisco.veop.client.screens.Action.ActionType;
import com.cisco.veop.sf_sdk.appserver.json.Purchases;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which actions an event offers: the rules the action menu's buttons rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionHandlerTest {
    /**
     * One hour in milliseconds: 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000L;
    /**
     * The same channel is passed with every event.
     */
    private final DmChannel channel = DmChannel.obtainInstance();

    /** An entitled, playable event of a source starting at now + startOffset, an hour long. */
    private static DmEvent event(String source, long startOffset) {
        DmEvent event = DmEvent.obtainInstance();
        // The id joins source and offset; a live event that started half an hour ago gets
        // LINEAR-1800000.
        event.id = source + startOffset;
        event.source = "EVENT_SOURCE_TYPE_" + source;
        event.type = "EVENT_CONTENT_TYPE_STANDALONE";
        event.startTime = System.currentTimeMillis() + startOffset;
        event.duration = HOUR;
        event.extendedParams.put("EVENT_EXTENDED_PARAMS_IS_ENTITLED", true);
        event.extendedParams.put("EVENT_EXTENDED_PARAMS_IS_PLAYABLE", true);
        return event;
    }

    private List<ActionType> offered(DmEvent event) {
        List<ActionType> actions = new ArrayList<>();
        // Both trailing flags are true in every test, and the expected lists hold for that case.
        ActionHandler.addEventActions(channel, event, actions, true, true);
        return actions;
    }

    @Test
    public void liveEventPlaysRestartsAndRecords() {
        // Started half an hour ago with half an hour left, so it is on air now. Its live restart
        // id adds LIVE_RESTART between PLAY and RECORD_EVENT.
        DmEvent live = event("LINEAR", -HOUR / 2);
        live.extendedParams.put("EVENT_EXTENDED_PARAMS_LIVE_RESTART_ID", "restart.1");
        assertEquals(Arrays.asList(PLAY, LIVE_RESTART, RECORD_EVENT), offered(live));
    }

    @Test
    public void catchupEventIsWatchedOrResumed() {
        // Starts two hours back and lasts an hour, so it ended an hour ago.
        DmEvent catchup = event("CATCHUP", -2 * HOUR);
        assertEquals(Arrays.asList(WATCH), offered(catchup));
        // A saved position of 60,000 ms turns the single WATCH into RESUME followed by RESTART.
        catchup.extendedParams.put("EVENT_EXTENDED_PARAMS_LAST_PLAY_POSITION", 60000L);
        assertEquals(Arrays.asList(RESUME, RESTART), offered(catchup));
    }

    @Test
    public void unpaidVodIsRented() {
        DmEvent vod = event("VOD", -HOUR);
        // Not entitled and with one offer at 3.99 EUR, the VOD offers RENT, and its trailer id
        // adds TRAILER after it.
        vod.extendedParams.put("EVENT_EXTENDED_PARAMS_IS_ENTITLED", false);
        Purchases.PurchaseList offers = new Purchases.PurchaseList();
        offers.offers.add(new Purchases.Offer("offer-1", "3.99", "EUR", false));
        vod.extendedParams.put("EVENT_EXTENDED_PARAMS_PURCHASES", offers);
        vod.extendedParams.put("EVENT_EXTENDED_PARAMS_TRAILER_ID", "trailer-1");
        assertEquals(Arrays.asList(RENT, TRAILER), offered(vod));
    }

    @Test
    public void endedRecordingPlaysAndIsDeleted() {
        // A PVR event that ended an hour ago and is marked recorded offers PLAY and
        // DELETE_RECORDING.
        DmEvent recording = event("PVR", -2 * HOUR);
        recording.extendedParams.put("EVENT_EXTENDED_PARAMS_IS_RECORDED", true);
        assertEquals(Arrays.asList(PLAY, DELETE_RECORDING), offered(recording));
    }

    @Test
    public void unlistedActionsFollowTheConfiguredOrder() {
        List<ActionType> actions = new ArrayList<>(Arrays.asList(FAVORITE_CHANNEL_ADD, RECORD_EVENT, PLAY));
        // PLAY and RECORD_EVENT take their configured places first. FAVORITE_CHANNEL_ADD is not in
        // the order, so it goes after them.
        ActionHandler.sortActions(actions, Arrays.asList(PLAY, RECORD_EVENT));
        assertEquals(Arrays.asList(PLAY, RECORD_EVENT, FAVORITE_CHANNEL_ADD), actions);
    }
}
