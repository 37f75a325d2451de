/*
 * Stand-in for the activation listener of the outside DRM SDK (com.nds.vgdrm); status 0 means
 * activated.
 */
package com.nds.vgdrm.api.base;

public interface VGDrmOnActivationListener {
    void onActivationResult(int status, int detail);
}
