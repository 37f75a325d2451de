package com.cisco.veop.sf_sdk.subtitles.smpte;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The overlay that shows SMPTE-TT cues over the video: each cue appears at its start time and
 * goes at its end time, at the bottom of the video output rectangle.
 */
public class SmpteCaptionView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SmpteCaptionView(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
    }

    /**
     * Shows the cue during its time; a cue whose end has passed is dropped.
     */
    public void show(final SmpteSubtitle subtitle) {
        if (subtitle.getEndTime() <= SystemClock.uptimeMillis()) {
            return;
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                setText(subtitle.getText());
            }
        }, this, subtitle.getStartTime());
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (subtitle.getText().contentEquals(getText())) {
                    setText("");
                }
            }
        }, this, subtitle.getEndTime());
    }

    /**
     * Removes the cue on screen and those still to come.
     */
    public void clear() {
        handler.removeCallbacksAndMessages(this);
        setText("");
    }

    /**
     * Drops the cues still to come; the view is not used afterwards.
     */
    public void release() {
        handler.removeCallbacksAndMessages(this);
    }

    /**
     * Places the overlay on the video output rectangle (in this view's parent).
     */
    public void setVideoOutputPosition(Rect outputPosition) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.width = outputPosition.width();
        params.height = outputPosition.height();
        params.leftMargin = outputPosition.left;
        params.topMargin = outputPosition.top;
        setLayoutParams(params);
    }
}
