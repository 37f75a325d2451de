package com.cisco.veop.sf_ui.style;

import android.graphics.Typeface;

/**
 * A loaded font, as ClientUiCommon keeps one per FontStyle.
 */
public class TypefaceHolder {
    private final Typeface typeface;

    public TypefaceHolder(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
