/*
 * Stand-in for the CEA-708 caption view of the outside player SDK (com.lanlaza.nexplayerengine).
 * It draws nothing (see NexCaptionView).
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexEIA708CaptionView extends NexCaptionView {

    public NexEIA708CaptionView(Context context) {
        super(context);
    }

    public void setEIA708CC(NexEIA708Struct captions) {
    }

    public void clearCaptionString() {
    }

    public void setValidateUpdate(boolean update) {
    }

    public void setDisplayArea(int x, int y, int width, int height) {
    }

    public void changeFontSize(int size) {
    }

    public void setCaptionWindowColor(int color, int opacity) {
    }

    public void setRaiseWithColor(boolean enable, int color, int opacity) {
    }

    public void setCaptionStroke(int color, float width) {
    }
}
