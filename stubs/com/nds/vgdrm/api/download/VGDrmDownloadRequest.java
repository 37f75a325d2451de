/*
 * Stand-in base of the download requests of the outside DRM SDK (com.nds.vgdrm): the settings both
 * kinds share. The stand-in downloads without DRM, so the URL and protection types are not used.
 */
package com.nds.vgdrm.api.download;

import com.nds.vgdrm.api.generic.VGDrmProtectionType;
import com.nds.vgdrm.api.generic.VGDrmURLType;

public abstract class VGDrmDownloadRequest {
    String url = null;
    String metadata = null;
    int contentBitrate = 0;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlType(VGDrmURLType urlType) {
    }

    public void setProtectionType(VGDrmProtectionType protectionType) {
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Bits per second; turns downloaded bytes into milliseconds of content.
     */
    public void setContentBitrate(int contentBitrate) {
        this.contentBitrate = contentBitrate;
    }

    /**
     * False when the request lacks what booking the download needs.
     */
    abstract boolean isBookable();
}
