/*
 * Stand-in for an asset list of the outside DRM SDK (com.nds.vgdrm): a snapshot of part of the
 * local catalog.
 */
package com.nds.vgdrm.api.generic;

import java.util.Iterator;
import java.util.List;

public class VGDrmAssetList {
    private final Iterator<VGDrmAsset> assets;

    VGDrmAssetList(List<VGDrmAsset> assets) {
        this.assets = assets.iterator();
    }

    /**
     * Null after the last asset.
     */
    public VGDrmAsset next() {
        return assets.hasNext() ? assets.next() : null;
    }
}
