package com.cisco.veop.sf_sdk.log;

/**
 * Whether the user may start or resume a playback. The app has no local playback restriction of
 * its own: the back end decides for each streaming session (entitlement, location, concurrency),
 * and the DRM for each protected stream, so every request the user makes is let through to them.
 */
public class PlaybackGate {

    private static final PlaybackGate instance = new PlaybackGate();

    public static PlaybackGate getInstance() {
        return instance;
    }

    public boolean isPlaybackAllowed() {
        return true;
    }
}
