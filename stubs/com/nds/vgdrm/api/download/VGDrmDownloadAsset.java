/*
 * Stand-in for a download asset of the outside DRM SDK (com.nds.vgdrm). Its downloader fetches the
 * request's URL and keeps no copy (nothing in the app plays a downloaded asset). The content
 * bitrate turns bytes into milliseconds: the duration comes from the Content-Length (0 while it is
 * unknown), the available time from the bytes received. State changes and progress are broadcast
 * with the categories com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE and
 * com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS. A request that cannot be booked ends in
 * VGDRM_DOWNLOAD_BOOKING_FAILED and a failed fetch in VGDRM_DOWNLOAD_FAILED, with failure reason 1
 * (not booked) or 2 (fetch failed) and, as payload, the HTTP status or 0.
 */
package com.nds.vgdrm.api.download;

import android.os.Bundle;

import com.nds.vgdrm.api.generic.VGDrmAsset;
import com.nds.vgdrm.impl.base.VGDrmBaseService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class VGDrmDownloadAsset extends VGDrmAsset {

    /**
     * getValue() is the position in this order.
     */
    public enum VGDrmDownloadState {
        VGDRM_DOWNLOAD_BOOKING, VGDRM_DOWNLOAD_QUEUED, VGDRM_DOWNLOADING, VGDRM_DOWNLOAD_PAUSED,
        VGDRM_DOWNLOAD_COMPLETED, VGDRM_DOWNLOAD_BOOKING_FAILED, VGDRM_DOWNLOAD_FAILED;

        public int getValue() {
            return ordinal();
        }
    }

    private static final long serialVersionUID = 1L;
    private static final int FAILURE_NOT_BOOKED = 1;
    private static final int FAILURE_FETCH = 2;
    private static final int PROGRESS_STEP_BYTES = 65536;
    private static final String CATEGORY_STATE_CHANGE = "com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE";
    private static final String CATEGORY_PROGRESS = "com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS";

    final transient VGDrmDownloader downloader;
    private final String url;
    private final int contentBitrate;
    private final boolean bookable;

    private volatile VGDrmDownloadState state = VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED;
    private volatile long duration = 0;
    private volatile long availableMilliSec = 0;
    private volatile int failureReason = 0;
    private volatile int failurePayload = 0;

    // Guarded by the downloader.
    private boolean paused = false;
    private boolean deleted = false;
    private VGDrmDownloadState stateBeforePause = null;

    VGDrmDownloadAsset(VGDrmDownloader downloader, VGDrmDownloadRequest request) {
        super(request.metadata);
        this.downloader = downloader;
        this.url = request.url;
        this.contentBitrate = request.contentBitrate;
        this.bookable = request.isBookable();
    }

    public VGDrmDownloadState getDownloadState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public long getAvailableMilliSec() {
        return availableMilliSec;
    }

    public int getDownloadFailureReason() {
        return failureReason;
    }

    public int getDownloadFailurePayload() {
        return failurePayload;
    }

    public void setCustomMetadataJSON(String customMetadataJSON) {
        this.customMetadataJSON = customMetadataJSON;
    }

    @Override
    protected void onDeleted() {
        synchronized (downloader) {
            deleted = true;
            downloader.notifyAll();
        }
    }

    /**
     * A finished or deleted download is left as it is; resume returns to the state before pause.
     */
    void setPaused(boolean pause) {
        VGDrmDownloadState next;
        synchronized (downloader) {
            if (deleted || paused == pause || state.ordinal() >= VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED.ordinal()) {
                return;
            }
            paused = pause;
            if (pause) {
                stateBeforePause = state;
            }
            next = pause ? VGDrmDownloadState.VGDRM_DOWNLOAD_PAUSED : stateBeforePause;
            downloader.notifyAll();
        }
        changeState(next);
    }

    /**
     * Runs on the downloader's thread.
     */
    void download() {
        if (!bookable) {
            fail(VGDrmDownloadState.VGDRM_DOWNLOAD_BOOKING_FAILED, FAILURE_NOT_BOOKED, 0);
            return;
        }
        try {
            if (!awaitTurn()) {
                return;
            }
            URLConnection connection = new URL(url).openConnection();
            int status = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 0;
            if (status >= 400) {
                fail(VGDrmDownloadState.VGDRM_DOWNLOAD_FAILED, FAILURE_FETCH, status);
                return;
            }
            int length = connection.getContentLength();
            duration = length >= 0 ? toMillis(length) : 0;
            boolean announce = false;
            synchronized (downloader) {
                if (paused) {
                    stateBeforePause = VGDrmDownloadState.VGDRM_DOWNLOADING;
                } else if (!deleted) {
                    state = VGDrmDownloadState.VGDRM_DOWNLOADING;
                    announce = true;
                }
            }
            if (announce) {
                notifyChange(CATEGORY_STATE_CHANGE);
            }
            long received = 0;
            long reported = 0;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                for (int n; awaitTurn() && (n = in.read(buffer)) >= 0; ) {
                    received += n;
                    availableMilliSec = toMillis(received);
                    if (received - reported >= PROGRESS_STEP_BYTES) {
                        reported = received;
                        notifyChange(CATEGORY_PROGRESS);
                    }
                }
            }
            synchronized (downloader) {
                if (deleted) {
                    return;
                }
                state = VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED;
            }
            duration = availableMilliSec;
            notifyChange(CATEGORY_STATE_CHANGE, CATEGORY_PROGRESS);
        } catch (IOException | InterruptedException e) {
            fail(VGDrmDownloadState.VGDRM_DOWNLOAD_FAILED, FAILURE_FETCH, 0);
        }
    }

    /**
     * Blocks while the downloader is disabled or the asset paused; false once the asset is
     * deleted.
     */
    private boolean awaitTurn() throws InterruptedException {
        synchronized (downloader) {
            while (!deleted && (paused || !downloader.enabled)) {
                downloader.wait();
            }
            return !deleted;
        }
    }

    private long toMillis(long bytes) {
        return bytes * 8000 / Math.max(contentBitrate, 1);
    }

    private void fail(VGDrmDownloadState failedState, int reason, int payload) {
        failureReason = reason;
        failurePayload = payload;
        changeState(failedState);
    }

    private void changeState(VGDrmDownloadState next) {
        synchronized (downloader) {
            if (deleted) {
                return;
            }
            state = next;
        }
        notifyChange(CATEGORY_STATE_CHANGE);
    }

    private void notifyChange(String... categories) {
        Bundle extras = new Bundle();
        extras.putSerializable("downloadAssetObj", this);
        extras.putInt("downloadState", state.getValue());
        extras.putLong("duration", duration);
        extras.putLong("availableMilliSec", availableMilliSec);
        VGDrmBaseService.broadcast(extras, categories);
    }
}
