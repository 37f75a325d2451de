package com.cisco.veop.sf_sdk.log;

import com.cisco.veop.sf_sdk.client.Analytics;

/**
 * Reports the top-level screens the user reaches to analytics.
 */
public class ScreenTracker {
    private static final ScreenTracker instance = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return instance;
    }

    public void onLoginScreen() {
        Analytics.trackScreen("LOGIN");
    }

    public void onTvcScreen() {
        Analytics.trackScreen("TVC");
    }
}
