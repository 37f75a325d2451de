/*
 * Stand-in base of the downloaders of the outside DRM SDK (com.nds.vgdrm): each downloader fetches
 * its assets one after the other on its own thread, while it is enabled.
 */
package com.nds.vgdrm.api.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VGDrmDownloader {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "VGDrmDownloader");
        thread.setDaemon(true);
        return thread;
    });

    // Guarded by this, which is also the lock of the assets' pause and delete.
    boolean enabled;

    VGDrmDownloader(boolean enabled) {
        this.enabled = enabled;
    }

    VGDrmDownloadAsset add(VGDrmDownloadRequest request) {
        final VGDrmDownloadAsset asset = new VGDrmDownloadAsset(this, request);
        worker.execute(asset::download);
        return asset;
    }

    /**
     * Acts only on an asset of this downloader.
     */
    public void pauseAssetDownload(VGDrmDownloadAsset asset) {
        if (asset.downloader == this) {
            asset.setPaused(true);
        }
    }

    public void resumeAssetDownload(VGDrmDownloadAsset asset) {
        if (asset.downloader == this) {
            asset.setPaused(false);
        }
    }

    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyAll();
    }
}
