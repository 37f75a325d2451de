/*
 * Stand-in for a status notification of the outside DRM SDK (com.nds.vgdrm), sent with the
 * category com.nds.vgdrm.category.VGDRM_CATEGORY_STATUS. The real SDK sends it on events from its
 * server (code -35651576: the device was deactivated); the stand-in has no server, so only a
 * caller that plays the server sends one.
 */
package com.nds.vgdrm.api.generic;

import java.io.Serializable;

public class VGDrmStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String statusPayload;

    public VGDrmStatus(int statusCode, String statusPayload) {
        this.statusCode = statusCode;
        this.statusPayload = statusPayload;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusPayload() {
        return statusPayload;
    }
}
