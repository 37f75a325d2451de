/*
 * Stand-in for the URL types of the outside DRM SDK (com.nds.vgdrm). The app only passes a value
 * through, and the stand-in downloads every URL the same way.
 */
package com.nds.vgdrm.api.generic;

public enum VGDrmURLType {
    VGDRM_URL_TYPE_HTTP
}
