/*
 * Stand-in for the CEA-608 caption view of the outside player SDK (com.lanlaza.nexplayerengine).
 * It draws nothing (see NexCaptionView).
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexCaptionRenderer extends NexCaptionView {

    public NexCaptionRenderer(Context context, int width, int height) {
        super(context);
    }

    public void setMode(int mode) {
    }

    public void setDefaultTextSize(float size) {
    }

    public void SetData(NexClosedCaption caption) {
    }

    public void setRenderArea(int x, int y, int width, int height) {
    }

    public void changeTextSize(int size) {
    }

    public void setWindowColor(int color, int opacity) {
    }

    public void setRaiseWithColor(boolean enable, int color, int opacity) {
    }

    public void setCaptionStroke(int color, float width) {
    }
}
