/*
 * Tracks VGDrm downloads for a session by pairing each booked DmEvent with the VGDrm asset created
 * for it. The event is stored on the asset as JSON metadata, which lets reloadCatalog rebuild
 * DownloadItems from the local catalog. Items are kept in two maps under the catalog's own lock:
 * one keyed by event id for callers, and one keyed by asset record id for broadcast lookups. start
 * fetches the downloaders, registers the broadcast receiver, reloads the catalog and enables OTT
 * downloading, and stop undoes the receiver and OTT parts. Each progress or state broadcast
 * updates the matching item and notifies listeners from a posted TaskRunner task.
 */
package com.cisco.veop.sf_sdk.vgdrm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.catalog.BaseCatalog;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.fasterxml.jackson.core.JsonParseException;
import com.nds.vgdrm.api.download.VGDrmDownloadAsset;
import com.nds.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.nds.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.nds.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.nds.vgdrm.api.download.VGDrmOTTDownloader;
import com.nds.vgdrm.api.generic.VGDrmAsset;
import com.nds.vgdrm.api.generic.VGDrmAssetList;
import com.nds.vgdrm.api.generic.VGDrmFactory;
import com.nds.vgdrm.api.generic.VGDrmLocalCatalog;
import com.nds.vgdrm.api.generic.VGDrmProtectionType;
import com.nds.vgdrm.api.generic.VGDrmSourceType;
import com.nds.vgdrm.api.generic.VGDrmURLType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The VGDrmAssetCatalog class caches references to the VGDrm local catalog and
 * the VGDrm downloaders.
 * 
 * Downloads are tracked in a map of DownloadItems keyed by the event id and each
 * DownloadItem maintains the DmEvent, VGDrmAsset, and progress.
 */
@SuppressWarnings("serial")
public class VGDrmAssetCatalog extends BaseCatalog {

    /**
     * The VGDrmAssetCatalog catalog tracks the status of in-progress and completed
     * downloads using instances of {@link DownloadItem}.
     * 
     * When a new download is required a DownloadItem is created and downloads
     * are tracked by handling VGDRM intents with action
     * com.nds.vgdrm.action.VGDRM_ACTION_NOTIFCATION and categories
     * com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS and 
     * com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE.
     * 
     * DownloadItem objects maintain the current progress value (0 to 100 
     * inclusive) and the download state when the progress or download state 
     * changes.
     * 
     * For downloads in progress DownloadItems also maintain an instance of 
     * VGDrmDownloadAsset.
     * 
     * @see BaseCatalog
     * @see BaseCatalog.CatalogItem
     * @see BaseCatalog.CatalogListener
     */
    public static class DownloadItem implements BaseCatalog.CatalogItem {

        /**
         * Percentage from 0 to 100, written only by updateProgress.
         */
        private int progress = 0;
        /**
         * Starts as BOOKING until a constructor reading an existing asset or a state-change
         * broadcast replaces it.
         */
        private VGDrmDownloadAsset.VGDrmDownloadState state = VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOAD_BOOKING;
        /**
         * JSON form of the event; startDownload attaches it to the asset, and the second
         * constructor parses it back into the event.
         */
        private String metadata = null;
        private DmEvent event = null;

        /**
         * Null until startDownload sets it or the item is rebuilt from an asset; pauseOrResume and
         * removeItem work on this asset.
         */
        private VGDrmAsset asset = null;
        /**
         * Download parameters read by startDownload and pauseOrResume; null for items rebuilt from
         * the local catalog.
         */
        private Map<String,Object> params = null;

        /**
         * Create an instance for a newly booked event.
         */
        public DownloadItem(final DmEvent event, final Map<String,Object> params) {
            this.event = event;
            // This JSON becomes the asset's custom metadata, so the event can be restored after a
            // restart.
            this.metadata = DmEvent.toJson(this.event);
            this.params = params;
        }

        /**
         * Create an instance for an existing asset.
         */
        public DownloadItem(final VGDrmAsset asset) throws JsonParseException {
            this.asset = asset;
            this.metadata = asset.getCustomMetadataJSON();
            // Throws if the asset's metadata is not parseable event JSON; reloadCatalog catches
            // this and skips the asset.
            this.event = DmEvent.fromJson(this.metadata);

            if (asset instanceof VGDrmDownloadAsset) {
                final VGDrmDownloadAsset downloadedAsset = (VGDrmDownloadAsset) asset;
                // State is set before progress because updateProgress reports 100 only when the
                // state is COMPLETED.
                this.setState(downloadedAsset.getDownloadState());
                this.updateProgress(downloadedAsset.getDuration(), downloadedAsset.getAvailableMilliSec());
            }
        }

