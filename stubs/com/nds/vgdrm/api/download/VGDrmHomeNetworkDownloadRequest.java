/*
 * Stand-in for an in-home download request of the outside DRM SDK (com.nds.vgdrm). Booking it
 * needs the in-home secure session.
 */
package com.nds.vgdrm.api.download;

import com.nds.vgdrm.api.security.VGDrmSecureSession;

public class VGDrmHomeNetworkDownloadRequest extends VGDrmDownloadRequest {
    private VGDrmSecureSession secureSession = null;

    public void setSecureSession(VGDrmSecureSession secureSession) {
        this.secureSession = secureSession;
    }

    @Override
    boolean isBookable() {
        return secureSession != null;
    }
}
