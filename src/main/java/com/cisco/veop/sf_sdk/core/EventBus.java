package com.cisco.veop.sf_sdk.core;

import android.content.Context;
import android.media.AudioManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.player.MediaPlayer;
import com.cisco.veop.sf_sdk.player.MediaStream;
import com.cisco.veop.sf_sdk.player.Playback;
import com.cisco.veop.sf_sdk.player.PlaybackDescriptor;
import com.cisco.veop.sf_sdk.player.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback hub: it holds the app's media players and the current playback, plays, pauses,
 * seeks and stops it, applies subtitles and audio/video blocking to the players, and tells its
 * listeners what happens to the playback. It is used on the main thread.
 */
public class EventBus {

    /** What happens to the playback. */
    public interface Listener {
        /** The current playback was replaced or cleared. */
        void onPlayerChanged(EventBus eventBus);

        void onPlaybackStarted(EventBus eventBus);

        void onPlaybackStopped(EventBus eventBus);

        /** The position and window of the playback changed, or it paused. */
        void onEvent(EventBus eventBus, PlaybackDescriptor descriptor);

        /** The playback failed; it has stopped. */
        void onError(EventBus eventBus, Exception error);

        void onUserActivityStarted(EventBus eventBus);

        void onUserActivityEnded(EventBus eventBus);
    }

    /** A listener that ignores every event; subclasses override those they need. */
    public static class EventBusListener implements Listener {
        @Override
        public void onPlayerChanged(EventBus eventBus) {
        }

        @Override
        public void onPlaybackStarted(EventBus eventBus) {
        }

        @Override
        public void onPlaybackStopped(EventBus eventBus) {
        }

        @Override
        public void onEvent(EventBus eventBus, PlaybackDescriptor descriptor) {
        }

        @Override
        public void onError(EventBus eventBus, Exception error) {
        }

        @Override
        public void onUserActivityStarted(EventBus eventBus) {
        }

        @Override
        public void onUserActivityEnded(EventBus eventBus) {
        }
    }

    private static EventBus instance = null;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private List<MediaPlayer> players = Collections.emptyList();
    private Playback playback = null;
    private boolean subtitleEnabled = false;
    private List<MediaStream> subtitleTracks = Collections.emptyList();
    private boolean videoBlocked = false;
    private boolean audioBlocked = false;
    private boolean tstvOverlayEnabled = false;

