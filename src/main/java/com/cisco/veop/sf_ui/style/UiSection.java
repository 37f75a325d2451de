package com.cisco.veop.sf_ui.style;

/**
 * Colours of a UI section in its four states; also the style of a button.
 */
public class UiSection {
    public final int color;
    public final int focusedColor;
    public final int disabledColor;
    public final int pressedColor;

    public UiSection(int color, int focusedColor, int disabledColor, int pressedColor) {
        this.color = color;
        this.focusedColor = focusedColor;
        this.disabledColor = disabledColor;
        this.pressedColor = pressedColor;
    }
}
