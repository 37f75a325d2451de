package com.cisco.veop.sf_ui.utils;

import com.cisco.veop.sf_sdk.log.HashUtils;

/**
 * A mutable range of times in ms. The end is not part of the range, so a range whose end is not
 * after its start is empty.
 */
public class TimeRange {
    public long start = 0;
    public long end = 0;

    public TimeRange() {
    }

    public TimeRange(long start, long end) {
        set(start, end);
    }

    public void set(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Moves the start up to time if it lies before it.
     */
    public void clampStart(long time) {
        start = Math.max(start, time);
    }

    /**
     * Moves the end down to time if it lies after it.
     */
    public void clampEnd(long time) {
        end = Math.min(end, time);
    }

    public void offsetBy(long offset) {
        start += offset;
        end += offset;
    }

    public boolean isEmpty() {
        return end <= start;
    }

    /**
     * Whether [startTime, endTime) shares time with this range; ranges that only touch do not.
     */
    public boolean overlaps(long startTime, long endTime) {
        return startTime < end && endTime > start;
    }

    public boolean intersects(TimeRange other) {
        return overlaps(other.start, other.end);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeRange))
            return false;
        TimeRange other = (TimeRange) o;
        return start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return HashUtils.combineHash(HashUtils.hashLong(start), HashUtils.hashLong(end));
    }
}
