package com.cisco.veop.client.appcache;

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
}
