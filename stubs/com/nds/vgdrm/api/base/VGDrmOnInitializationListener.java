/*
 * Stand-in for the initialisation listener of the outside DRM SDK (com.nds.vgdrm); status 0 means
 * initialised.
 */
package com.nds.vgdrm.api.base;

public interface VGDrmOnInitializationListener {
    void onInitializationResult(int status);
}
