/*
 * Stand-in for the factory of the outside DRM SDK (com.nds.vgdrm): one controller, one downloader
 * of each kind and one local catalog per process; a new secure session or request per call.
 */
package com.nds.vgdrm.api.generic;

import com.nds.vgdrm.api.base.VGDrmController;
import com.nds.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.nds.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.nds.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.nds.vgdrm.api.download.VGDrmOTTDownloader;
import com.nds.vgdrm.api.security.VGDrmSecureSession;

public class VGDrmFactory {
    private static final VGDrmFactory INSTANCE = new VGDrmFactory();

    private final VGDrmController controller = new VGDrmController();
    private final VGDrmOTTDownloader ottDownloader = new VGDrmOTTDownloader();
    private final VGDrmHomeNetworkDownloader homeNetworkDownloader = new VGDrmHomeNetworkDownloader();
    private final VGDrmLocalCatalog localCatalog = new VGDrmLocalCatalog();

    public static VGDrmFactory getInstance() {
        return INSTANCE;
    }

    public VGDrmController getVGDrmController() {
        return controller;
    }

    public VGDrmSecureSession createVGDrmSecureSession() {
        return new VGDrmSecureSession();
    }

    public VGDrmHomeNetworkDownloadRequest createVGDrmHomeNetworkDownloadRequest() {
        return new VGDrmHomeNetworkDownloadRequest();
    }

    public VGDrmOTTDownloadRequest createVGDrmOTTDownloadRequest() {
        return new VGDrmOTTDownloadRequest();
    }

    public VGDrmOTTDownloader getVGDrmOTTDownloader() {
        return ottDownloader;
    }

    public VGDrmHomeNetworkDownloader getVGDrmHomeNetworkDownloader() {
        return homeNetworkDownloader;
    }

    public VGDrmLocalCatalog getVGDrmLocalCatalog() {
        return localCatalog;
    }
}
