/*
 * Stand-in for the in-home downloader of the outside DRM SDK (com.nds.vgdrm); always enabled.
 */
package com.nds.vgdrm.api.download;

public class VGDrmHomeNetworkDownloader extends VGDrmDownloader {

    public VGDrmHomeNetworkDownloader() {
        super(true);
    }

    public VGDrmDownloadAsset addDownloadAssetRequest(VGDrmHomeNetworkDownloadRequest request) {
        return add(request);
    }
}
