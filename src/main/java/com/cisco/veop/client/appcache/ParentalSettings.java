package com.cisco.veop.client.appcache;

/**
 * The household's parental-control settings.
 */
public class ParentalSettings {
    private static final ParentalSettings instance = new ParentalSettings();

    /** The rating of events the back end gives none: suitable for all. */
    private final int defaultRating = 0;

    public static ParentalSettings getInstance() {
        return instance;
    }

    /** The rating that counts for an event the back end gives no rating. */
    public int getDefaultRating() {
        return defaultRating;
    }
}
