/*
 * Draws the view's text twice, once with each of two private paints, blending the passes by
 * separate opacity factors instead of through TextView's own text drawing. The style setters fill
 * a paint, then request a new layout and a redraw. onMeasure sizes the view from both paints, and
 * onDraw draws the regular pass and then the bold pass, each placed by the view's gravity and
 * padding.
 */
package com.cisco.veop.client.widgets.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.cisco.veop.client.ClientUiCommon;

/**
 * A label drawn in a regular and in a bold style laid over each other, each with its own opacity,
 * so that it can cross-fade from one to the other: (1, 0) shows the regular text, (0, 1) the bold.
 * It is as large as the larger of the two.
 */
public class TransparencyTextView extends TextView {
    /**
     * onDraw and onMeasure use only these paints, so TextView's own text size, typeface and color
     * have no effect on what is drawn or measured.
     */
    private final TextPaint regularPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint boldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The defaults show only the regular text.
     */
    private float regularAlpha = 1.0f;
    private float boldAlpha = 0.0f;

    public TransparencyTextView(Context context) {
        super(context);
    }

    public void setRegularStyle(int textSize, ClientUiCommon.FontStyle font, int color) {
        setStyle(regularPaint, textSize, font, color);
    }

    public void setBoldStyle(int textSize, ClientUiCommon.FontStyle font, int color) {
        setStyle(boldPaint, textSize, font, color);
    }

    /**
     * Sets the opacity, 0 to 1, of the regular and of the bold text.
     */
    public void setTextTransparency(float regular, float bold) {
        // The values are not clamped here: drawText skips a pass at 0 or below and caps its factor
        // at 1.
        regularAlpha = regular;
        boldAlpha = bold;
        invalidate();
    }

    public float getTextTransparencyRegular() {
        return regularAlpha;
    }

    public float getTextTransparencyBold() {
        return boldAlpha;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String text = getText().toString();
        // Takes the wider of the two passes, rounded up: widths 40.2 and 43.7 give 44, plus the
        // padding, which resolveSize then fits to the parent's spec.
        int width = (int) Math.ceil(Math.max(regularPaint.measureText(text), boldPaint.measureText(text)));
        int height = Math.max(lineHeight(regularPaint), lineHeight(boldPaint));
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas, regularPaint, regularAlpha);
        drawText(canvas, boldPaint, boldAlpha);
    }

    private void setStyle(TextPaint paint, int textSize, ClientUiCommon.FontStyle font, int color) {
        paint.setTextSize(textSize);
        paint.setTypeface(ClientUiCommon.getTypeface(font));
        paint.setColor(color);
        // The measured size depends on the paint's text size and typeface, so a style change needs
        // a new layout as well as a redraw.
        requestLayout();
        invalidate();
    }

    private void drawText(Canvas canvas, TextPaint paint, float alpha) {
        // A pass at zero opacity is not drawn at all.
        if (alpha <= 0.0f)
            return;
        String text = getText().toString();
        int color = paint.getColor();
        // Scales the color's own alpha: a color alpha of 255 at 0.5 gives 127. setAlpha changes
        // the paint's color, so the color saved above is put back after drawing, and the next
        // frame does not compound the fade.
        paint.setAlpha((int) (Color.alpha(color) * Math.min(1.0f, alpha)));
        // Resolves START and END into LEFT and RIGHT for the layout direction, so the switches
        // below handle only absolute gravities.
        int gravity = Gravity.getAbsoluteGravity(getGravity(), getLayoutDirection());
        float textWidth = paint.measureText(text);
        float x;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.RIGHT:
            x = getWidth() - getPaddingRight() - textWidth;
            break;
        case Gravity.CENTER_HORIZONTAL:
            // Centers the text between the paddings: width 200, paddings 10 and 10, text 60 gives
            // (200 + 10 - 10 - 60) / 2 = 70.
            x = (getWidth() + getPaddingLeft() - getPaddingRight() - textWidth) / 2;
            break;
        default:
            x = getPaddingLeft();
            break;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float y;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.BOTTOM:
            y = getHeight() - getPaddingBottom() - metrics.descent;
            break;
        case Gravity.CENTER_VERTICAL:
            // ascent is negative, so this centers the line box: height 50, no padding, ascent -20
            // and descent 5 put the baseline at (50 + 20 - 5) / 2 = 32.5.
            y = (getHeight() + getPaddingTop() - getPaddingBottom() - metrics.ascent - metrics.descent) / 2;
            break;
        default:
            // Top alignment puts the baseline one ascent below the top padding.
            y = getPaddingTop() - metrics.ascent;
            break;
        }
        canvas.drawText(text, x, y, paint);
        paint.setColor(color);
    }

    private static int lineHeight(TextPaint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // ascent is negative, so descent minus ascent gives the positive line height.
        return metrics.descent - metrics.ascent;
    }
}
