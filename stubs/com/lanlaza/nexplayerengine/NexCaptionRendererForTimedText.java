/*
 * Stand-in for the 3GPP/TTML timed-text caption view of the outside player SDK
 * (com.lanlaza.nexplayerengine). It draws nothing (see NexCaptionView).
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Rect;

public class NexCaptionRendererForTimedText extends NexCaptionView {

    public NexCaptionRendererForTimedText(Context context) {
        super(context);
    }

    public void clear() {
    }

    public void setData(NexClosedCaption caption) {
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int outputWidth, int outputHeight, int top, int left) {
    }

    public void setScaleRatio(float ratio) {
    }

    public void setTextBoxOnLayout(Rect box) {
    }

    public void setFontSize(int size) {
    }

    public void setCaptionWindowColor(int color, int opacity) {
    }

    public void setRaiseWithColor(boolean enable, int color, int opacity) {
    }

    public void setCaptionStroke(int color, int opacity, float width) {
    }
}
