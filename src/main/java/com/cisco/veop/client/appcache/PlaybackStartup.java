package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.client.DrmAwarePlaybackSessionProvider;
import com.cisco.veop.sf_sdk.player.PlaybackSessionProvider;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager;

/**
 * Creates and starts the playback layer's singletons when the app starts: the session provider
 * that routes streams to the DRM, and the DRM manager, which initialises the DRM client.
 */
public final class PlaybackStartup {

    private PlaybackStartup() {
    }

    public static void start() {
        PlaybackSessionProvider provider = new DrmAwarePlaybackSessionProvider();
        provider.start();
        PlaybackSessionProvider.setInstance(provider);

        // The app has no DRM server settings of its own: the DRM client keeps its configuration.
        VGDrmManager.setInstance(new VGDrmManager(null));
        VGDrmManager.getInstance().initialize(null);
    }
}
