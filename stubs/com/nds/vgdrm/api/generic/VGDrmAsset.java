/*
 * Stand-in for an asset of the outside DRM SDK (com.nds.vgdrm). Each asset gets the next record id
 * and is listed in the local catalog from its creation until it is deleted there.
 */
package com.nds.vgdrm.api.generic;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class VGDrmAsset implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final AtomicLong nextRecordId = new AtomicLong(1);

    private final long recordId = nextRecordId.getAndIncrement();
    protected volatile String customMetadataJSON;

    protected VGDrmAsset(String customMetadataJSON) {
        this.customMetadataJSON = customMetadataJSON;
        VGDrmFactory.getInstance().getVGDrmLocalCatalog().add(this);
    }

    public String getCustomMetadataJSON() {
        return customMetadataJSON;
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * Called once the local catalog has dropped the asset.
     */
    protected void onDeleted() {
    }
}
