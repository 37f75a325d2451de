package com.cisco.veop.sf_sdk.player;

import com.cisco.veop.sf_sdk.dm.DmEvent;

/**
 * One playback of a channel, a recording or an asset, which the EventBus plays on its media player.
 */
public interface Playback {

    /** What is played. */
    enum Type {
        UNKNOWN,
        LINEAR,
        VOD,
        PVR,
        TRAILER,
        LIVE_RESTART
    }

    /**
     * What a playback tells the EventBus; calls come on the main thread.
     */
    interface Listener {
        void onPlaybackStarted(Playback playback);

        void onPlaybackStopped(Playback playback);

        void onPlaybackDescriptor(Playback playback, PlaybackDescriptor descriptor);

        void onPlaybackError(Playback playback, Exception error);
    }

    Type getPlaybackType();

    DmEvent getCurrentEvent();

    long getPlaybackPosition();

    Player.PlaybackState getPlaybackState();

    PlaybackDescriptor getPlaybackDescriptor();

    void setPlaybackListener(Listener listener);

    /**
     * The player to play on; the playback drives it from startPlayback until it stops.
     */
    void setMediaPlayer(MediaPlayer player);

    void startPlayback();

    void stopPlayback();

    void pausePlayback(boolean pause);

    void seekPlayback(long position);
}
