package com.cisco.veop.sf_ui.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.view.View;

import com.cisco.veop.sf_sdk.json.export.Exportable;
import com.fasterxml.jackson.core.JsonGenerator;

/**
 * Text view variant that draws lines in a justified layout.
 * <p>Lines are justified by scaling their spaces with {@link ScaleXSpan}s.
 * The last line of each paragraph is not justified.
 *
 */
public class JustifiedTextView extends View implements Exportable
{
    /**
     * Whether the view was laid out already.
     */
    protected boolean laidOut = false;
    /**
     * Whether the view may need to update its layout because of
     * initial set-up or text-changing updates.
     */
    protected boolean needsRelayout = false;
    /**
     * Spacing values used for creating static layouts.
     */
    protected float lineSpacingAdd = 0, lineSpacingMultiplier = 1.0f;
    /**
     * The text for drawing.
     */
    protected CharSequence text = null;
    /**
     * The justified text built from the original for static layout creation.
     */
    protected CharSequence justifiedText = null;
    /**
     * The layout for positioning the text in the view.
     */
    protected StaticLayout layout = null;
    /**
     * The text paint component for styling the text representation.
     */
    protected TextPaint paint = null;

    public JustifiedTextView(Context context)
    {
        super(context);
        // Init paint.
        paint = new TextPaint();
        // Every paint setter below sets the same two flags, so text renders alike whichever setter
        // ran last.
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
    }

    /**
     * Writes nothing; this view adds no JSON output.
     */
    @Override
    public void export(JsonGenerator generator, Rect rect) {}

