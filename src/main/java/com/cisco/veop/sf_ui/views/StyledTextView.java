package com.cisco.veop.sf_ui.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.cisco.veop.sf_ui.style.TypefaceHolder;
import com.cisco.veop.sf_ui.text.TextFormatter;

/**
 * TextView that shows its text in the letter case of a TextFormatter and takes its font from a
 * TypefaceHolder. The case applies to every text set, and to the current text when the formatter
 * is set after it.
 */
public class StyledTextView extends TextView {
    // Both stay unassigned here: TextView's constructor already calls setText.
    private TextFormatter uiTextCase;
    private CharSequence uiText;

    public StyledTextView(Context context) {
        super(context);
    }

    public void setUiTextCase(TextFormatter textCase) {
        uiTextCase = textCase;
        if (uiText != null) {
            setText(uiText);
        }
    }

    /**
     * A null holder (a font style with no loaded font) gives the default typeface.
     */
    public void setUiTextTypeface(TypefaceHolder typeface) {
        setTypeface(typeface != null ? typeface.getTypeface() : null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        uiText = text;
        super.setText(applyCase(text), type);
    }

    /**
     * Styled text keeps its spans when the case leaves its length unchanged.
     */
    private CharSequence applyCase(CharSequence text) {
        if (uiTextCase == null || text == null) {
            return text;
        }
        String plain = text.toString();
        String formatted = TextFormatter.apply(uiTextCase, plain);
        if (formatted.equals(plain)) {
            return text;
        }
        if (text instanceof Spanned && formatted.length() == plain.length()) {
            SpannableString styled = new SpannableString(formatted);
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, styled, 0);
            return styled;
        }
        return formatted;
    }
}
