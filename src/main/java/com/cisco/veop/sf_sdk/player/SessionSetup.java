package com.cisco.veop.sf_sdk.player;

/**
 * The steps of setting up a playback, as reported to PlaybackBase.onSetupCompleted and
 * onSetupFailed.
 */
public final class SessionSetup {

    private SessionSetup() {
    }

    public enum SetupType {
        /** The streaming session at the back end. */
        STREAMING_SESSION,
        /** The player session, which gives the URL to play (DRM included). */
        PLAYER_SESSION,
        /** The player, until it plays. */
        PLAYER
    }
}
