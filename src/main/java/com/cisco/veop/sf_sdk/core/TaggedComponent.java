package com.cisco.veop.sf_sdk.core;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.SessionManager;

/**
 * A component of the session that works on the views tagged with its tag id (View.setTag(id,
 * value)) within its bounds, and hands what it finds there to its listeners as a descriptor.
 */
public abstract class TaggedComponent {

    /** What the component found: the tag id and the bounds it looked in. */
    public static class ComponentDescriptor {
        public final int tagId;
        public final Rect bounds;

        public ComponentDescriptor(int tagId, Rect bounds) {
            this.tagId = tagId;
            this.bounds = bounds;
        }
    }

    /** Follows the component: started and stopped with it, and given each descriptor. */
    public interface Listener {
        void start();

        void stop();

        void setDescriptor(ComponentDescriptor descriptor);
    }

    /** The manager of the session the component belongs to. */
    protected final SessionManager sessionManager;
    protected int tagId = 0;

    public TaggedComponent(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Where the component looks for tagged views: by default the whole screen.
     */
    protected Rect getBounds() {
        DisplayMetrics metrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
