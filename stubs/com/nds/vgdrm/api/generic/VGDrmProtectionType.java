/*
 * Stand-in for the content protection types of the outside DRM SDK (com.nds.vgdrm). The app only
 * passes a value through, and the stand-in decrypts nothing.
 */
package com.nds.vgdrm.api.generic;

public enum VGDrmProtectionType {
    VGDRM_PROTECTION_TYPE_VGDRM
}
