/*
 * Tests VGDrmAssetCatalog download items against the OperatorBackend. Each test builds a parameter
 * map with download, creates an item and starts it, then polls its state with awaitState. The
 * first test downloads a poster image to completion, checks the progress and the last reported
 * change, and removes items. The second opens a secure session to a local socket that never
 * replies, and pauses and resumes a home-network download from that source.
 */
package com.cisco.veop.sf_sdk.vgdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.catalog.BaseCatalog;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.nds.vgdrm.api.download.VGDrmDownloadAsset.VGDrmDownloadState;
import com.nds.vgdrm.api.generic.VGDrmProtectionType;
import com.nds.vgdrm.api.generic.VGDrmSourceType;
import com.nds.vgdrm.api.generic.VGDrmURLType;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VGDrmAssetCatalogTest {
    private OperatorBackend backend;
    private VGDrmAssetCatalog catalog;

    @Before
    public void startTheCatalog() throws Exception {
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        // The catalog is created with null and activated through its lifecycle; stop deactivates
        // it before stopping the backend.
        catalog = new VGDrmAssetCatalog(null);
        catalog.lifecycle.activate();
    }

    @After
    public void stop() {
        catalog.lifecycle.deactivate();
        backend.stop();
    }

    @Test
    public void addsAnAssetReportsItsProgressAndRemovesIt() throws Exception {
        List<Map<String, Object>> changes = new CopyOnWriteArrayList<>();
        BaseCatalog.CatalogListener listener = new BaseCatalog.CatalogListener() {
            @Override
            public void onItemChanged(BaseCatalog.CatalogItem item, Map<String, Object> change) {
                changes.add(change);
            }

            @Override
            public void onItemFailed(BaseCatalog.CatalogItem item, Exception failure) {
                // Any reported failure throws an AssertionError from inside the callback.
                throw new AssertionError(failure);
            }
        };
        catalog.addListener(listener);
        DmEvent movie = new DmEvent();
        movie.id = "movie-2";
        movie.title = "Quiet Orbit";
        // The URL points at an image the backend serves, so the download can finish.
        VGDrmAssetCatalog.DownloadItem item = (VGDrmAssetCatalog.DownloadItem) catalog.createItem(movie, download(backend.baseUrl() + "/images/poster-movie.png"));
        catalog.startDownload(item);
        // After start, findItem for the same event must return the same item instance.
        assertSame(item, catalog.findItem(movie));

        awaitState(item, VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED);
        assertEquals(100, item.getProgress());
        // The last change map must hold the value 100, so the final progress was reported to the
        // listener.
        assertTrue(changes.get(changes.size() - 1).containsValue(100));

        catalog.removeItem(item);
        assertNull(catalog.findItem(movie));
        // an item removed before its download started
        catalog.removeItem(catalog.createItem(movie, download("unused")));
        assertTrue(catalog.getItems().isEmpty());
    }

    @Test
    public void aHomeNetworkDownloadIsPausedAndResumed() throws Exception {
        // Port 0 picks a free port; the socket accepts nothing, so requests to it get no answer.
        try (ServerSocket silent = new ServerSocket(0)) { // the home base; the download waits for its answer
            // A new VGDrmManager built with an empty map replaces the shared instance before the
            // session is opened.
            VGDrmManager.setInstance(new VGDrmManager(new HashMap<String, String>()));
            VGDrmManager.getInstance().openSecureSession("localhost", silent.getLocalPort());
            DmEvent recording = new DmEvent();
            recording.id = "recording-1";
            Map<String, Object> params = download("http://localhost:" + silent.getLocalPort() + "/recording");
            // The source from download is overwritten with the home-network direct type.
            params.put(VGDrmAssetCatalog.DOWNLOAD_SOURCE_KEY, VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT);
            VGDrmAssetCatalog.DownloadItem item = (VGDrmAssetCatalog.DownloadItem) catalog.createItem(recording, params);
            catalog.startDownload(item);

            catalog.pauseOrResume(true, item);
            awaitState(item, VGDrmDownloadState.VGDRM_DOWNLOAD_PAUSED);
            catalog.pauseOrResume(false, item);
            // After resume the item is expected back in QUEUED, since the home base has not
            // answered.
            awaitState(item, VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED);
        }
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and draining the main looper each time, then asserts
     * the state, so a timeout fails here.
     */
    private static void awaitState(VGDrmAssetCatalog.DownloadItem item, VGDrmDownloadState state) throws InterruptedException {
        for (int i = 0; i < 500 && item.getState() != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, item.getState());
    }

    /**
     * Fills every key the catalog reads for a download: an HTTP URL of the given address, VGDrm
     * protection, bitrate 8000, the OTT HLS source, content id movie-2, and fixed offer and token
     * strings.
     */
    private static Map<String, Object> download(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put(VGDrmAssetCatalog.URL_KEY, url);
        params.put(VGDrmAssetCatalog.URL_TYPE_KEY, VGDrmURLType.VGDRM_URL_TYPE_HTTP);
        params.put(VGDrmAssetCatalog.DRM_TYPE_KEY, VGDrmProtectionType.VGDRM_PROTECTION_TYPE_VGDRM);
        params.put(VGDrmAssetCatalog.BITRATE_KEY, 8000);
        params.put(VGDrmAssetCatalog.DOWNLOAD_SOURCE_KEY, VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS);
        params.put(VGDrmAssetCatalog.CONTENT_ID_KEY, "movie-2");
        params.put(VGDrmAssetCatalog.DRM_OFFER_PACKET_KEY, "offer");
        params.put(VGDrmAssetCatalog.DRM_TOKEN_KEY, "token");
        return params;
    }
}
