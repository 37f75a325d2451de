/*
 * Stand-in for the local catalog of the outside DRM SDK (com.nds.vgdrm): the assets of this process
 * in the order they were created. Deleting an asset stops its download.
 */
package com.nds.vgdrm.api.generic;

import java.util.ArrayList;
import java.util.List;

public class VGDrmLocalCatalog {
    private final List<VGDrmAsset> assets = new ArrayList<>();

    synchronized void add(VGDrmAsset asset) {
        assets.add(asset);
    }

    public synchronized VGDrmAssetList createList(int start, int count) {
        int from = Math.min(Math.max(start, 0), assets.size());
        int to = Math.min(assets.size(), from + Math.max(count, 0));
        return new VGDrmAssetList(new ArrayList<>(assets.subList(from, to)));
    }

    public synchronized int getTotalOfAssets() {
        return assets.size();
    }

    public void deleteAsset(VGDrmAsset asset) {
        synchronized (this) {
            if (!assets.remove(asset)) {
                return;
            }
        }
        asset.onDeleted();
    }

    public void deleteAllAssets() {
        List<VGDrmAsset> deleted;
        synchronized (this) {
            deleted = new ArrayList<>(assets);
            assets.clear();
        }
        for (VGDrmAsset asset : deleted) {
            asset.onDeleted();
        }
    }
}