        /**
         * @return the progress (0 to 100 inclusive)
         */
        public int getProgress() {
            return this.progress;
        }

        /**
         * @return the state
         */
        public VGDrmDownloadAsset.VGDrmDownloadState getState() {
            return this.state;
        }

        /**
         * @return the asset
         */
        public VGDrmAsset getAsset() {
            return this.asset;
        }

        /* (non-Javadoc)
         * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog.CatalogItem#getEvent()
         */
        @Override
        public DmEvent getEvent() {
            return this.event;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof DownloadItem)) {
                return false;
            } else {
                // Two items are equal when their events are equal, which matches hashCode below.
                return this.event.equals(((DownloadItem) other).event);
            }
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Hashes the event alone so that equal items hash alike; a null event hashes to 0.
            return this.event == null ? 0 : this.event.hashCode();
        }

        private void setState(VGDrmDownloadAsset.VGDrmDownloadState state) {
            this.state = state;
        }

        /**
         * Converts downloaded milliseconds into a rounded percentage; a COMPLETED state forces 100
         * whatever the durations.
         */
        private void updateProgress(long totalDuration, long availableMilliSec) {

            int progress = 0;
            if (this.state == VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED) {
                progress = 100;
            } else {
                // A zero total duration leaves progress at 0 and avoids division by zero.
                if (totalDuration != 0) {
                    // Adding 0.5 before truncation rounds to the nearest percent. For example,
                    // 900000 of 3600000 ms gives 25.0 + 0.5, so 25; 2 of 3 gives 66.67 + 0.5, so
                    // 67.
                    progress = (int) (100f * availableMilliSec / totalDuration + 0.5f);
                    // Clamps values that fall outside 0..100, such as when the available time
                    // exceeds the total duration.
                    progress = Math.min(100, Math.max(0, progress));
                }
            }
            this.progress = progress;
        }

    }

    /**
     * Key "url" is associated with an String value containing the URL for downloading.
     */
    public static final String URL_KEY = "url";

    /**
     * Key "url_type" is associated with a VGDrmURLType value for the URL.
     */
    public static final String URL_TYPE_KEY = "url_type";

    /**
     * Key "bitrate" is associated with an Integer value specifying the bitrate for
     * the download.
     */
    public static final String BITRATE_KEY = "bitrate";

    /**
     * Key "download_source" is associated with a VGDrmSourceType value specifying
     * what source/protocol should be used by the downloader.
     */
    public static final String DOWNLOAD_SOURCE_KEY = "download_source";

    /**
     * Key "content_id" is associated with the content ID value used as the
     * asset id of OTT downloads.
     */
    public static final String CONTENT_ID_KEY = "content_id";

    /**
     * Key "drm_type" is associated with a VGDrmProtectionType value specifying
     * the DRM type to be used for the download.
     */
    public static final String DRM_TYPE_KEY = "drm_type";

    /**
     * Key "drm_token" is associated with an String value containing the DRM
     * token to be used for OTT content downloads.
     */
    public static final String DRM_TOKEN_KEY = "drm_token";

    /**
     * Key "drm_offer_packet" is associated with an String value containing the DRM
     * offer packet to be used for OTT content downloads.
     */
    public static final String DRM_OFFER_PACKET_KEY = "drm_offer_packet";

    private static final String TAG = "VGDrmAssetCatalog";
    /**
     * Evaluated when the class loads, so the BaseApplication instance must already exist by then.
     */
    protected final static String BASE_DIR = BaseApplication.getInstance().getCacheDirPath() + File.separator;
    /**
     * Directory under the application cache that start creates if it does not exist.
     */
    public final static String CATALOG_DIR = BASE_DIR + TAG + File.separator;

    public static String getCatalogDirectory() {
        return CATALOG_DIR;
    }

    private VGDrmOTTDownloader ottDownloader = null;
    private VGDrmHomeNetworkDownloader homeNetworkDownloader = null;
    private VGDrmLocalCatalog localCatalog = null;

    /**
     * Keyed by DmEvent id and used by getItems and findItem; every write happens while holding
     * this object's lock.
     */
    private Map<String, DownloadItem> itemsByEventId = new HashMap<String, DownloadItem>();
    /**
     * Keyed by asset record id so broadcasts carrying only an asset can be matched; it is kept in
     * step with itemsByEventId under the same lock.
     */
    private Map<Long, DownloadItem> itemsByRecordId = new HashMap<Long, DownloadItem>();

    /**
     * Create an VGDrmAssetCatalog without any DownloadItems.
     */
    public VGDrmAssetCatalog(final SessionManager sessionManager) {

        super(sessionManager);

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#createItem(com.cisco.veop.sf_sdk.dm.DmEvent, java.util.Map)
     */
    @Override
    public CatalogItem createItem(final DmEvent event, final Map<String, Object> parameters) {

        // Builds an item from the event and parameters, but it does not register it; only
        // startDownload adds items to the maps.
        DownloadItem item = null;

        try {
            item = new DownloadItem(event, parameters);
        } catch (Exception ex) {
            // Any failure, such as the event not converting to JSON, is logged and the method
            // returns null.
            ErrorLogger.logException(ex);
        }

        return item;

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#startDownload(com.cisco.veop.sf_sdk.catalog.BaseCatalog.CatalogItem)
     */
    @Override
    public void startDownload(final CatalogItem item) {

        // The item must be a DownloadItem from createItem whose params map holds the keys read
        // below.
        final DownloadItem downloadItem = (DownloadItem) item;
        final Map<String,Object> params = downloadItem.params;

        final String url = (String) params.get(VGDrmAssetCatalog.URL_KEY);
        final VGDrmURLType urlType = (VGDrmURLType) params.get(VGDrmAssetCatalog.URL_TYPE_KEY);
        final VGDrmProtectionType protectionType = (VGDrmProtectionType) params.get(VGDrmAssetCatalog.DRM_TYPE_KEY);
        // Unboxing requires an Integer under BITRATE_KEY; a missing value throws
        // NullPointerException.
        final int bitrate = (Integer) params.get(VGDrmAssetCatalog.BITRATE_KEY);
        final String metadata = downloadItem.metadata;

        // Chooses the downloader; a null source makes the switch throw NullPointerException, and
        // any other source adds nothing.
        VGDrmSourceType downloadSource = (VGDrmSourceType) params.get(VGDrmAssetCatalog.DOWNLOAD_SOURCE_KEY);
        switch (downloadSource) {
            case VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT:
            case VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA:
                VGDrmHomeNetworkDownloadRequest homeNetworkDownloadRequest = VGDrmFactory.getInstance()
                        .createVGDrmHomeNetworkDownloadRequest();
                homeNetworkDownloadRequest.setUrl(url);
                homeNetworkDownloadRequest.setUrlType(urlType);
                homeNetworkDownloadRequest.setProtectionType(protectionType);
                homeNetworkDownloadRequest.setMetadata(metadata);
                homeNetworkDownloadRequest.setContentBitrate(bitrate);
                // Home network requests also carry the secure session held by VGDrmManager.
                homeNetworkDownloadRequest.setSecureSession(VGDrmManager.getInstance().getSecureSession());
                VGDrmDownloadAsset downloadAsset = homeNetworkDownloader.addDownloadAssetRequest(homeNetworkDownloadRequest);
                // Attaching the event JSON to the asset lets reloadCatalog restore the item later.
                downloadAsset.setCustomMetadataJSON(metadata);
                downloadItem.asset = downloadAsset;

                // The item is registered only after the asset exists, because the record id key
                // comes from that asset.
                synchronized (this) {
                    this.itemsByEventId.put(downloadItem.event.getId(), downloadItem);
                    this.itemsByRecordId.put(downloadItem.asset.getRecordId(), downloadItem);
                }

                break;
            case VGDRM_SOURCE_TYPE_OTT_HLS:
                VGDrmOTTDownloadRequest ottDownloadRequest = VGDrmFactory.getInstance().createVGDrmOTTDownloadRequest();
                // OTT requests also carry the content id, used as the asset id, plus the DRM offer
                // packet and token from params.
                final String contentId = (String) params.get(VGDrmAssetCatalog.CONTENT_ID_KEY);
                final String drmOfferPacket = (String) params.get(VGDrmAssetCatalog.DRM_OFFER_PACKET_KEY);
                final String drmToken = (String) params.get(VGDrmAssetCatalog.DRM_TOKEN_KEY);
                ottDownloadRequest.setUrl(url);
                ottDownloadRequest.setUrlType(urlType);
                ottDownloadRequest.setProtectionType(protectionType);
                ottDownloadRequest.setMetadata(metadata);
                ottDownloadRequest.setContentBitrate(bitrate);
                ottDownloadRequest.setAssetId(contentId);
                ottDownloadRequest.setDrmOfferPacket(drmOfferPacket);
                ottDownloadRequest.setDrmToken(drmToken);
                downloadAsset = ottDownloader.addDownloadAssetRequest(ottDownloadRequest);
                downloadAsset.setCustomMetadataJSON(metadata);
                downloadItem.asset = downloadAsset;
                
                // The item is added to both maps under one lock so lookups by event id and by
                // record id stay consistent.
                synchronized (this) {
                    this.itemsByEventId.put(downloadItem.event.getId(), downloadItem);
                    this.itemsByRecordId.put(downloadItem.asset.getRecordId(), downloadItem);
                }

            default:
                break;

        }

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#pauseOrResume(boolean, com.cisco.veop.sf_sdk.catalog.BaseCatalog.CatalogItem)
     */
    @Override
    public void pauseOrResume(final boolean pause, final CatalogItem item) {

        final DownloadItem downloadItem = (DownloadItem) item;
        VGDrmAsset asset = downloadItem.asset;
        // Only items holding a download asset can be paused or resumed; for other items the call
        // does nothing.
        final boolean downloading = ((asset instanceof VGDrmDownloadAsset) ? true : false);
        // A download started through the home network is paused and resumed by its downloader;
        // an item reloaded from the local catalog has no parameters and goes to the OTT one.
        final Object downloadSource = (downloadItem.params != null) ? downloadItem.params.get(VGDrmAssetCatalog.DOWNLOAD_SOURCE_KEY) : null;
        // Compares by identity against the two home network enum constants; any other value,
        // including null, selects the OTT downloader.
        final boolean homeNetwork = (downloadSource == VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT)
                || (downloadSource == VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA);

        try {

            if (downloading) {

                if (pause) {
                    if (homeNetwork) {
                        homeNetworkDownloader.pauseAssetDownload((VGDrmDownloadAsset) downloadItem.asset);
                    } else {
                        ottDownloader.pauseAssetDownload((VGDrmDownloadAsset) downloadItem.asset);
                    }
                } else {
                    if (homeNetwork) {
                        homeNetworkDownloader.resumeAssetDownload((VGDrmDownloadAsset) downloadItem.asset);
                    } else {
                        ottDownloader.resumeAssetDownload((VGDrmDownloadAsset) downloadItem.asset);
                    }
                }

            }

        } catch (Exception ex) {
            // Downloader errors are logged and are not passed to the caller.
            ErrorLogger.logException(ex);
        }

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#getItems()
     */
    @Override
    public List<CatalogItem> getItems() {

        synchronized (this) {
            // Copies under the lock so the returned list is a snapshot that the caller can change
            // freely; the second copy widens the element type to CatalogItem.
            final List<DownloadItem> downloadItems = new ArrayList<DownloadItem>(this.itemsByEventId.values());
            return new ArrayList<CatalogItem>(downloadItems);
        }

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#findItem(com.cisco.veop.sf_sdk.dm.DmEvent)
     */
    @Override
    public CatalogItem findItem(DmEvent event) {

        // Returns null for a null event and for events never started, because createItem does not
        // register items.
        CatalogItem item = null;

        if (event != null) {
            synchronized (this) {
                item = this.itemsByEventId.get(event.getId());
            }
        }

        return item;

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#removeItem(com.cisco.veop.sf_sdk.catalog.BaseCatalog.CatalogItem)
     */
    @Override
    public void removeItem(CatalogItem item) {

        final DownloadItem downloadItem = (DownloadItem) item;

        // localCatalog is null until start has run, in which case only the in-memory entries are
        // removed.
        if (this.localCatalog != null) {

            try {
                localCatalog.deleteAsset(downloadItem.asset);
            } catch (Exception ex) {
                // A failed delete is logged and the item is still removed from both maps.
                ErrorLogger.logException(ex);
            }

        }

        synchronized (this) {
            this.itemsByEventId.remove(downloadItem.event.getId());
            // An item never started has no asset, so it has no record id.
            if (downloadItem.asset != null) {
                this.itemsByRecordId.remove(downloadItem.asset.getRecordId());
            }
        }

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#removeAllItems()
     */
    @Override
    public void removeAllItems() {

        // Deletes every asset from the VGDrm local catalog, not only those this instance tracks.
        if (this.localCatalog != null) {

            try {
                localCatalog.deleteAllAssets();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

        }

        synchronized (this) {
            this.itemsByEventId.clear();
            this.itemsByRecordId.clear();
        }

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#start()
     */
    @Override
    protected void start() {

        // The catalog directory is created first, before the VGDrm objects are fetched.
        File file = new File(VGDrmAssetCatalog.getCatalogDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        
        this.ottDownloader = VGDrmFactory.getInstance().getVGDrmOTTDownloader();
        this.homeNetworkDownloader = VGDrmFactory.getInstance().getVGDrmHomeNetworkDownloader();
        this.localCatalog = VGDrmFactory.getInstance().getVGDrmLocalCatalog();
        
        // The receiver is registered with the application's LocalBroadcastManager; stop
        // unregisters it, so start and stop calls must alternate.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getInstance());
        IntentFilter intentFilter = new IntentFilter("com.nds.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        intentFilter.addCategory("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS");
        intentFilter.addCategory("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE");
        localBroadcastManager.registerReceiver(this.downloadReceiver, intentFilter);

        // Rebuilds the maps from the local catalog before OTT downloading is enabled.
        this.reloadCatalog();
        ottDownloader.allowDownloadOnCellularNetwork();
        ottDownloader.allowDownloadWhileStreaming();
        ottDownloader.enableDownload();

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#resume()
     */
    @Override
    protected void resume() {

        // Resuming repeats the full start sequence, including a fresh catalog reload.
        this.start();

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#pause()
     */
    @Override
    protected void pause() {

        // Pausing repeats stop, so OTT downloading is disabled and broadcasts are ignored until
        // resume.
        this.stop();

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#stop()
     */
    @Override
    protected void stop() {

        // Disables only the OTT downloader; the home network downloader is left untouched.
        ottDownloader.disableDownload();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getInstance());
        localBroadcastManager.unregisterReceiver(this.downloadReceiver);

    }

    /* (non-Javadoc)
     * @see com.cisco.veop.sf_sdk.catalog.BaseCatalog#destroy()
     */
    @Override
    protected void destroy() {

        // Destroying the catalog deletes all stored assets as well as the in-memory entries.
        this.removeAllItems();

    }

    // Load items from asset catalog
    private void reloadCatalog() {

        // New maps are filled off to the side and swapped in at the end, so readers never see a
        // half-built catalog.
        Map<String, DownloadItem> itemsByEventId = new HashMap<String, DownloadItem>();
        Map<Long, DownloadItem> itemsByRecordId = new HashMap<Long, DownloadItem>();

        if (this.localCatalog != null) {
            // Lists every asset, from index 0 through the catalog's total, and walks the list with
            // next() until it returns null.
            VGDrmAssetList assetList = localCatalog.createList(0, this.localCatalog.getTotalOfAssets());
            VGDrmAsset asset = assetList.next();

            while (asset != null) {

                try {
                    DownloadItem item = new DownloadItem(asset);
                    itemsByEventId.put(item.event.getId(), item);
                    itemsByRecordId.put(item.asset.getRecordId(), item);
                } catch (Exception ex) {
                    // An asset whose metadata cannot be turned back into an event is logged and
                    // left out.
                    ErrorLogger.logException(ex);
                }

                asset = assetList.next();
            }

        }

        // Save
        synchronized (this) {
            // The swap discards any earlier entries; if localCatalog is null, both maps become
            // empty.
            this.itemsByEventId = itemsByEventId;
            this.itemsByRecordId = itemsByRecordId;
        }

    }

    /**
     * Handles VGDrm download progress and download state change notifications.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Handles only the VGDrm notification action when it carries the progress or state-change
        // category, and ignores every other intent.
        @Override
        public void onReceive(Context context, Intent intent) {

            ErrorLogger.verbose(TAG, "mVGDrmDownloadReceiver: action: "
                    + intent.getAction().toString() + ", categories: " + intent.getCategories().toString());

            if (intent.getAction().equals("com.nds.vgdrm.action.VGDRM_ACTION_NOTIFCATION")
                    && (intent.getCategories().contains("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS")
                            || intent.getCategories().contains("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE"))) {

                // A sticky notification replayed at registration is removed so it is not delivered
                // again.
                if (this.isInitialStickyBroadcast()) {
                    context.removeStickyBroadcast(intent);
                }

                handleDownloadEvent(intent);

            }

        }

    };
    
    /**
     * Matches the broadcast asset to an item by record id, updates its asset, state and progress,
     * and then notifies listeners from a posted task.
     */
    private void handleDownloadEvent(Intent intent) {
        
        // The intent must carry the asset as a serializable extra; a missing extra makes the
        // getRecordId call below throw.
        final VGDrmDownloadAsset downloadAsset = (VGDrmDownloadAsset) intent
                .getSerializableExtra("downloadAssetObj");

        // Receives a copy of the listener map inside the task, so callbacks run without holding
        // the listeners lock.
        final WeakHashMap<CatalogListener, Object> observers = new WeakHashMap<CatalogListener, Object>();

        ErrorLogger
                .verbose(TAG, "handleVGDrmSecureSessionEvent: " + intent.getAction().toString() + ", recordId: "
                        + downloadAsset.getRecordId());
        final DownloadItem item = this.findItemByRecordId(downloadAsset.getRecordId());

        // Broadcasts for record ids this catalog does not track are ignored.
        if (item != null) {

            // Keeps the latest asset from the broadcast, so later pause or resume calls use it.
            item.asset = downloadAsset;

            // Keys are the category names, and the values are the new state or the progress
            // percentage.
            final Map<String, Object> changes = new HashMap<String, Object>();

            if (intent.getCategories().contains("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE")) {

                // The int is used as an index into values(), so it must lie inside the enum's
                // range or an ArrayIndexOutOfBoundsException is thrown.
                int state = intent.getIntExtra("downloadState",
                        VGDrmDownloadAsset.VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED.getValue());

                final VGDrmDownloadAsset.VGDrmDownloadState downloadState = VGDrmDownloadAsset.VGDrmDownloadState
                        .values()[state];
                // State is set before any progress update in this intent, so a COMPLETED state
                // yields 100 percent.
                item.setState(downloadState);

                switch (downloadState) {

                case VGDRM_DOWNLOAD_BOOKING:
                case VGDRM_DOWNLOAD_QUEUED:
                case VGDRM_DOWNLOADING:
                case VGDRM_DOWNLOAD_PAUSED:
                case VGDRM_DOWNLOAD_COMPLETED:
                    changes.put("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE", downloadState);
                    break;

                // Failure states send onItemFailed with the asset's reason and payload instead of
                // onItemChanged.
                case VGDRM_DOWNLOAD_BOOKING_FAILED:
                case VGDRM_DOWNLOAD_FAILED:
                    int reason = downloadAsset.getDownloadFailureReason();
                    int payload = downloadAsset.getDownloadFailurePayload();

                    final DownloadFailure failure = new DownloadFailure(reason, payload);
                    // Create a task to process the callbacks
                    TaskRunner.Task task = new TaskRunner.Task() {

                        @Override
                        public void execute() {

                            synchronized (listeners) {
                                observers.putAll(listeners);
                            }

                            for (CatalogListener listener : observers.keySet()) {
                                listener.onItemFailed(item, failure);
                            }

                        }

                    };

                    TaskRunner.post(task);
                    // Returning here means a failure intent also skips the progress update and the
                    // change notification.
                    return;

                default:
                    break;

                }

            }

            // Progress is computed from the duration and available milliseconds in the intent,
            // each defaulting to 0, which gives 0 percent unless the state is COMPLETED.
            if (intent.getCategories().contains("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS")) {
                item.updateProgress(intent.getLongExtra("duration", 0),
                        intent.getLongExtra("availableMilliSec", 0));
                changes.put("com.nds.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS", item.getProgress());
            }

            // Create a task to process the callbacks
            TaskRunner.Task task = new TaskRunner.Task() {

                // Sends the same changes map to every listener; it holds only the categories this
                // intent carried.
                @Override
                public void execute() {

                    synchronized (listeners) {
                        observers.putAll(listeners);
                    }

                    for (CatalogListener listener : observers.keySet()) {
                        listener.onItemChanged(item, changes);
                    }

                }

            };

            TaskRunner.post(task);

        }
        
    }

    /**
     * The long record id is boxed to match the Long keys of the map.
     */
    private DownloadItem findItemByRecordId(long recordId) {

        synchronized (this) {
            return this.itemsByRecordId.get(recordId);
        }

    }

    /**
     * Exception indicating the download failed.
     */
    public static class DownloadFailure extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * The download failure reason reported by the downloaded asset.
         */
        public final int failureReason;

        /**
         * The download failure payload reported by the downloaded asset.
         */
        public final int failurePayload;

        /**
         * No message is passed to Exception, so getMessage returns null; callers read the two
         * fields instead.
         */
        public DownloadFailure(int failureReason, int failurePayload) {

            this.failureReason = failureReason;
            this.failurePayload = failurePayload;

        }
    }

}
