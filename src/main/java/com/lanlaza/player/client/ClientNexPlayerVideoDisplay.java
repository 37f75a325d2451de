package com.lanlaza.player.client;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaza.player.NexPlayerVideoDisplay;

/**
 * The app's video view: the video display with every caption overlay, the video rectangle the
 * activity gives it, an optional black-and-white rendering, and the playback error message drawn
 * over the video.
 */
public class ClientNexPlayerVideoDisplay extends NexPlayerVideoDisplay {

    private final Rect videoBounds = new Rect();
    private final TextView errorMessage;

    public ClientNexPlayerVideoDisplay(Context context) {
        super(context);
        createCaptionRenderer608(context);
        createCaptionRenderer708(context);
        createCaptionRendererTimedText(context);
        createCaptionRendererWebVtt(context);
        createCaptionRendererSMPTE(context);
        applyCaptionSettings(mNexPlayerCaptionSettings);

        errorMessage = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorMessage.setLayoutParams(params);
        errorMessage.setGravity(Gravity.CENTER);
        errorMessage.setVisibility(View.GONE);
        addView(errorMessage);
    }

    /**
     * The rectangle of the video inside this view, which the player fits its output into.
     */
    public void setVideoBounds(int left, int top, int right, int bottom) {
        videoBounds.set(left, top, right, bottom);
    }

    @Override
    public void getVideoBounds(Rect dstRect) {
        dstRect.set(videoBounds);
    }

    /**
     * Renders the view with its colours reduced by the given percentage: 0 is full colour, 100
     * black and white.
     */
    public void setBlackWhitePercent(int percent) {
        if (percent <= 0) {
            setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1f - Math.min(100, percent) / 100f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * Shows the message of a string array (its title and text, one per line) over the video.
     */
    public void displayPlaybackErrorMessage(int arrayResId) {
        errorMessage.setText(TextUtils.join("\n", getResources().getStringArray(arrayResId)));
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.bringToFront();
    }

    public void removePlaybackErrorMessage() {
        errorMessage.setVisibility(View.GONE);
    }
}
