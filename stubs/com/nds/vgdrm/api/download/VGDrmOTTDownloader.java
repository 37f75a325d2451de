/*
 * Stand-in for the OTT downloader of the outside DRM SDK (com.nds.vgdrm). Its downloads wait until
 * enableDownload and while disabled.
 */
package com.nds.vgdrm.api.download;

public class VGDrmOTTDownloader extends VGDrmDownloader {

    public VGDrmOTTDownloader() {
        super(false);
    }

    public VGDrmDownloadAsset addDownloadAssetRequest(VGDrmOTTDownloadRequest request) {
        return add(request);
    }

    public void allowDownloadOnCellularNetwork() {
        // The stand-in does not tell network types apart.
    }

    public void allowDownloadWhileStreaming() {
        // The stand-in does not hold downloads back during playback.
    }

    public void enableDownload() {
        setEnabled(true);
    }

    public void disableDownload() {
        setEnabled(false);
    }
}
