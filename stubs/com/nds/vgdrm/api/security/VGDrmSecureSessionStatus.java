/*
 * Stand-in for a secure session status of the outside DRM SDK (com.nds.vgdrm); 0 means valid
 * (session) and in home (proximity).
 */
package com.nds.vgdrm.api.security;

import java.io.Serializable;

public class VGDrmSecureSessionStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int secureSessionStatus;
    private final int proximityStatus;

    public VGDrmSecureSessionStatus(int secureSessionStatus, int proximityStatus) {
        this.secureSessionStatus = secureSessionStatus;
        this.proximityStatus = proximityStatus;
    }

    public int getSecureSessionStatus() {
        return secureSessionStatus;
    }

    public int getProximityStatus() {
        return proximityStatus;
    }
}