    /**
     * Sets the text for display and rebuilds the layout.
     *
     * @param text The text to show.
     */
    public void setText(CharSequence text) { this.text = text; this.needsRelayout = true; rebuildIfNeeded(); }
    public void setTextPaint(TextPaint paint)
    {
        // A null paint is replaced with a fresh one, so paint is never null afterwards.
        this.paint = ((paint == null) ? new TextPaint() : paint);
        this.paint.setAntiAlias(true);
        this.paint.setSubpixelText(true);
        this.needsRelayout = true;
        rebuildIfNeeded();
    }
    public void setTextStyle(Typeface face, int size, int color)
    {
        // Replaces the paint entirely, discarding settings from an earlier setTextPaint.
        this.paint = new TextPaint();
        this.paint.setAntiAlias(true);
        this.paint.setSubpixelText(true);
        this.paint.setTypeface(face);
        this.paint.setTextSize(size);
        this.paint.setColor(color);
        this.needsRelayout = true;
        rebuildIfNeeded();
    }
    public void setLineSpacing(float add, float multiplier)
    {
        this.lineSpacingAdd = add;
        this.lineSpacingMultiplier = multiplier;
        this.needsRelayout = true;
        rebuildIfNeeded();
    }
    public TextPaint getTextPaint() { return paint; }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The layout depends on getWidth(), so a bounds change requires a rebuild.
        this.needsRelayout = changed;
        this.laidOut = true;
        rebuildIfNeeded();
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        // The padding translation is undone so it doesn't carry over to whatever draws after this
        // view.
        int state = canvas.save();
        canvas.translate(getPaddingStart(), getPaddingTop());
        drawLayout(canvas);
        canvas.restoreToCount(state);
    }

    /**
     * Helper method to call buildLayout() conditionally, when the view is laid out.
     */
    protected void rebuildIfNeeded()
    {
        // Before the first onLayout, getWidth() would be 0, so building waits until laidOut is
        // set.
        if (this.needsRelayout && this.laidOut)
        {
            buildLayout();
            this.needsRelayout = false;
            // Redraws with the new layout.
            invalidate();
        }
    }

    /**
     * Builds a text layout from the default text representation and lays out the text
     * justified.
     */
    protected void buildLayout()
    {
        // Null or empty text clears both layouts, so drawLayout draws nothing.
        if (TextUtils.isEmpty(text))
        {
            this.justifiedText = null;
            this.layout = null;
        }
        else
        {
            float spaceWidth = StaticLayout.getDesiredWidth(" ", paint);
            int clientWidth = getWidth();
            // Lines are broken one space narrower than the final layout in justifyLines, leaving
            // slack so a justified line isn't wrapped again there. Width 300, padding 10 each side
            // and a 5 px space give 275 here versus 280 there.
            int widthAvailable = clientWidth - (getPaddingStart() + getPaddingEnd()) - (int) spaceWidth;
            // This measuring layout is local; only the justified one from justifyLines is kept in
            // the field.
            StaticLayout layout = new StaticLayout(text, paint, widthAvailable, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, false);
            int lineCount = layout.getLineCount();
            int[] lineStartIndexes = new int[lineCount];
            int[] lineEndIndexes = new int[lineCount];
            int[] lineSpaceCounts = new int[lineCount];
            float[] whitespacesWidth = new float[lineCount];
            for (int i = 0; i < lineCount; i++)
            {
                int lineStartIndex = layout.getLineStart(i);
                lineStartIndexes[i] = lineStartIndex;
                // getLineVisibleEnd excludes trailing whitespace, and minus one makes this the
                // inclusive last visible index. A blank line therefore ends with end below start.
                int lineEndIndex = layout.getLineVisibleEnd(i) - 1;
                lineEndIndexes[i] = lineEndIndex;
                // Last character of the line including its break. A '\r' or '\n' there marks the
                // end of a paragraph.
                int nextLineStartIndex = layout.getLineEnd(i) - 1;
                // Move start index to beginning of line's content.
                while (lineStartIndex <= lineEndIndex && Character.isWhitespace(text.charAt(lineStartIndex)))
                    lineStartIndex++;
                // Set count to number of ignored whitespaces.
                lineSpaceCounts[i] = lineStartIndex - lineStartIndexes[i];
                // Blank line.
                if (lineStartIndex > lineEndIndex)
                    whitespacesWidth[i] = Float.MIN_VALUE;
                // Last line of the text or of a paragraph, not justified.
                else if (i == lineCount - 1 || nextLineStartIndex > lineEndIndex && (text.charAt(nextLineStartIndex) == '\r' || text.charAt(nextLineStartIndex) == '\n'))
                    whitespacesWidth[i] = Float.MAX_VALUE;
                // Count (embedded) whitespaces.
                else
                {
                    // Example: 275 px available, a 245 px line and 3 spaces give 10 px extra per
                    // space.
                    int whitespaceCount = 0;
                    // Stops before the last visible character, which is never whitespace.
                    for (int j = lineStartIndex; j < lineEndIndex; j++)
                        if (text.charAt(j) == ' ')
                            whitespaceCount++;
                    // Line consists of words and whitespaces.
                    if (whitespaceCount > 0)
                        whitespacesWidth[i] = (widthAvailable - (float) layout.getLineMax(i)) / whitespaceCount;
                    // Line consists of just one word.
                    else
                        whitespacesWidth[i] = 0;
                }
            }
            // Create justified layout enclosing all lines.
            justifyLines(lineSpaceCounts, lineStartIndexes, lineEndIndexes, whitespacesWidth);
        }
    }

    /**
     * Builds up a new text layout from the default text representation by joining all
     * line content in a spannable while adding a scale span to each space of a
     * justified line.
     * <p><b>Note:</b></br> Whitespaces at the beginning of lines are not scaled.
     *
     * @param whitespaceFilters Count of ignored whitespaces at each line's beginning.
     * @param lineStartIndexes  First character index of a line.
     * @param lineEndIndexes    Index of a line's last visible character.
     * @param whitespacesWidth  Extra width for each space of a line, or a marker for blank and unjustified lines.
     */
    protected void justifyLines(int[] whitespaceFilters, int[] lineStartIndexes, int[] lineEndIndexes, float[] whitespacesWidth)
    {
        int clientWidth = getWidth();
        int widthAvailable = clientWidth - (getPaddingStart() + getPaddingEnd());
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        // Each measured line becomes one output line ending in '\n', so the second layout breaks
        // exactly where the first did.
        for (int i = 0, lastLineIndex = whitespaceFilters.length - 1; i <= lastLineIndex; i++)
        {
            float whitespaceWidth = whitespacesWidth[i];
            // Float.MIN_VALUE and Float.MAX_VALUE are markers set in buildLayout and compared
            // exactly. MIN_VALUE is the smallest positive float, not a negative one.
            if (whitespaceWidth == Float.MIN_VALUE)
                buffer.append('\n');
            else
            {
                // The original start, leading whitespace included; that whitespace is copied but
                // never scaled.
                int lineStartIndex = lineStartIndexes[i];
                int lineEndIndex = lineEndIndexes[i];
                if (whitespaceWidth == Float.MAX_VALUE)
                {
                    // Add line content to the builder.
                    appendRange(buffer, lineStartIndex, lineEndIndex + 1);
                }
                // Single-word line, no justification in effect.
                else if (whitespaceWidth == 0)
                    buffer.append(text, lineStartIndex, lineEndIndex + 1);
                // Multi-word line, may justify.
                else
                {
                    // Create scaled whitespaces for text, measuring relative X-scale to
                    // a default whitespace char in advance.
                    int lineBeginBufferIndex = buffer.length();
                    buffer.append(text, lineStartIndex, lineEndIndex + 1);
                    // j is relative to the line start, so the same j addresses the character in
                    // text and, from lineBeginBufferIndex, in buffer. Starting at the
                    // leading-whitespace count leaves indentation unscaled.
                    for (int j = whitespaceFilters[i]; j < lineEndIndex - lineStartIndex; j++)
                    {
                        if (text.charAt(lineStartIndex + j) == ' ')
                        {
                            float charWidth = StaticLayout.getDesiredWidth(text, lineStartIndex + j, lineStartIndex + j + 1, paint);
                            // A 5 px space with 10 px extra gets scale 10 / 5 + 1 = 3, so it draws
                            // 15 px wide.
                            ScaleXSpan span = new ScaleXSpan((whitespaceWidth / charWidth) + 1.0f);
                            buffer.setSpan(span, lineBeginBufferIndex + j, lineBeginBufferIndex + j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // Also ends the unjustified last line of a paragraph.
                buffer.append('\n');
            }
        }
        // Build justified layout and store it.
        this.justifiedText = buffer.subSequence(0, buffer.length());
        // Laid out one space wider than the measuring pass in buildLayout.
        this.layout = new StaticLayout(this.justifiedText, paint, widthAvailable, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingAdd, false);
    }

    /**
     * Appends the text range of a line that is not justified.
     */
    protected void appendRange(SpannableStringBuilder buffer, int lineStartIndex, int lineEndIndex)
    {
        // The end index is exclusive; callers pass the last visible index plus one.
        buffer.append(text, lineStartIndex, lineEndIndex);
    }

    protected void drawLayout(Canvas canvas)
    {
        if (layout != null)
            layout.draw(canvas);
    }
}
