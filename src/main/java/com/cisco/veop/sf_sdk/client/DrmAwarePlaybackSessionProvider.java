/*
 * Sends playback sessions either to a DRM session manager or to the base provider, chosen by the
 * provider id in the media parameters. createSession wraps every result in a ProviderSession that
 * records the id, and openSession and closeSession read that id to route to the same backend.
 * Callbacks are wrapped so that listeners always receive the outer ProviderSession they hold.
 */
package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;
import com.cisco.veop.sf_sdk.drm.vgdrm.VgDrmSessionManager;
import com.cisco.veop.sf_sdk.player.PlaybackSessionProvider;

import java.util.Map;

public class DrmAwarePlaybackSessionProvider extends PlaybackSessionProvider {

  private static final String LEGACY_DRM_MEDIA_PLAYBACK_SESSION_PROVIDER_ID = "VGDrmMediaPlaybackSessionProvider";
  private final VgDrmSessionManager drmSessionManager = new VgDrmSessionManager();

  public static void openStreamingSession(final DmStreamingSessionObject session, final Map<String, Object> mediaParams) throws Exception {
    // The static entry point chooses its backend from the global legacyPlayback flag, not from a
    // provider id.
    if (ClientFlags.legacyPlayback) {
      PlaybackSessionProvider.openSession(session, mediaParams);
    } else {
      VgDrmSessionManager.openSession(session, mediaParams);
    }
  }

  @Override
  public void start() {
    // Start runs base first, then DRM. Stop runs in the reverse order.
    super.start();
    drmSessionManager.start();
  }

  @Override
  public void stop() {
    this.drmSessionManager.stop();
    super.stop();
  }

  @Override
  public PlaybackSession createSession(final Map<String, Object> mediaParams) {
    // A missing id gives null, and equals() then returns false, so the base provider is used. A
    // null mediaParams map throws here.
    final String providerId = (String) mediaParams.get("MEDIA_PARAM_SESSION_PROVIDER_ID");
    final PlaybackSession playbackSession;
    if (LEGACY_DRM_MEDIA_PLAYBACK_SESSION_PROVIDER_ID.equals(providerId)) {
      playbackSession = drmSessionManager.createSession(mediaParams);
    } else {
      playbackSession = super.createSession(mediaParams);
    }
    // Callers must pass this wrapper, not the inner session, back to openSession and closeSession.
    return new ProviderSession(providerId, playbackSession);
  }

  @Override
  public void openSession(final PlaybackSession session, final PlaybackCallback callback) {
    // The cast throws ClassCastException for any session that this provider's createSession did
    // not create.
    final ProviderSession providerSession = (ProviderSession) session;
    if (LEGACY_DRM_MEDIA_PLAYBACK_SESSION_PROVIDER_ID.equals(providerSession.providerId)) {
      // The inner session goes to the backend. The wrapper maps callbacks back to the outer
      // session.
      drmSessionManager.openSession(providerSession.session, new SessionCallbackWrapper(session, callback));
    } else {
      super.openSession(providerSession.session, new SessionCallbackWrapper(session, callback));
    }
  }

  @Override
  public void closeSession(final PlaybackSession session) {
    final ProviderSession providerSession = (ProviderSession) session;
    if (LEGACY_DRM_MEDIA_PLAYBACK_SESSION_PROVIDER_ID.equals(providerSession.providerId)) {
      drmSessionManager.closeSession(providerSession.session);
    } else {
      super.closeSession(providerSession.session);
    }
  }

  private static class ProviderSession implements PlaybackSession {

    public final String providerId;
    public final PlaybackSession session;

    public ProviderSession(final String providerId, final PlaybackSession session) {
      this.providerId = providerId;
      this.session = session;
    }
  }

  // Reports callbacks against the outer session instead of the wrapped one.
  private static class SessionCallbackWrapper implements PlaybackCallback {
    /**
     * The ProviderSession that callers hold. Every callback reports this one and ignores the inner
     * session passed by the backend.
     */
    public final PlaybackSession session;
    public final PlaybackCallback callback;

    public SessionCallbackWrapper(final PlaybackSession session, final PlaybackCallback callback) {
      this.session = session;
      this.callback = callback;
    }

    @Override
    public void onUrlReady(final PlaybackSession playbackSession, final String url) {
      this.callback.onUrlReady(this.session, url);
    }

    @Override
    public void onError(final PlaybackSession playbackSession, final Exception exception) {
      this.callback.onError(this.session, exception);
    }

    @Override
    public void onMetadata(final PlaybackSession playbackSession, final Map<String, Object> metadata) {
      this.callback.onMetadata(this.session, metadata);
    }
  }
}
