package com.cisco.veop.sf_ui.epg;

/**
 * Holder of the interface through which EPG layouts reuse the item views of their host.
 */
public class EpgHostView {
    /**
     * A host that keeps the item views it no longer shows, each under a key, for layouts to reuse.
     */
    public interface EpgHost {
        /**
         * Returns a kept view, preferably the one kept under key, or null when none is kept.
         *
         * @param key    The key of the wanted view.
         * @param outKey Receives in element 0 the key under which the returned view was kept.
         */
        Object obtainRecycled(Object key, Object[] outKey);

        /**
         * Stops keeping the view kept under key, as the layout now shows it again.
         */
        void removeRecycled(Object key);
    }
}
