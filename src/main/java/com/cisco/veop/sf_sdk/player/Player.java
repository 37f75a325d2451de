package com.cisco.veop.sf_sdk.player;

import java.util.Collections;
import java.util.List;

/**
 * Common playback controls and state queries for a player.
 */
public interface Player {

    /**
     * Interface fields are implicitly public static final, so this one list is shared by every
     * implementation. It is immutable, so adding to it throws UnsupportedOperationException. It
     * holds only 1.0, which is normal speed under the speed methods' convention.
     */
    List<Float> defaultSpeeds = Collections.singletonList ( 1.0f);

    /**
     * Provides access to the id of the Player.
     * @return the id of the Player
     */
    String getPlayerId();

    /**
     * Provides the total duration of the playback.
     * @return Current duration of the playback
     */
    long getDuration();

    /**
     * Provides the current state of the Player
     * @return the current State
     */
    PlaybackState getPlaybackState();

    /**
     * Pause or resume the playback.
     * @param pause True - pause, False - resume
     */
    void pauseResumePlayback( boolean pause);

    /**
     * Stops the playback.
     */
    void stopPlayback();

    /**
     * Seek the playback to the given offset.
     * @param offset position in milliseconds to seek to
     */
    void seekPlayback( long offset);

    /**
     * Gets the playback speed
     * @return Number representing the speed. 1 = normal
     */
    float getPlaybackSpeed();

    /**
     * Sets the playback speed
     * @param speed Number representing the speed. 1 = normal
     */
    void setPlaybackSpeed(float speed);

    /**
     * Get the valid speed values
     * @return List of speeds
     */
    List<Float> getAvailablePlaybackSpeed();

    /**
     * Mute the playback
     * @param mute True mute, False - unmute
     */
    void mutePlayback( boolean mute);

    /**
     * Indicate if playback is currently muted
     */
    boolean isMuted();

    /**
     * Hide the video display
     * @param hide True hide display, False - show display
     */
    void hideVideo( boolean hide);

    /**
     * Returns True is the video display is hidden
     * @return boolean True hide display, False - show display
     */
    boolean isVideoHidden();

    /**
     * Provides the current position of the playback relative to the time shift window.
     * @return Current position in milliseconds.
     */
    long getCurrentPosition();

    /**
     * Provides the current position of the playback absolute or relative to the time shift window.
     * @param relativeToTSWin If True the position is relative to the timeshift window otherwise its absolute position.
     * @return Current position in milliseconds.
     */
    long getPlaybackRawPosition( boolean relativeToTSWin);

    enum PlaybackState {
        UNKNOWN,
        SETUP,
        PLAYING,
        PAUSED,
        STOPPED,
        TIMESHIFTING
    }

    /**
     * Describes the intrinsic and contextual data describing the playback
     * @return The Playback Descriptor
     */
    PlaybackDescriptor getPlaybackDescriptor();

    /**
     * Get the output type of the playback
     * @return OutputType
     */
    OutputType getPlaybackOuputType();

    /**
     * Sets the output type for the playback
     * @param type output type
     */
    void setPlaybackOutputType( OutputType type);

    /**
     * Type of output for the player
     */
    enum OutputType {
        /**
         * Fit to player area without scaling.
         */
        FIT,
        /**
         * Fit to player area stretching if required.
         */
        STRETCH,
        /**
         * Fit to player area scaling to fill.
         */
        SCALE;

        /**
         * values() builds a new array on every call. Caching it once keeps next() from allocating.
         * The declaration order of the constants sets the cycle that next() walks.
         */
        public static final OutputType[] ALL = OutputType.values();

        /**
         * Returns the following output type, wrapping around to the first one after the last.
         */
        public OutputType next() {
            // Example: SCALE has ordinal 2, so next is 3. That equals ALL.length, so it wraps to
            // FIT, and FIT then gives STRETCH. Adding or reordering constants changes this cycle.
            int next = ordinal() + 1;
            return next == ALL.length ? ALL[0] : ALL[next];
        }
    }

    /**
     * Gets the current list of available media streams.
     * @return Currently available media streams
     */
    List<MediaStream> getAvailableMediaStreams();

    /**
     * Gets the current list of selected media streams.
     * @return Currently selected media streams
     */
    List<MediaStream> getSelectedMediaStreams();

    /**
     * Sets the list of preferred media streams to be used.
     * <p>This call works by choosing the "best fit" matching stream from the list of supported streams for the playback content. The
     * what constitutes best is implementation dependent and may be +/- the media stream described.
     * @param streams List containing the preferred media streams.
     */
    void setPreferredMediaStreams( List<MediaStream> streams);

    /**
     * Attempts to add the media stream to the list of selected ones.
     * <p>If the stream is successfully added it is returned in the list of selected media streams {@link #getSelectedMediaStreams()}.
     * @param stream the media stream to be selected.
     */
    void selectMediaStream( MediaStream stream);

    /**
     * Enable the display of WebVTT captions.
     * @param enable true to enable captions, false otherwise
     */
    void enableWebVTT( boolean enable);

    /**
     * Display the captions.
     * @param show true to show captions, false otherwise
     */
    void setShowSubtitles(boolean show);

    /**
     * Query counterpart of setShowSubtitles(boolean).
     */
    boolean getShowSubtitles();
}
