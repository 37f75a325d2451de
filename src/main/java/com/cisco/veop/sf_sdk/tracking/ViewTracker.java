package com.cisco.veop.sf_sdk.tracking;

import android.content.pm.ApplicationInfo;
import android.view.View;

import com.cisco.veop.sf_sdk.BaseApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registry of named views for test automation, which finds screen elements by these names.
 * It exists only in debuggable builds; elsewhere getInstance() returns null.
 */
public class ViewTracker {
    private static ViewTracker instance = null;

    /** Weak keys, so a registered view is not kept alive by the registry. */
    private final Map<View, TrackingItem> items = new WeakHashMap<View, TrackingItem>();

    /** The name of a view, whether it goes into exports, and attributes that describe its state. */
    public static class TrackingItem {
        public final String id;
        public final boolean exported;
        public final Map<String, Object> attributes = new HashMap<String, Object>();

        public TrackingItem(String id, boolean exported) {
            this.id = id;
            this.exported = exported;
        }
    }

    public static synchronized ViewTracker getInstance() {
        BaseApplication application = BaseApplication.getInstance();
        if (instance == null && application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            instance = new ViewTracker();
        }
        return instance;
    }

    public synchronized void register(View view, TrackingItem item) {
        items.put(view, item);
    }

    /** The item registered for the view, or null. */
    public synchronized TrackingItem find(View view) {
        return items.get(view);
    }
}
