package com.cisco.veop.sf_sdk.drm.vgdrm;

import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;
import com.cisco.veop.sf_sdk.player.PlaybackSessionProvider;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager;

import java.util.Map;

/**
 * The playback-session provider of VGDRM-protected streams: such a stream is played only once the
 * VGDRM client of the device is initialised.
 */
public class VgDrmSessionManager extends PlaybackSessionProvider {

    public static final String MEDIA_PARAM_SESSION_PROVIDER_ID = "MEDIA_PARAM_SESSION_PROVIDER_ID";
    public static final String PROVIDER_ID = "VGDrmMediaPlaybackSessionProvider";

    /** VGDRM's status code when the client is not ready. */
    private static final int INTERNAL_ERROR = -35651579;

    /**
     * Fills the media parameters of a streaming session: its URL, and this provider as the one
     * that opens it.
     */
    public static void openSession(DmStreamingSessionObject session, Map<String, Object> mediaParams) throws Exception {
        PlaybackSessionProvider.openSession(session, mediaParams);
        mediaParams.put(MEDIA_PARAM_SESSION_PROVIDER_ID, PROVIDER_ID);
    }

    @Override
    public void openSession(PlaybackSession session, PlaybackCallback callback) {
        VGDrmManager drm = VGDrmManager.getInstance();
        if (drm == null || !drm.isInitialized()) {
            callback.onError(session, new DrmClient.DrmException(INTERNAL_ERROR));
        } else {
            super.openSession(session, callback);
        }
    }
}
