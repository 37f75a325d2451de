package com.cisco.veop.sf_sdk.player;

import android.os.Handler;
import android.os.Looper;

import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.player.Player.PlaybackState;

import java.io.IOException;
import java.util.Map;

/**
 * The course of one playback on a media player: it opens a streaming session (on a worker
 * thread), keeps it alive, has the session provider turn its parameters into the URL to play,
 * plays that URL and follows the player until the playback stops, fails or completes. Subclasses
 * provide the session: createStreamingSession, getSessionParameters and sendKeepAlive. Apart from
 * the session calls, everything runs on the main thread.
 */
public abstract class PlaybackBase implements Playback {

    private static final String LOG_TAG = "PlaybackBase";

    /** Interval of the keep-alive of the streaming session. */
    protected static final long KEEP_ALIVE_INTERVAL_MS = 60 * 1000;

    public enum ErrorType {
        KEEP_ALIVE_FAILED
    }

    /** A failure of the playback's own course, with the failure that caused it. */
    public static class PlaybackError extends Exception {
        private static final long serialVersionUID = 1L;

        public final ErrorType type;
        public final Exception cause;

        public PlaybackError(ErrorType type, Exception cause) {
            super(type + ": " + cause, cause);
            this.type = type;
            this.cause = cause;
        }
    }

    /** The window of the playback and the position in it, as the player last reported them. */
    protected static class Timeline {
        private long startTime = 0;
        private long endTime = 0;
        private long currentTime = 0;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getCurrentTime() {
            return currentTime;
        }

        void update(PlaybackDescriptor descriptor) {
            startTime = descriptor.getStartPosition();
            endTime = descriptor.getEndPosition();
            currentTime = descriptor.getPosition();
        }
    }

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final Timeline timeline = new Timeline();
    protected MediaPlayer mediaPlayer = null;
    protected DmStreamingSessionObject streamingSession = null;
    /** The session of the provider that gave the URL being played. */
    protected PlaybackSessionProvider.PlaybackSession playerSession = null;
    protected Playback.Listener playbackListener = null;
    /** Set when the playback is stopped because of a failure, which is reported instead. */
    protected boolean aborted = false;

    private PlaybackState state = PlaybackState.UNKNOWN;
    private PlaybackDescriptor descriptor = new PlaybackDescriptor();
    private PlaybackSessionProvider provider = null;
    private Map<String, Object> sessionParameters = null;
    private boolean playerBound = false;
    private boolean setupCompleted = false;

    private final Runnable keepAliveTick = new Runnable() {
        @Override
        public void run() {
            TaskRunner.runOnWorker(new TaskRunner.Task() {
                @Override
                public void execute() {
                    sendKeepAlive();
                }
            });
            mainHandler.postDelayed(this, KEEP_ALIVE_INTERVAL_MS);
        }
    };

    /**
     * Follows the player while it plays for this playback. A stop reported while the playback is
     * still being set up is the end of the player's previous playback.
     */
    private final MediaPlayer.Listener playerListener = new MediaPlayer.Listener() {
        @Override
        public void onStarted(MediaPlayer player) {
            if (!setupCompleted) {
                setupCompleted = true;
                onSetupCompleted(SessionSetup.SetupType.PLAYER, player.getPlayerId());
            }
            onPlayerStarted(player);
        }

        @Override
        public void onProgress(MediaPlayer player, int percent) {
            if (percent >= 100) {
                onPlayerBuffered(player);
            }
        }

        @Override
        public void onMediaInfo(MediaPlayer player, PlaybackDescriptor info) {
            descriptor = info;
            timeline.update(info);
            onPlayerReady(player, info);
        }

        @Override
        public void onError(MediaPlayer player, Exception e) {
            onPlayerError(player, e);
        }

        @Override
        public void onStopped(MediaPlayer player) {
            if (state != PlaybackState.SETUP) {
                onPlayerStopped(player);
            }
        }

        @Override
        public void onPaused(MediaPlayer player) {
            onPlayerPaused(player);
        }

        @Override
        public void onResumed(MediaPlayer player) {
            onPlayerResumed(player);
        }

        @Override
        public void onSeeked(MediaPlayer player) {
            // The new position comes with the next media info.
        }

        @Override
        public void onSetup(MediaPlayer player) {
            onPlayerBuffering(player);
        }

        @Override
        public void onFinished(MediaPlayer player) {
            onPlayerCompleted(player);
        }
    };

