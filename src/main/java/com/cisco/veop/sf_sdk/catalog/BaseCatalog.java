package com.cisco.veop.sf_sdk.catalog;

import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.dm.DmEvent;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of a catalog of content downloaded for offline viewing: items are created for events,
 * downloaded, paused, resumed and removed, and listeners hear how each one changes. The catalog
 * lives with the user's session: its manager drives the lifecycle (active: start, paused and
 * resumed with the session, inactive: stop, released: destroy).
 */
public abstract class BaseCatalog {

    /** An item of the catalog: the event it holds. */
    public interface CatalogItem {
        DmEvent getEvent();
    }

    public interface CatalogListener {
        /** The item changed; the changes are keyed by what changed. */
        void onItemChanged(CatalogItem item, Map<String, Object> changes);

        void onItemFailed(CatalogItem item, Exception failure);
    }

    /** Weak keys: a listener is kept only as long as its owner keeps it. Guarded by itself. */
    protected final Map<CatalogListener, Object> listeners = new WeakHashMap<CatalogListener, Object>();

    /** The manager of the session the catalog belongs to. */
    protected final SessionManager sessionManager;

    /** The catalog's part in the session's lifecycle. */
    public final SessionManager.Lifecycle lifecycle = new SessionManager.LifecycleTask() {
        @Override
        protected void onInit() {
        }

        @Override
        protected void onActivate() {
            start();
        }

        @Override
        protected void onDeactivate() {
            stop();
        }

        @Override
        protected void onPause() {
            pause();
        }

        @Override
        protected void onResume() {
            resume();
        }

        @Override
        protected void onRelease() {
            destroy();
        }

        @Override
        protected void onRefresh() {
        }
    };

    public BaseCatalog(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void addListener(CatalogListener listener) {
        synchronized (listeners) {
            listeners.put(listener, null);
        }
    }

    public abstract CatalogItem createItem(DmEvent event, Map<String, Object> parameters);

    public abstract void startDownload(CatalogItem item);

    public abstract void pauseOrResume(boolean pause, CatalogItem item);

    public abstract List<CatalogItem> getItems();

    public abstract CatalogItem findItem(DmEvent event);

    public abstract void removeItem(CatalogItem item);

    public abstract void removeAllItems();

    protected abstract void start();

    protected abstract void resume();

    protected abstract void pause();

    protected abstract void stop();

    /** The session ended for good: the catalog's content goes. */
    protected abstract void destroy();
}
