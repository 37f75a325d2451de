package com.cisco.veop.sf_ui.style;

/**
 * Attribute colours of a UI section, such as a button: text and background, border, and the text
 * colours when focused and when disabled.
 */
public class UiAttribute {
    public final int textColor;
    public final int backgroundColor;
    public final int borderColor;
    public final int focusedTextColor;
    public final int disabledTextColor;

    public UiAttribute(int textColor, int backgroundColor, int borderColor, int focusedTextColor,
            int disabledTextColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.focusedTextColor = focusedTextColor;
        this.disabledTextColor = disabledTextColor;
    }
}