    @Override
    public abstract Type getPlaybackType();

    @Override
    public PlaybackState getPlaybackState() {
        return state;
    }

    @Override
    public PlaybackDescriptor getPlaybackDescriptor() {
        return descriptor;
    }

    /**
     * The position the player last reported.
     */
    public long getCurrentPosition() {
        return timeline.getCurrentTime();
    }

    @Override
    public void setPlaybackListener(Playback.Listener listener) {
        playbackListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }

    /**
     * Sets the playback up: the streaming session is opened on a worker thread, then the player
     * session, then the player plays.
     */
    @Override
    public void startPlayback() {
        aborted = false;
        setupCompleted = false;
        state = PlaybackState.SETUP;
        if (mediaPlayer == null) {
            failSetup(SessionSetup.SetupType.PLAYER, new IllegalStateException("no media player"));
            return;
        }
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                openStreamingSession();
            }
        });
    }

    /**
     * Stops the player and the keep-alive. The listener hears of the stop unless the playback
     * was aborted, in which case it hears of the failure.
     */
    @Override
    public void stopPlayback() {
        end(true);
    }

    /**
     * Ends the playback because its session is no longer valid. It stays the playback of the
     * EventBus, so it can be played again.
     */
    public void invalidate() {
        stopPlayback();
    }

    @Override
    public void pausePlayback(boolean pause) {
        if (playerBound) {
            mediaPlayer.pauseResumePlayback(pause);
        }
    }

    @Override
    public void seekPlayback(long position) {
        if (playerBound) {
            mediaPlayer.seekPlayback(position);
        }
    }

    /**
     * Opens the player session again and plays its URL from the current position.
     */
    protected void renewSession() {
        if (sessionParameters != null && (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED)) {
            closePlayerSession();
            state = PlaybackState.SETUP;
            openPlayerSession(sessionParameters, getCurrentPosition());
        }
    }

    protected synchronized void startKeepAlive() {
        mainHandler.removeCallbacks(keepAliveTick);
        mainHandler.postDelayed(keepAliveTick, KEEP_ALIVE_INTERVAL_MS);
    }

    /**
     * Opens the streaming session at the back end; null when there is none. Called on a worker
     * thread.
     */
    protected abstract DmStreamingSessionObject createStreamingSession();

    /**
     * The media parameters of the streaming session, for the session provider.
     */
    protected abstract Map<String, Object> getSessionParameters() throws Exception;

    /**
     * Keeps the streaming session alive; called on a worker thread every KEEP_ALIVE_INTERVAL_MS.
     */
    protected abstract void sendKeepAlive();

    protected void onSetupCompleted(SessionSetup.SetupType type, String message) {
        ErrorLogger.verbose(LOG_TAG, "setup completed: " + type + ": " + message);
    }

    protected void onSetupFailed(SessionSetup.SetupType type, Exception ex) {
        ErrorLogger.warning(LOG_TAG, "setup failed: " + type + ": " + ex);
    }

    /**
     * The player reported its position and window.
     */
    public void onPlayerReady(MediaPlayer player, PlaybackDescriptor descriptor) {
        if (playbackListener != null) {
            playbackListener.onPlaybackDescriptor(this, descriptor);
        }
    }

    public void onPlayerStarted(MediaPlayer player) {
        state = PlaybackState.PLAYING;
        if (playbackListener != null) {
            playbackListener.onPlaybackStarted(this);
        }
    }

    public void onPlayerStopped(MediaPlayer player) {
        end(false);
    }

    public void onPlayerPaused(MediaPlayer player) {
        state = PlaybackState.PAUSED;
        // No position comes while paused, so the listener hears of the pause with the descriptor.
        if (playbackListener != null) {
            playbackListener.onPlaybackDescriptor(this, descriptor);
        }
    }

    public void onPlayerResumed(MediaPlayer player) {
        state = PlaybackState.PLAYING;
    }

    /**
     * The player reached the end of the content.
     */
    public void onPlayerCompleted(MediaPlayer player) {
        end(false);
    }

    public void onPlayerBuffering(MediaPlayer player) {
    }

    public void onPlayerBuffered(MediaPlayer player) {
    }

    public void onPlayerError(MediaPlayer player, Exception ex) {
        state = PlaybackState.STOPPED;
        finish();
        dispatchPlaybackError(player, ex);
    }

    protected void dispatchPlaybackError(MediaPlayer player, Exception ex) {
        if (playbackListener != null) {
            playbackListener.onPlaybackError(this, ex);
        }
    }

    /**
     * Worker thread: the streaming session and its parameters; the rest goes on on the main
     * thread.
     */
    private void openStreamingSession() {
        final DmStreamingSessionObject session;
        try {
            session = createStreamingSession();
            if (session == null) {
                throw new IOException("no streaming session");
            }
        } catch (final Exception ex) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    failSetup(SessionSetup.SetupType.STREAMING_SESSION, ex);
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                streamingSession = session;
                if (state != PlaybackState.SETUP) {
                    // Stopped meanwhile: the stop now closes the session just opened.
                    stopPlayback();
                    return;
                }
                startKeepAlive();
                try {
                    sessionParameters = getSessionParameters();
                } catch (Exception ex) {
                    failSetup(SessionSetup.SetupType.PLAYER_SESSION, ex);
                    return;
                }
                openPlayerSession(sessionParameters, getPlaybackPosition());
            }
        });
    }

    private void openPlayerSession(Map<String, Object> parameters, final long position) {
        provider = PlaybackSessionProvider.getInstance();
        final PlaybackSessionProvider.PlaybackSession session = provider.createSession(parameters);
        playerSession = session;
        provider.openSession(session, new PlaybackSessionProvider.PlaybackCallback() {
            @Override
            public void onUrlReady(PlaybackSessionProvider.PlaybackSession opened, final String url) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerSession == session && state != PlaybackState.STOPPED) {
                            playerBound = true;
                            mediaPlayer.setMediaPlayerListener(playerListener);
                            mediaPlayer.startPlayback(url, position, false);
                        }
                    }
                });
            }

            @Override
            public void onError(PlaybackSessionProvider.PlaybackSession opened, final Exception error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerSession == session) {
                            failSetup(SessionSetup.SetupType.PLAYER_SESSION, error);
                        }
                    }
                });
            }

            @Override
            public void onMetadata(PlaybackSessionProvider.PlaybackSession opened, Map<String, Object> metadata) {
                ErrorLogger.verbose(LOG_TAG, "player session metadata: " + metadata);
            }
        });
    }

    private void failSetup(SessionSetup.SetupType type, Exception ex) {
        if (state == PlaybackState.STOPPED) {
            return;
        }
        onSetupFailed(type, ex);
        onPlayerError(mediaPlayer, ex);
    }

    private void closePlayerSession() {
        if (playerSession != null) {
            provider.closeSession(playerSession);
            playerSession = null;
        }
    }

    /**
     * The playback ends: the player is stopped unless it stopped by itself.
     */
    private void end(boolean stopPlayer) {
        boolean wasRunning = state != PlaybackState.STOPPED && state != PlaybackState.UNKNOWN;
        state = PlaybackState.STOPPED;
        finish();
        if (stopPlayer && wasRunning && mediaPlayer != null) {
            mediaPlayer.stopPlayback();
        }
        if (wasRunning && !aborted && playbackListener != null) {
            playbackListener.onPlaybackStopped(this);
        }
    }

    /**
     * Ends the keep-alive, the player session and the following of the player.
     */
    private void finish() {
        mainHandler.removeCallbacks(keepAliveTick);
        closePlayerSession();
        if (playerBound) {
            playerBound = false;
            mediaPlayer.setMediaPlayerListener(null);
        }
    }
}
