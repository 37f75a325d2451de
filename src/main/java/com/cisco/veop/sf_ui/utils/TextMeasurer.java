package com.cisco.veop.sf_ui.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Paint for measuring and drawing text, with a text alignment that follows the layout direction.
 */
public class TextMeasurer extends TextPaint {

    /**
     * Sets the alignment for a left-to-right layout; in a right-to-left language LEFT and RIGHT
     * swap, so text drawn at BidiUtils.getStart of a box lines up with it.
     */
    public void setTextAlignRelative(Paint.Align align) {
        if (align != Paint.Align.CENTER && BidiUtils.isRtl()) {
            align = (align == Paint.Align.LEFT) ? Paint.Align.RIGHT : Paint.Align.LEFT;
        }
        setTextAlign(align);
    }

    /**
     * Width in whole pixels of text in the typeface (null = default) at textSize px.
     */
    public static int measureWidth(String text, Typeface typeface, int textSize) {
        TextMeasurer paint = create(typeface, textSize);
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * Height in pixels of one line of text in the typeface at textSize px, without font padding
     * (ascent to descent).
     */
    public static int getLineHeight(int textSize, Typeface typeface) {
        Paint.FontMetricsInt metrics = create(typeface, textSize).getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    private static TextMeasurer create(Typeface typeface, int textSize) {
        TextMeasurer paint = new TextMeasurer();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint;
    }
}
