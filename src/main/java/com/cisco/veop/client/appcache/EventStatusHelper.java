package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.Clock;

/**
 * The recording state of events.
 */
public final class EventStatusHelper {

    private EventStatusHelper() {
    }

    /** Where a recording stands: not a recording, booked (still to come), being recorded, or recorded. */
    public enum RecordingStatus {
        NONE, BOOKED, IN_PROGRESS, ENDED
    }

    /** The state of a recording (a PVR event) by the clock; NONE for any other event. */
    public static RecordingStatus getRecordingStatus(DmEvent event) {
        if (event == null || !"EVENT_SOURCE_TYPE_PVR".equals(event.source)) {
            return RecordingStatus.NONE;
        }
        long now = Clock.getInstance().now();
        return now < event.startTime ? RecordingStatus.BOOKED
                : now < event.getEndTime() ? RecordingStatus.IN_PROGRESS : RecordingStatus.ENDED;
    }
}
