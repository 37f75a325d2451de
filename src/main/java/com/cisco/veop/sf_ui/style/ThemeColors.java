package com.cisco.veop.sf_ui.style;

import android.graphics.Color;

/**
 * Colour set of a UI area: the main colour, an accent and a muted colour. The muted colour is the
 * one for disabled text, and also the background (track) and divider colour of the area.
 */
public class ThemeColors {
    private int color;
    private final int accentColor;
    private final int mutedColor;

    /**
     * White text with a white accent and grey for disabled, the defaults of ClientUiCommon.
     */
    public ThemeColors() {
        this(Color.WHITE, Color.WHITE, Color.GRAY);
    }

    public ThemeColors(int color, int accentColor, int mutedColor) {
        this.color = color;
        this.accentColor = accentColor;
        this.mutedColor = mutedColor;
    }

    public int getColor() {
        return color;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int disabled() {
        return mutedColor;
    }

    public int getBackgroundColor() {
        return mutedColor;
    }

    public int getDividerColor() {
        return mutedColor;
    }
}
