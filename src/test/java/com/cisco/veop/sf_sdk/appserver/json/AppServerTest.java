/*
 * Exercises AppServer's JSON calls against the OperatorBackend from stubs/backend, whose base URL
 * is saved as app_server_base_url before each test. The tests cover a channel list with a two-hour
 * event window, asset details with typed extended params and purchase offers, booking and
 * cancelling a recording, and refusals. Refusals are expected to surface as ServerException with
 * the backend's status code in errorCode. The expected counts and flags come from that backend's
 * fixture data.
 */
package com.cisco.veop.sf_sdk.appserver.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppServerTest {
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000L;
    private OperatorBackend backend;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
    }

    @After
    public void stopStandIn() {
        backend.stop();
    }

    @Test
    public void channelListCarriesTheEventsOfATwoHourWindow() throws Exception {
        long now = System.currentTimeMillis();
        // now and TWO_HOURS give the window start and length; the test then checks that every
        // channel's events cover that window.
        DmChannelList list = AppServer.getInstance().fetch(now, TWO_HOURS, true, true, null, 0, 0);

        assertEquals(5, list.items.size());
        for (DmChannel channel : list.items) {
            DmEvent first = channel.events.items.get(0);
            DmEvent last = channel.events.items.get(channel.events.items.size() - 1);
            // The first event must be running at now, and the last must still run at the window's
            // end, so both edges are covered.
            assertTrue(first.startTime <= now && first.getEndTime() > now);
            assertTrue(last.startTime < now + TWO_HOURS && last.getEndTime() >= now + TWO_HOURS);
            assertEquals("regular", channel.images.get(0).type);
        }
        // Index 1 and index 3 depend on the order and content of the fixture's five channels.
        assertTrue(list.items.get(1).isFavorite);
        assertFalse(list.items.get(3).isEntitled());
    }

    @Test
    public void assetDetailsCarryTypedParamsAndTheTrailerIsFound() throws Exception {
        DmEvent probe = DmEvent.obtainInstance();
        probe.id = "movie-1";
        DmEvent movie = AppServer.getInstance().fetch(null, probe);

        // An Integer, not the string "2019": params are expected to arrive typed.
        assertEquals(Integer.valueOf(2019), movie.extendedParams.get("EVENT_EXTENDED_PARAMS_PRODUCTION_YEAR"));
        Purchases.PurchaseList offers = (Purchases.PurchaseList) movie.extendedParams.get("EVENT_EXTENDED_PARAMS_PURCHASES");
        assertEquals("3.99", Purchases.getPrice(offers).getAmount());
        // None of the offers in the list is returned by findValid.
        assertNull(Purchases.findValid(offers));
        assertEquals("trailer-movie-1", AppServer.getInstance().fetch(movie).id);
        // A JSON round trip through toJson and fromJson must keep the title.
        assertEquals(movie.title, DmEvent.fromJson(DmEvent.toJson(movie)).title);
    }

    @Test
    public void aBookedAiringIsRecordedAndInTheBookingsUntilCancelled() throws Exception {
        // events.items.get(1) is taken as the airing after the one on now, so the booking is for a
        // future event.
        DmEvent next = AppServer.getInstance().fetch(System.currentTimeMillis(), 2, false, true, null, 1, 0).items.get(0).events.items.get(1);
        String booking = AppServer.getInstance().record(next, "EVENT").id;

        // The event is fetched again so the recorded flag comes from the server. assertEquals
        // against true compares Boolean objects, so a string value would fail.
        assertEquals(true, AppServer.getInstance().fetch(null, next).extendedParams.get("EVENT_EXTENDED_PARAMS_IS_RECORDED"));
        // The booking id returned by record must appear in the BOOKINGS category.
        assertTrue(AppServer.getInstance().fetch(AppServer.Category.BOOKINGS, null, false, null, 0).items.stream().anyMatch(e -> e.id.equals(booking)));
        AppServer.getInstance().cancelRecording(next);
        assertEquals(false, AppServer.getInstance().fetch(null, next).extendedParams.get("EVENT_EXTENDED_PARAMS_IS_RECORDED"));
    }

    @Test
    public void refusalsCarryTheBackEndsErrorCode() throws Exception {
        DmEvent movie = DmEvent.obtainInstance();
        movie.id = "movie-1";
        try {
            // The purchase must throw; fail runs only if it returns normally.
            AppServer.getInstance().purchase(movie, new Purchases("rent-movie-1"));
            fail("a purchase answers unpaid");
        } catch (AppServerClient.ServerException e) {
            // errorCode is compared as the string "402", not a number.
            assertEquals("402", e.errorCode);
        }
        movie.id = "no-such-event";
        try {
            AppServer.getInstance().fetch(null, movie);
            fail("an unknown event is refused");
        } catch (AppServerClient.ServerException e) {
            assertEquals("404", e.errorCode);
        }
    }
}
