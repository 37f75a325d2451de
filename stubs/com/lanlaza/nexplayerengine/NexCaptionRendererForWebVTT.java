/*
 * Stand-in for the WebVTT caption view of the outside player SDK (com.lanlaza.nexplayerengine).
 * It draws nothing (see NexCaptionView).
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexCaptionRendererForWebVTT extends NexCaptionView {

    public NexCaptionRendererForWebVTT(Context context) {
        super(context);
    }

    public void clear() {
    }

    public void setData(NexClosedCaption caption) {
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int outputWidth, int outputHeight, int top, int left) {
    }

    public void setTextSize(int size) {
    }

    public void setCaptionWindowColor(int color, int opacity) {
    }

    public void setRaisedWithColor(boolean enable, int color, int opacity) {
    }

    public void setCaptionStroke(int color, int opacity, float width) {
    }
}