    /** Passes on the events of the current playback only. */
    private final Playback.Listener playbackListener = new Playback.Listener() {
        @Override
        public void onPlaybackStarted(Playback source) {
            if (source == playback) {
                for (Listener listener : listeners) {
                    listener.onPlaybackStarted(EventBus.this);
                }
            }
        }

        @Override
        public void onPlaybackStopped(Playback source) {
            if (source == playback) {
                for (Listener listener : listeners) {
                    listener.onPlaybackStopped(EventBus.this);
                }
            }
        }

        @Override
        public void onPlaybackDescriptor(Playback source, PlaybackDescriptor descriptor) {
            if (source == playback) {
                for (Listener listener : listeners) {
                    listener.onEvent(EventBus.this, descriptor);
                }
            }
        }

        @Override
        public void onPlaybackError(Playback source, Exception error) {
            if (source == playback) {
                for (Listener listener : listeners) {
                    listener.onError(EventBus.this, error);
                }
            }
        }
    };

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Tells the listeners that the user's activity started (a touch or key went down) or ended (it
     * went up or was cancelled).
     */
    public void notifyUserActivity(boolean started) {
        for (Listener listener : listeners) {
            if (started) {
                listener.onUserActivityStarted(this);
            } else {
                listener.onUserActivityEnded(this);
            }
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The players the playbacks play on (the first one plays); null or empty leaves none. The
     * subtitle and blocking settings are applied to them.
     */
    public void setMediaPlayers(List<MediaPlayer> mediaPlayers) {
        players = mediaPlayers == null ? Collections.<MediaPlayer>emptyList() : new ArrayList<MediaPlayer>(mediaPlayers);
        for (MediaPlayer player : players) {
            player.setShowSubtitles(subtitleEnabled);
            player.setPreferredMediaStreams(subtitleTracks);
            player.hideVideo(videoBlocked);
            player.mutePlayback(audioBlocked);
        }
    }

    /**
     * The player that plays; null when there is none.
     */
    public MediaPlayer getMediaPlayer() {
        return players.isEmpty() ? null : players.get(0);
    }

    /**
     * Makes the playback the current one, stopping the previous one; it plays on play().
     */
    public void setPlayback(Playback newPlayback) {
        if (playback != null && playback != newPlayback) {
            playback.stopPlayback();
            playback.setPlaybackListener(null);
        }
        playback = newPlayback;
        if (playback != null) {
            playback.setPlaybackListener(playbackListener);
        }
        notifyPlayerChanged();
    }

    /**
     * The current playback, also once it has stopped: it can be played again, or rebuilt from.
     */
    public Playback getPlayback() {
        return playback;
    }

    /**
     * Stops the current playback.
     */
    public void clearPlayback() {
        if (playback != null) {
            playback.stopPlayback();
        }
    }

    /**
     * Plays the current playback on the first player.
     */
    public void play() {
        if (playback != null && getMediaPlayer() != null) {
            playback.setMediaPlayer(getMediaPlayer());
            playback.startPlayback();
        }
    }

    public void setPaused(boolean paused) {
        if (playback != null) {
            playback.pausePlayback(paused);
        }
    }

    /**
     * Moves the current playback to the position, when its content can be seeked.
     */
    public void seekTo(long position) {
        if (playback != null && playback.getPlaybackDescriptor().isSeekable()) {
            playback.seekPlayback(position);
        }
    }

    /**
     * The state of the current playback; STOPPED when there is none.
     */
    public Player.PlaybackState getPlaybackState() {
        return playback != null ? playback.getPlaybackState() : Player.PlaybackState.STOPPED;
    }

    public Playback.Type getType() {
        return playback != null ? playback.getPlaybackType() : Playback.Type.UNKNOWN;
    }

    /**
     * The position and window of the current playback; null when there is none.
     */
    public PlaybackDescriptor getDescriptor() {
        return playback != null ? playback.getPlaybackDescriptor() : null;
    }

    public long getPosition() {
        return playback != null ? playback.getPlaybackDescriptor().getPosition() : 0;
    }

    /**
     * Raises or lowers the media volume of the device one step.
     */
    public void adjustVolume(boolean up) {
        AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void setSubtitleEnabled(boolean enabled) {
        subtitleEnabled = enabled;
        for (MediaPlayer player : players) {
            player.setShowSubtitles(enabled);
        }
    }

    /**
     * The subtitle tracks to prefer, in order.
     */
    public void setSubtitleTracks(List<MediaStream> tracks) {
        subtitleTracks = new ArrayList<MediaStream>(tracks);
        for (MediaPlayer player : players) {
            player.setPreferredMediaStreams(subtitleTracks);
        }
    }

    public void setVideoBlocked(boolean blocked) {
        videoBlocked = blocked;
        for (MediaPlayer player : players) {
            player.hideVideo(blocked);
        }
    }

    public void setAudioBlocked(boolean blocked) {
        audioBlocked = blocked;
        for (MediaPlayer player : players) {
            player.mutePlayback(blocked);
        }
    }

    /**
     * Whether the time-shift overlay is shown over the video; the listeners hear of a change as
     * a change of the player.
     */
    public void setTstvOverlayEnabled(boolean enabled) {
        if (tstvOverlayEnabled != enabled) {
            tstvOverlayEnabled = enabled;
            notifyPlayerChanged();
        }
    }

    public boolean isTstvOverlayEnabled() {
        return tstvOverlayEnabled;
    }

    private void notifyPlayerChanged() {
        for (Listener listener : listeners) {
            listener.onPlayerChanged(this);
        }
    }
}
