/*
 * Builds one linear event with a title, a start, a 45-minute length and season and episode
 * numbers, and checks what EventTextFormatter makes of it: the upper-cased title, a day-labelled
 * time range and a short season/episode tag.
 */
package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;

import android.text.TextPaint;

import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An event's title, times and season/episode as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class EventTextFormatterTest {

    @Test
    public void formatsTitleTimesAndSeasonEpisode() {
        DmEvent event = new DmEvent();
        event.title = "City Stories";
        event.source = "EVENT_SOURCE_TYPE_LINEAR";
        // 1215 minutes (72,900,000 ms) past the given day start; the expected "Tomorrow - 8:15"
        // needs that start to be tomorrow's local midnight.
        event.startTime = TimeUtils.dayStart(System.currentTimeMillis(), 1) + (20 * 60 + 15) * 60000L;
        event.duration = 45 * 60000L;
        event.extendedParams.put("EVENT_EXTENDED_PARAMS_SEASON_NUMBER", "2");
        event.extendedParams.put("EVENT_EXTENDED_PARAMS_EPISODE_NUMBER", "5");

        assertEquals("CITY STORIES", EventTextFormatter.getEventTitle(event, false, new TextPaint(), 10000f));
        assertEquals("Tomorrow - 8:15\u20149:00 PM", EventTextFormatter.getEventTime(event, new TextPaint(), 10000f));
        assertEquals("S2 E5", EventTextFormatter.getSeasonEpisode(event));
    }
}
