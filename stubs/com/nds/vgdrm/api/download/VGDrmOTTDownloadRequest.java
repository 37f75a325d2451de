/*
 * Stand-in for an OTT download request of the outside DRM SDK (com.nds.vgdrm). Booking it needs
 * the DRM offer packet and token (the licence); the stand-in checks that both are given and
 * fetches no licence with them.
 */
package com.nds.vgdrm.api.download;

import android.text.TextUtils;

public class VGDrmOTTDownloadRequest extends VGDrmDownloadRequest {
    private String drmOfferPacket = null;
    private String drmToken = null;

    public void setAssetId(String assetId) {
        // The stand-in keeps assets by record id only.
    }

    public void setDrmOfferPacket(String drmOfferPacket) {
        this.drmOfferPacket = drmOfferPacket;
    }

    public void setDrmToken(String drmToken) {
        this.drmToken = drmToken;
    }

    @Override
    boolean isBookable() {
        return !TextUtils.isEmpty(drmOfferPacket) && !TextUtils.isEmpty(drmToken);
    }
}
