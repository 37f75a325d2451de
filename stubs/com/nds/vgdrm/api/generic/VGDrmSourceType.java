/*
 * Stand-in for the download source types of the outside DRM SDK (com.nds.vgdrm).
 */
package com.nds.vgdrm.api.generic;

public enum VGDrmSourceType {
    VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT,
    VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA,
    VGDRM_SOURCE_TYPE_OTT_HLS
}
