package com.cisco.veop.client.appcache;

import android.graphics.Color;

public class ColorBlend {
    /**
     * Scales the red, green and blue of a colour by factor, keeping its alpha: below 1 darkens,
     * above 1 lightens, each channel clamped to 0–255. Example: 0xFF808080 by 0.5 gives
     * 0xFF404040.
     */
    public static int blend(int color, float factor) {
        return Color.argb(Color.alpha(color), scale(Color.red(color), factor), scale(Color.green(color), factor),
                scale(Color.blue(color), factor));
    }

    private static int scale(int channel, float factor) {
        return Math.min(255, Math.max(0, Math.round(channel * factor)));
    }
}
