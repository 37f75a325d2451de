/*
 * Stand-in for the codec factory of the outside player SDK (com.lanlaza.nexplayerengine). It loads
 * no codecs: it records that it was initialised and whether an OpenGL renderer was asked for.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexALFactory {
    boolean mInitialized = false;
    boolean mOpenGl = false;

    public boolean init(Context context, String deviceModel, String renderer, int logLevel, int colorDepth) {
        mInitialized = context != null;
        mOpenGl = renderer != null && renderer.contains("OPENGL");
        return mInitialized;
    }

    public void release() {
        mInitialized = false;
    }
}
