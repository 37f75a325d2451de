package com.cisco.veop.sf_sdk.log;

/**
 * Compares events, channels and plain values by their own equals.
 */
public class EventMatcher {
    /** Null-safe equality: two nulls match, a null never matches a value. */
    public static boolean matches(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
