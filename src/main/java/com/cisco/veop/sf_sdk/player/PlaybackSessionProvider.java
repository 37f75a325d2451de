package com.cisco.veop.sf_sdk.player;

import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;

import java.util.Map;

/**
 * Turns the parameters of a streaming session into the URL the player plays. This base plays
 * the session's URL as it is; subclasses add what their content protection needs. The app installs
 * its provider with setInstance at start.
 */
public class PlaybackSessionProvider {

    /** Key of the URL to play in the media parameters. */
    public static final String MEDIA_PARAM_URL = "MEDIA_PARAM_URL";

    private static PlaybackSessionProvider instance = new PlaybackSessionProvider();

    /** A session of a provider: what createSession made, handed back to open and close it. */
    public interface PlaybackSession {
    }

    /** How the opening of a session ends. */
    public interface PlaybackCallback {
        void onUrlReady(PlaybackSession session, String url);

        void onError(PlaybackSession session, Exception error);

        void onMetadata(PlaybackSession session, Map<String, Object> metadata);
    }

    /** A session of this base provider: the URL to play. */
    private static class UrlSession implements PlaybackSession {
        final String url;

        UrlSession(String url) {
            this.url = url;
        }
    }

    public static PlaybackSessionProvider getInstance() {
        return instance;
    }

    public static void setInstance(PlaybackSessionProvider provider) {
        instance = provider;
    }

    /**
     * Fills the media parameters of a streaming session: its URL.
     */
    public static void openSession(DmStreamingSessionObject session, Map<String, Object> mediaParams) throws Exception {
        mediaParams.put(MEDIA_PARAM_URL, session.getSessionPlaybackUrl());
    }

    public void start() {
    }

    public void stop() {
    }

    public PlaybackSession createSession(Map<String, Object> mediaParams) {
        return new UrlSession((String) mediaParams.get(MEDIA_PARAM_URL));
    }

    public void openSession(PlaybackSession session, PlaybackCallback callback) {
        String url = ((UrlSession) session).url;
        if (url == null || url.isEmpty()) {
            callback.onError(session, new IllegalArgumentException("no URL to play"));
        } else {
            callback.onUrlReady(session, url);
        }
    }

    public void closeSession(PlaybackSession session) {
        // Nothing is held for a plain URL.
    }
}
