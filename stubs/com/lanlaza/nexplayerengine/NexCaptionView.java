/*
 * Stand-in base of the caption views of the outside player SDK (com.lanlaza.nexplayerengine): the
 * style setters all four views share. The stand-in engine decodes no captions, so the views draw
 * nothing and their setters change nothing.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.view.View;

public abstract class NexCaptionView extends View {

    protected NexCaptionView(Context context) {
        super(context);
    }

    public void setFGCaptionColor(int color, int opacity) {
    }

    public void setBGCaptionColor(int color, int opacity) {
    }

    public void setShadowWithColor(boolean enable, int color, int opacity) {
    }

    public void setDepressedWithColor(boolean enable, int color, int opacity) {
    }

    public void resetEdgeEffect() {
    }
}
