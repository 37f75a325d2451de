package com.cisco.veop.sf_sdk.player;

/**
 * Common interface for media player implementations
 */
public interface MediaPlayer extends Player {

    /**
     * Setup and start the player
     * @param url the url of the content to play
     * @param seekTo offset in milliseconds from the beginning if non zero otherwise playback starts at 0.
     * @param prepareOnly if true sets up the player for playback but does not actually start playing the media content otherwise starts playback
     */
    void startPlayback( String url, long seekTo, boolean prepareOnly);

    /**
     * Stop the playback and release the player resources.
     */
    void releaseMediaPlayerResources();

    /**
     * Provides callback operations for player related events
     */
    interface Listener {

        /**
         * Every callback receives the player that raised it, so one listener can serve several
         * players and tell them apart.
         */
        void onStarted( MediaPlayer mediaPlayer);

        void onProgress( MediaPlayer mediaPlayer, int percent);

        void onMediaInfo( MediaPlayer mediaPlayer, PlaybackDescriptor info);

        void onError( MediaPlayer mediaPlayer, Exception e);

        /**
         * This is a separate event from onFinished, which reports that the media source has been
         * exhausted.
         */
        void onStopped( MediaPlayer mediaPlayer);

        void onPaused( MediaPlayer mediaPlayer);

        void onResumed( MediaPlayer mediaPlayer);

        void onSeeked( MediaPlayer mediaPlayer);

        void onSetup(MediaPlayer mediaPlayer);

        /**
         * Notify when the media source has been exhausted.
         */
        void onFinished( MediaPlayer mediaPlayer);
    }

    /**
     * Sets the listener to be notified of playback events.
     * @param listener the listener to be notified
     */
    void setMediaPlayerListener(Listener listener);
}
