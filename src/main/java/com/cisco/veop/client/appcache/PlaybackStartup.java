package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.appserver.json.ProximityMonitor;
import com.cisco.veop.sf_sdk.appserver.json.RequestHeaderProvider;
import com.cisco.veop.sf_sdk.client.DeviceStateHeaderProvider;
import com.cisco.veop.sf_sdk.client.DrmAwarePlaybackSessionProvider;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.player.PlaybackSessionProvider;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager;

/**
 * Creates and starts the playback layer's singletons when the app starts: the session provider
 * that routes streams to the DRM, the DRM manager (which initialises the DRM client), the monitor
 * of the home network, the controller of the player and the headers that tell the back end whether
 * the device is at home.
 */
public final class PlaybackStartup {

    /** Kept to take its listener off the playback events again in stop. */
    private static DeviceStateHeaderProvider headers = null;

    private PlaybackStartup() {
    }

    public static void start() {
        PlaybackSessionProvider provider = new DrmAwarePlaybackSessionProvider();
        provider.start();
        PlaybackSessionProvider.setInstance(provider);

        // The app has no DRM server settings of its own: the DRM client keeps its configuration.
        // The home network is checked through the DRM client, once it is initialised.
        VGDrmManager.setInstance(new VGDrmManager(null));
        ProximityMonitor.setInstance(new ProximityMonitor());
        PlaybackController.setInstance(new PlaybackController());
        PlaybackController.getInstance().startComponent();
        VGDrmManager.getInstance().initialize(new VGDrmManager.InitializationCallback() {
            @Override
            public void onInitialized(boolean isInitialized, int initializationStatus) {
                if (isInitialized) {
                    ProximityMonitor.getInstance().startComponent();
                }
            }
        });
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                ProximityMonitor.getInstance().refreshHomeBaseState();
            }
        });

        headers = new DeviceStateHeaderProvider();
        headers.register();
        RequestHeaderProvider.setInstance(headers);
    }

    /**
     * Lets the playback layer go, in the reverse order of start.
     */
    public static void stop() {
        headers.unregister();
        RequestHeaderProvider.setInstance(null);
        PlaybackController.setInstance(null);
        ProximityMonitor.setInstance(null);
        VGDrmManager.getInstance().shutdown();
        PlaybackSessionProvider.getInstance().stop();
    }
}
