package com.cisco.veop.sf_sdk.drm.vgdrm;

import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager;

/**
 * Types of the DRM client.
 */
public final class DrmClient {

    private DrmClient() {
    }

    /** A DRM failure with the DRM's status code (VGDrmManager.toErrorName names it). */
    public static class DrmException extends Exception {
        private static final long serialVersionUID = 1L;

        public final int errorCode;

        public DrmException(int errorCode) {
            super("DRM error " + errorCode + " (" + VGDrmManager.toErrorName(errorCode) + ")");
            this.errorCode = errorCode;
        }
    }
}
