package com.cisco.veop.sf_ui.utils;

import com.cisco.veop.sf_sdk.log.HashUtils;

/**
 * A mutable range of ints, such as a span of pixels. The end is not part of the range.
 */
public class IntRange {
    public int start = 0;
    public int end = 0;

    public IntRange() {
    }

    public void set(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public void copyFrom(IntRange other) {
        set(other.start, other.end);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IntRange))
            return false;
        IntRange other = (IntRange) o;
        return start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return HashUtils.combineHash(start, end);
    }
}
