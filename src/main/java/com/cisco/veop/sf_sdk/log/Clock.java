package com.cisco.veop.sf_sdk.log;

/**
 * The one source of the current time for the app: wall-clock epoch milliseconds.
 */
public class Clock {
    private static Clock instance = new Clock();

    public static Clock getInstance() {
        return instance;
    }

    public long now() {
        return System.currentTimeMillis();
    }
}
